/*
 * Forwards the pull-down refresh to the activity's startLoad.
 */
package os.xiehou360.im.mei.activity.topic;

import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/**
 * 下拉刷新活动话题：重新读话题信息与第一页。
 */
class refreshListener implements PullToRefreshListViewHead.OnRefreshListener {

	private final TopicActDetailActivity host;

	refreshListener(TopicActDetailActivity host) {
		this.host = host;
	}

	@Override
	public void onRefresh() {
		host.startLoad();
	}
}
