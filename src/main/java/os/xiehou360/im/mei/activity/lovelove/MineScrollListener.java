/*
 * Pages the user's own list forward when scrolling stops; pageCursor is not touched here, so the
 * load continues from whatever cursor the activity holds.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;
import android.widget.AbsListView;

/** 滚到底时以最后一项的 id 载入下一页 */
class MineScrollListener implements AbsListView.OnScrollListener {
	private final LoveLoveMineActivity activity;

	MineScrollListener(LoveLoveMineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when the scroll settles, the last row is visible and the adapter is
		// non-empty, so an empty list never starts paging.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
				&& activity.adapter.getCount() > 0) {
			activity.listView.setFootViewVisit(View.VISIBLE);
			activity.loadGuessList();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
