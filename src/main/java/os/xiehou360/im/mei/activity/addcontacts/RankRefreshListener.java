package os.xiehou360.im.mei.activity.addcontacts;

import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/**
 * 下拉榜单时再请求
 */
class RankRefreshListener implements PullToRefreshListViewHead.OnRefreshListener {
	private AddContactsTopListActivity activity;

	RankRefreshListener(AddContactsTopListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		// A pull reloads page 1 and replaces the list; activity.onRefresh asks for the next page.
		activity.loadPage(false);
	}
}
