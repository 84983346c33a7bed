/*
 * Loads nearby results into the select list one page at a time.
 */
package os.xiehou360.im.mei.activity.talk;

import android.widget.AbsListView;

/**
 * 附近地点列表滑到底停下时取下一页。
 */
public class PoiSelectScrollListener implements AbsListView.OnScrollListener {
	private TalkPoiSelectActivity activity;

	public PoiSelectScrollListener(TalkPoiSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		activity.poiList.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling has stopped, the list is non-empty and the last row is
		// visible, so an empty list never triggers a request here.
		if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			activity.searchNearby();
		}
	}
}
