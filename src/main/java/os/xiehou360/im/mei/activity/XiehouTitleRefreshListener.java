/*
 * Pull-to-refresh on XiehouTitleActivity's list requests page policy 0, while the scroll listener
 * uses 1 for the next page.
 */
package os.xiehou360.im.mei.activity;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * XiehouTitleActivity下拉刷新：重新请求第一页(policy 0)。
 */
class XiehouTitleRefreshListener implements PullToRefreshListView.OnRefreshListener {

	private final XiehouTitleActivity activity;

	XiehouTitleRefreshListener(XiehouTitleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.requestPage(0);
	}
}
