/*
 * Connects pull-to-refresh on the family search list to the activity's reloadFirstPage.
 */
package os.xiehou360.im.mei.activity.family;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 下拉刷新家族搜索结果：从第一页重新搜索。
 */
class RefreshListener implements PullToRefreshListView.OnRefreshListener {

	private final FamilyListActivity host;

	RefreshListener(FamilyListActivity host) {
		this.host = host;
	}

	@Override
	public void onRefresh() {
		host.reloadFirstPage();
	}
}
