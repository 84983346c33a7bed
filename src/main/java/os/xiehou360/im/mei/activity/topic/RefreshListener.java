/*
 * Forwards the pull-to-refresh callback of the header list unchanged to
 * TopicDetailInfoActivity.onRefresh and keeps no state of its own.
 */
package os.xiehou360.im.mei.activity.topic;

import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/**
 * 下拉刷新帖子的评论。
 */
class RefreshListener implements PullToRefreshListViewHead.OnRefreshListener {

	private final TopicDetailInfoActivity host;

	RefreshListener(TopicDetailInfoActivity host) {
		this.host = host;
	}

	@Override
	public void onRefresh() {
		host.onRefresh();
	}
}
