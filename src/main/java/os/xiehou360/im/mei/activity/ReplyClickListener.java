/*
 * Each comment row gets its own listener holding its item; a tap passes that comment to
 * TalkDetailActivity.setReplyTarget.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;

import com.cn.nortenex.andengine.model.TalkItem;

/**
 * 说说详情里点一条评论的“回复”：回复这条评论。
 */
class ReplyClickListener implements View.OnClickListener {

	private final TalkDetailActivity host;
	private final TalkItem item;

	ReplyClickListener(TalkDetailActivity host, int type, TalkItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		host.setReplyTarget(item);
	}
}
