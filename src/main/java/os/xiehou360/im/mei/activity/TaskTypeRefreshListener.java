/*
 * Pulls on TaskTypeListActivity's scroll view call requestTaskList; TaskTypeHandler ends the
 * refresh when a reply arrives, if scrollView exists.
 */
package os.xiehou360.im.mei.activity;

import os.xiehou360.im.mei.widget.PullToFreshScrollView;

/**
 * TaskTypeListActivity 的下拉刷新：重新请求数据（不显示加载框）。
 */
class TaskTypeRefreshListener implements PullToFreshScrollView.OnRefreshListener {
	private final TaskTypeListActivity activity;

	TaskTypeRefreshListener(TaskTypeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.requestTaskList();
	}
}
