/*
 * Pull-down refresh on the icon list: resets the page to 0 and then loads, so loadMore starts
 * again from the first page.
 */
package os.xiehou360.im.mei.activity.topic;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 下拉刷新话题图标：从第一页重新加载。
 */
class IconRefreshListener implements PullToRefreshListView.OnRefreshListener {

	private final TopicSelectIconActivity host;

	IconRefreshListener(TopicSelectIconActivity host) {
		this.host = host;
	}

	@Override
	public void onRefresh() {
		host.page = 0;
		host.loadMore();
	}
}
