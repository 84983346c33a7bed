/*
 * Forwards the pull-to-refresh callback unchanged to TopicDetailActivity.onRefresh.
 */
package os.xiehou360.im.mei.activity.topic;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 下拉刷新话题的帖子。
 */
class TopicRefreshListener implements PullToRefreshListView.OnRefreshListener {

	private final TopicDetailActivity host;

	TopicRefreshListener(TopicDetailActivity host) {
		this.host = host;
	}

	@Override
	public void onRefresh() {
		host.onRefresh();
	}
}
