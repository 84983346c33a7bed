/*
 * Uses loadMore for a pull-down refresh by setting the activity's page to 0 first, so the refresh
 * is not the same as paging on from the current page.
 */
package os.xiehou360.im.mei.activity.topic;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 下拉刷新搜索结果：从第一页重新搜索。
 */
class SearchResultRefreshListener implements PullToRefreshListView.OnRefreshListener {

	private final TopicSearchResultActivity host;

	SearchResultRefreshListener(TopicSearchResultActivity host) {
		this.host = host;
	}

	@Override
	public void onRefresh() {
		host.page = 0;
		host.loadMore();
	}
}
