/*
 * Uses hasMore as a one-shot latch: it is cleared before loadComments, so later scroll stops do
 * nothing until something sets it true again.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.widget.AbsListView;

/** 评论滚到底且还有更多时，从 pageEndId 载入下一页评论 */
class ScrollListener2 implements AbsListView.OnScrollListener {
	private final LoveLoveDetailInfoNewModeActivity activity;

	ScrollListener2(LoveLoveDetailInfoNewModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// All three conditions must hold; when hasMore is false, reaching the end of the list is
		// ignored.
		if (scrollState == SCROLL_STATE_IDLE && activity.hasMore
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			activity.hasMore = false;
			activity.loadComments();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
