/*
 * On pull-down, empties both hot-family lists and reloads from the first page.
 */
package os.xiehou360.im.mei.activity.family;

import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/**
 * 下拉刷新热门家族：清空两个列表，从第一页重新加载。
 */
class FamilyHotRefreshListener implements PullToRefreshListViewHead.OnRefreshListener {

	private final FamilyHotFragment host;

	FamilyHotRefreshListener(FamilyHotFragment host) {
		this.host = host;
	}

	@Override
	public void onRefresh() {
		// Both adapters are cleared before the reload so old rows do not mix with the new first
		// page.
		host.hotAdapter.clear();
		host.freshAdapter.clear();
		host.reloadFirstPage();
	}
}
