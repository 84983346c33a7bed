/*
 * Loads the next page of icons when scrolling stops with the last row in view.
 */
package os.xiehou360.im.mei.activity.topic;

import android.widget.AbsListView;

/**
 * 话题图标滚到底部时加载下一页。
 */
class IconScrollListener implements AbsListView.OnScrollListener {

	private final TopicSelectIconActivity host;

	IconScrollListener(TopicSelectIconActivity host) {
		this.host = host;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requires a non-empty list with its last position visible. The host's loading flag keeps
		// a second request from starting while one runs.
		if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			if (!host.loading) {
				host.loadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
