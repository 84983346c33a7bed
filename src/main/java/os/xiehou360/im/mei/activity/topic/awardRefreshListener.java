/*
 * Reloads page 1 of the award list through loadPage when the list is pulled down.
 */
package os.xiehou360.im.mei.activity.topic;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 下拉刷新优秀专区：重新加载第一页。
 */
class awardRefreshListener implements PullToRefreshListView.OnRefreshListener {

	private final TopicAwardListActivity host;

	awardRefreshListener(TopicAwardListActivity host) {
		this.host = host;
	}

	@Override
	public void onRefresh() {
		host.loadPage(1);
	}
}
