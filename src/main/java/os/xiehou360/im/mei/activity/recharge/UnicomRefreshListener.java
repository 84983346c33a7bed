/*
 * Links the scroll view's pull-to-refresh to requestUnicomInfo; UnicomHandler ends the refresh
 * state when the reply arrives.
 */
package os.xiehou360.im.mei.activity.recharge;

import os.xiehou360.im.mei.widget.PullToFreshScrollView;

/**
 * RechargeModeUnicomActivity 的下拉刷新：重新请求。
 */
class UnicomRefreshListener implements PullToFreshScrollView.OnRefreshListener {
	private final RechargeModeUnicomActivity activity;

	UnicomRefreshListener(RechargeModeUnicomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.requestUnicomInfo();
	}
}
