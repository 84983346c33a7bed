/*
 * Pulls on TaskAdvancedActivity's scroll view call requestData(false); TaskAdvancedHandler's
 * messages end the refresh with onRefreshComplete.
 */
package os.xiehou360.im.mei.activity;

import os.xiehou360.im.mei.widget.PullToFreshScrollView;

/**
 * TaskAdvancedActivity 的下拉刷新：重新请求数据（不显示加载框）。
 */
class TaskAdvancedRefreshListener implements PullToFreshScrollView.OnRefreshListener {
	private final TaskAdvancedActivity activity;

	TaskAdvancedRefreshListener(TaskAdvancedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.requestData(false);
	}
}
