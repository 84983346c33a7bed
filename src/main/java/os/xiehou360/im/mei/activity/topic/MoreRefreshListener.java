/*
 * Pull-down refresh: resets the page to 0 and calls loadMore, restarting the list from the first
 * page.
 */
package os.xiehou360.im.mei.activity.topic;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 下拉刷新热门推荐：从第一页重新加载。
 */
class MoreRefreshListener implements PullToRefreshListView.OnRefreshListener {

	private final TopicHotMoreActivity host;

	MoreRefreshListener(TopicHotMoreActivity host) {
		this.host = host;
	}

	@Override
	public void onRefresh() {
		host.page = 0;
		host.loadMore();
	}
}
