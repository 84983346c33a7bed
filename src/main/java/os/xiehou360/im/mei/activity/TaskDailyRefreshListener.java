/*
 * Pulls on TaskDailyActivity's list call requestData(false); TaskDailyHandler resets isRequesting
 * and ends the refresh when a reply arrives.
 */
package os.xiehou360.im.mei.activity;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * TaskDailyActivity 的下拉刷新：重新请求数据（不显示加载框）。
 */
class TaskDailyRefreshListener implements PullToRefreshListView.OnRefreshListener {
	private final TaskDailyActivity activity;

	TaskDailyRefreshListener(TaskDailyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.requestData(false);
	}
}
