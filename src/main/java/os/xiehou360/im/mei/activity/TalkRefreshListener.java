/*
 * Forwards the pull gesture on TalkSelfActivity's list to refreshData; this class doesn't call
 * onRefreshComplete itself.
 */
package os.xiehou360.im.mei.activity;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 个人动态列表的下拉刷新：交给 refreshData。
 */
class TalkRefreshListener implements PullToRefreshListView.OnRefreshListener {

	private final TalkSelfActivity host;

	TalkRefreshListener(TalkSelfActivity host) {
		this.host = host;
	}

	@Override
	public void onRefresh() {
		host.refreshData();
	}
}
