/*
 * Pages the new-questions fragment forward when scrolling stops at the end, without touching
 * pageCursor.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;
import android.widget.AbsListView;

/** 滚到底时以最后一项的 id 载入下一页 */
class NewScrollListener implements AbsListView.OnScrollListener {
	private final LoveLoveNewFragment fragment;

	NewScrollListener(LoveLoveNewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The isLoading guard stops a second request while one is still running, and the non-empty
		// check keeps an empty list from paging.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
				&& fragment.adapter.getCount() > 0 && !fragment.isLoading()) {
			fragment.listView.setFootViewVisit(View.VISIBLE);
			fragment.loadData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
