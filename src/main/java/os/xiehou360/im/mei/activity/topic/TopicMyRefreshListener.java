/*
 * Forwards the pull-down refresh of the header list unchanged to TopicMyFragment.onRefresh.
 */
package os.xiehou360.im.mei.activity.topic;

import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/**
 * 下拉刷新我的话题。
 */
class TopicMyRefreshListener implements PullToRefreshListViewHead.OnRefreshListener {

	private final TopicMyFragment host;

	TopicMyRefreshListener(TopicMyFragment host) {
		this.host = host;
	}

	@Override
	public void onRefresh() {
		host.onRefresh();
	}
}
