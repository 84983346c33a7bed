/*
 * Pull-down refresh on the hot list; the fragment's refresh does the reload.
 */
package os.xiehou360.im.mei.activity.topic;

import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/**
 * 下拉刷新热门话题。
 */
class HotRefreshListener implements PullToRefreshListViewHead.OnRefreshListener {

	private final TopicHotFragment host;

	HotRefreshListener(TopicHotFragment host) {
		this.host = host;
	}

	@Override
	public void onRefresh() {
		host.refresh();
	}
}
