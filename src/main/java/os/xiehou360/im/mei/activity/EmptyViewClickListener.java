/*
 * Forwards the empty state's publish button to TalkSelfActivity.showPublishDialog, which offers
 * the album or camera choice.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;

/**
 * 个人动态为空时的“发布”按钮：弹出发表说说的选择（相册、拍照）。
 */
class EmptyViewClickListener implements View.OnClickListener {

	private final TalkSelfActivity host;

	EmptyViewClickListener(TalkSelfActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		host.showPublishDialog();
	}
}
