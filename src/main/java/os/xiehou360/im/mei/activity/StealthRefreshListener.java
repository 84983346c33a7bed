/*
 * Hands pull-to-refresh on the stealth detection list to loadData; this class doesn't end the
 * refresh, and StealthHandler's messages call onRefreshComplete.
 */
package os.xiehou360.im.mei.activity;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 隐身侦测名单的下拉刷新：重新请求名单。
 */
class StealthRefreshListener implements PullToRefreshListView.OnRefreshListener {
	private final SettingStealthDectionListActivity activity;

	StealthRefreshListener(SettingStealthDectionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.loadData();
	}
}
