/*
 * Pull-to-refresh on the message list loads nothing older and only closes the header.
 */
package os.xiehou360.im.mei.activity.chatroom;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 聊吧消息列表下拉：聊吧只留进入后的消息，收起头部
 */
public class RefreshListener implements PullToRefreshListView.OnRefreshListener {

	private ChatRoomMainActivity activity;

	public RefreshListener(ChatRoomMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		// Completes at once; no request is made and the list is unchanged.
		activity.refreshList.onRefreshComplete();
	}
}
