/*
 * Every scroll event goes first to host.listView, so its own pull-to-refresh keeps working. When
 * scrolling stops with the last row visible and talks already loaded, host.refresh asks for the
 * next page of comments.
 */
package os.xiehou360.im.mei.activity;

import android.widget.AbsListView;

/**
 * 说说详情的评论列表：滚动照常交给列表自己（下拉刷新），停在底部时载入下一页评论。
 */
class ScrollListener implements AbsListView.OnScrollListener {

	private final TalkDetailActivity host;

	ScrollListener(TalkDetailActivity host) {
		this.host = host;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		host.listView.onScrollStateChanged(view, scrollState);
		if (scrollState == SCROLL_STATE_IDLE && host.talks.size() > 0
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			host.refresh();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		host.listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
