/*
 * Pull-down refresh on the topic messages, delegating to refreshMessages with true.
 */
package os.xiehou360.im.mei.activity.topic;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 下拉刷新话题消息：重新读出本地消息。
 */
class MessageRefreshListener implements PullToRefreshListView.OnRefreshListener {

	private final TopicMessageFragment host;

	MessageRefreshListener(TopicMessageFragment host) {
		this.host = host;
	}

	@Override
	public void onRefresh() {
		host.refreshMessages(true);
	}
}
