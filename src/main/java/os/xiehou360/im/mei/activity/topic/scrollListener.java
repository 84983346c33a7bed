/*
 * Drives paging and pull-down for the activity topic list from its scroll callbacks.
 */
package os.xiehou360.im.mei.activity.topic;

import android.widget.AbsListView;

/**
 * 活动话题列表滚到底（停下时）自动加载下一页；滚动位置交给列表判断能否下拉。
 */
class scrollListener implements AbsListView.OnScrollListener {

	private final TopicActDetailActivity host;

	scrollListener(TopicActDetailActivity host) {
		this.host = host;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !host.isLoading && host.hasMore
				&& view.getLastVisiblePosition() >= host.items.size()) {
			host.listView.showFootLoading();
			host.loadData(host.page + 1, host.otherMsg);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Every scroll passes the first visible index to the list.
		host.listView.setFistitemIndex(firstVisibleItem);
	}
}
