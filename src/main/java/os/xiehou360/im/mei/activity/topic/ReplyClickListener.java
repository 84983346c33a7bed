/*
 * Binds one reply button to a fixed position in the activity's replies list and, when clicked,
 * passes that TalkItem to setReplyTarget.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;

import com.cn.nortenex.andengine.model.TalkItem;

/**
 * 点一条评论的“回复”：回复这条评论（第 position 条）。
 */
class ReplyClickListener implements View.OnClickListener {

	private final TopicDetailInfoActivity host;
	private final int position;

	ReplyClickListener(TopicDetailInfoActivity host, int position) {
		this.host = host;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The position was captured when the row was built, so it is checked against the current
		// size; an index out of range does nothing.
		if (position >= 0 && position < host.replies.size()) {
			host.setReplyTarget((TalkItem) host.replies.get(position));
		}
	}
}
