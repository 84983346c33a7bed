/*
 * Asks the search activity for its next page whenever scrolling stops with the last row visible.
 * No loading check is made here.
 */
package os.xiehou360.im.mei.activity.family;

import android.widget.AbsListView;

/**
 * 家族搜索结果滚到底部时加载下一页。
 */
class ListScrollListener implements AbsListView.OnScrollListener {

	private final FamilyListActivity host;

	ListScrollListener(FamilyListActivity host) {
		this.host = host;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count check keeps an empty list from matching, because its last visible position of
		// -1 would equal getCount() - 1.
		if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			host.loadNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
