/*
 * Asks TalkSelfActivity for the next page when scrolling settles with the last row visible;
 * onScroll is left empty.
 */
package os.xiehou360.im.mei.activity;

import android.widget.AbsListView;

/**
 * 个人动态列表：停在底部时载入下一页。
 */
class TalkScrollListener implements AbsListView.OnScrollListener {

	private final TalkSelfActivity host;

	TalkScrollListener(TalkSelfActivity host) {
		this.host = host;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() - 1 is the final row, e.g. 22 rows means position 21; an empty talkList never
		// triggers loadMore.
		if (scrollState == SCROLL_STATE_IDLE && host.talkList.size() > 0
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			host.loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
