/*
 * Pages the attention list when scrolling stops at its last row. The guards mean an empty list or
 * a request already running starts no new load.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;
import android.widget.AbsListView;

/** 关注列表滚到底时以 lastId 载入下一页 */
class ScrollListener implements AbsListView.OnScrollListener {
	private final LoveLoveAttentFragment fragment;

	ScrollListener(LoveLoveAttentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
				&& fragment.adapter.getCount() > 0 && !fragment.isLoading()) {
			// The footer is made visible before loadData starts.
			fragment.listView.setFootViewVisit(View.VISIBLE);
			fragment.loadData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
