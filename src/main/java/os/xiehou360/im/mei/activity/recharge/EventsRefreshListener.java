/*
 * Links the scroll view's pull gesture to the activity's request method; EventsHandler signals
 * completion later.
 */
package os.xiehou360.im.mei.activity.recharge;

import os.xiehou360.im.mei.widget.PullToFreshScrollView;

/**
 * RechargeEventsActivity 的下拉刷新：重新请求。
 */
class EventsRefreshListener implements PullToFreshScrollView.OnRefreshListener {
	private final RechargeEventsActivity activity;

	EventsRefreshListener(RechargeEventsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.requestEvents();
	}
}
