/*
 * Loads the next page of the hot-family list when scrolling stops with the last row on screen,
 * unless the fragment reports a load already in progress.
 */
package os.xiehou360.im.mei.activity.family;

import android.widget.AbsListView;

/**
 * 热门家族滚到底部时加载下一页。
 */
class FamilyHotScrollListener implements AbsListView.OnScrollListener {

	private final FamilyHotFragment host;

	FamilyHotScrollListener(FamilyHotFragment host) {
		this.host = host;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 20 rows, the test passes once position 19 is visible. The count check keeps an
		// empty list from matching, because its last visible position of -1 would equal getCount()
		// - 1.
		if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			if (!host.isLoading()) {
				host.loadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
