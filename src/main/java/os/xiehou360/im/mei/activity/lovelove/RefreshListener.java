/*
 * Uses the same reset-then-load order that the fragment's scroll paging relies on, since scroll
 * paging reuses lastId without resetting it.
 */
package os.xiehou360.im.mei.activity.lovelove;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/** 关注列表下拉刷新：从第一页（lastId "0"）重新加载 */
class RefreshListener implements PullToRefreshListView.OnRefreshListener {
	private final LoveLoveAttentFragment fragment;

	RefreshListener(LoveLoveAttentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		fragment.lastId = "0";
		fragment.loadData();
	}
}
