/*
 * Connects the ChatListView pull-to-refresh callback to NearSquaresActivity.requestNearbyData,
 * which performs the reload itself.
 */
package os.xiehou360.im.mei.activity;

import os.xiehou360.im.mei.widget.ChatListView;

/**
 * 下拉广播列表时重新定位并加载附近广播
 */
class ChatListRefreshListener implements ChatListView.OnRefreshListener {
	private NearSquaresActivity activity;

	ChatListRefreshListener(NearSquaresActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.requestNearbyData();
	}
}
