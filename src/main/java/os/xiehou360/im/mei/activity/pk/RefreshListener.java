/*
 * Pull-to-refresh handler for My PK; it resets paging to the first page and reloads the list.
 */
package os.xiehou360.im.mei.activity.pk;

import android.support.v4.app.Fragment;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 我的 PK 列表下拉刷新：从第 1 页重新取。
 */
public class RefreshListener implements PullToRefreshListView.OnRefreshListener {
	private PKMineFragment fragment;

	public RefreshListener(Fragment fragment) {
		this.fragment = (PKMineFragment) fragment;
	}

	@Override
	public void onRefresh() {
		// pageIndex is reset before loadPkList starts, so the reload begins again from page 1.
		fragment.pageIndex = 1;
		fragment.loadPkList();
	}
}
