/*
 * Applies the chosen sort to the member list and restarts loading from page 0 when no load is
 * running.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;
import android.widget.AdapterView;

/**
 * 话题成员的排序对话框：选中的位置作为排序方式（0 登录时间，1 距离远近），关闭对话框并从第一页重新加载。
 */
class SortItemListener implements AdapterView.OnItemClickListener {

	private final TopicMembersActivity activity;

	SortItemListener(TopicMembersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.sortDialog.dismiss();
		// sortType is stored even during a load, so a later load can use it. Only the reload is
		// skipped while isLoading is set.
		activity.sortType = position;
		if (!activity.isLoading) {
			// The page is reset before loadMembers so the list starts over. setRefreshing shows
			// the list's refreshing state.
			activity.currentPage = 0;
			activity.loadMembers();
			activity.listView.setRefreshing();
		}
	}
}
