/*
 * Pull-down refresh on the member list.
 */
package os.xiehou360.im.mei.activity.topic;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 下拉刷新话题成员：从第一页重新加载。
 */
class MembersRefreshListener implements PullToRefreshListView.OnRefreshListener {

	private final TopicMembersActivity activity;

	MembersRefreshListener(TopicMembersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		// The page resets to 0 only when no load is running, but loadMembers is called either way.
		if (!activity.isLoading) {
			activity.currentPage = 0;
		}
		activity.loadMembers();
	}
}
