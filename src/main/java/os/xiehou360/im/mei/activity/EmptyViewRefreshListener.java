/*
 * Sets the activity's pageIndex to 0 before calling loadMore, so a pull on the empty view reloads
 * from the first page instead of continuing.
 */
package os.xiehou360.im.mei.activity;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 个人动态为空时下拉：从第一页重新载入。
 */
class EmptyViewRefreshListener implements PullToRefreshListView.OnRefreshListener {

	private final TalkSelfActivity host;

	EmptyViewRefreshListener(TalkSelfActivity host) {
		this.host = host;
	}

	@Override
	public void onRefresh() {
		host.pageIndex = 0;
		host.loadMore();
	}
}
