/*
 * Records the first visible row for the list widget and asks for the next page when scrolling
 * stops at the end.
 */
package os.xiehou360.im.mei.activity.talk;

import android.widget.AbsListView;

/**
 * 附近地点列表滑到底停下时取下一页。
 */
public class PoiScrollListener implements AbsListView.OnScrollListener {
	private TalkCreateLbsTagActivity activity;

	public PoiScrollListener(TalkCreateLbsTagActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		activity.poiList.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// All three must hold: scrolling has stopped, the list's footer flag is set, and the last
		// row is visible. For example, 20 rows with last visible position 19 call searchPoi with
		// the saved keyword and page.
		if (scrollState == SCROLL_STATE_IDLE && activity.poiList.isFootVisit()
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			activity.searchPoi(activity.keyword, activity.pageNum);
		}
	}
}
