/*
 * Forwards every scroll callback to the pull-to-refresh list, and asks the activity for the next
 * page when scrolling stops at the bottom.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.widget.AbsListView;

/**
 * 滑到榜单底部且还有下一页时请求下一页；滚动也照旧交给列表自己（下拉刷新要知道第一项的位置）
 */
class RankScrollListener implements AbsListView.OnScrollListener {
	private AddContactsTopListActivity activity;

	RankScrollListener(AddContactsTopListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		activity.rankListView.onScrollStateChanged(view, scrollState);
		// Every condition must hold: the list is idle, more pages exist, no request is running,
		// and the last row is visible. For example, with getCount 21 the request fires once
		// position 20 shows.
		if (scrollState == SCROLL_STATE_IDLE && activity.hasMore && !activity.isLoading
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			activity.onRefresh();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		activity.rankListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
