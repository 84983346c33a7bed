/*
 * Comment action on the talk detail screen: it focuses the shared input box and raises the soft
 * keyboard. The type argument is not kept.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;

import os.xiehou360.im.mei.util.StringUtils;

/**
 * 说说详情里点“评论”：弹出输入框写一条评论。
 */
class CommentClickListener implements View.OnClickListener {

	private final TalkDetailActivity host;

	CommentClickListener(TalkDetailActivity host, int type) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		// The box gets focus first, so the keyboard attaches to it.
		host.inputEdit.requestFocus();
		StringUtils.showSoftInput(host, host.inputEdit);
	}
}
