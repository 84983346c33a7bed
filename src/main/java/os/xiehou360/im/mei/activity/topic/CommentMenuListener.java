/*
 * Click listener for one comment's menu button. The click opens the host's reply menu for the
 * captured item. The clicked view is ignored, because the comment is fixed when the listener is
 * built.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;

import com.cn.nortenex.andengine.model.TalkItem;

/**
 * 一条评论的菜单按钮：弹出这条评论的操作（举报、删除）。
 */
class CommentMenuListener implements View.OnClickListener {

	private final TopicDetailInfoActivity host;
	private final int position;
	private final TalkItem item;

	CommentMenuListener(TopicDetailInfoActivity host, int position, TalkItem item) {
		this.host = host;
		this.position = position;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		host.showReplyMenu(item);
	}
}
