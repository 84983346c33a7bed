/*
 * Loads more comments when the list stops with the row after the last comment in view, and hands
 * the first visible row to the list.
 */
package os.xiehou360.im.mei.activity.topic;

import android.widget.AbsListView;

/**
 * 评论列表滚到底（停下时）加载下一页；滚动位置交给列表判断能否下拉。
 */
class ListScrollListener implements AbsListView.OnScrollListener {

	private final TopicDetailInfoActivity host;

	ListScrollListener(TopicDetailInfoActivity host) {
		this.host = host;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A last visible position at or past replies.size() means the row after the last comment
		// is showing. The requesting flag and a non-empty list block duplicate or empty loads.
		if (scrollState == SCROLL_STATE_IDLE && !host.isRequesting && host.replies.size() > 0
				&& view.getLastVisiblePosition() >= host.replies.size()) {
			host.listView.showFootLoading();
			host.reload();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		host.listView.setFistitemIndex(firstVisibleItem);
	}
}
