package os.xiehou360.im.mei.fragement;

import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/** Pulling the friends list down asks the server for its first page again. */
class FriendRefreshListener implements PullToRefreshListViewHead.OnRefreshListener {
	private final FriendFragement fragment;

	FriendRefreshListener(FriendFragement fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		fragment.requesting = false;
		fragment.requestFans(1);
		fragment.loadFriendList();
	}
}
