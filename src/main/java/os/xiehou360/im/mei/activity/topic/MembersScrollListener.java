/*
 * Loads the next page of members when the list comes to rest at its last row.
 */
package os.xiehou360.im.mei.activity.topic;

import android.widget.AbsListView;

/**
 * 话题成员列表停在底部时加载下一页。
 */
class MembersScrollListener implements AbsListView.OnScrollListener {

	private final TopicMembersActivity activity;

	MembersScrollListener(TopicMembersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requires idle scrolling, no load in progress and at least one member already, so this
		// listener never loads the first page.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
				&& !activity.isLoading && !activity.members.isEmpty()) {
			activity.loadMembers();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
