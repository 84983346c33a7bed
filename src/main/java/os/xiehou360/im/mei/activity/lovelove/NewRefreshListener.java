/*
 * Pull-to-refresh for the new-questions fragment: the cursor goes back to "0" before loadData, so
 * the list restarts at the first page.
 */
package os.xiehou360.im.mei.activity.lovelove;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/** 下拉刷新：从第一页重新加载 */
class NewRefreshListener implements PullToRefreshListView.OnRefreshListener {
	private final LoveLoveNewFragment fragment;

	NewRefreshListener(LoveLoveNewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		fragment.pageCursor = "0";
		fragment.loadData();
	}
}
