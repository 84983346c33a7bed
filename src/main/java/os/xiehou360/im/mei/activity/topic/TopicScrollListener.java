/*
 * Calls the activity's loadTalks whenever scrolling stops with the last row on screen.
 */
package os.xiehou360.im.mei.activity.topic;

import android.widget.AbsListView;

/**
 * 话题的帖子滚到底部时加载下一页。
 */
class TopicScrollListener implements AbsListView.OnScrollListener {

	private final TopicDetailActivity host;

	TopicScrollListener(TopicDetailActivity host) {
		this.host = host;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Unlike the search list, no loading flag is checked here, so each stop at the bottom
		// calls loadTalks again.
		if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			host.loadTalks();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
