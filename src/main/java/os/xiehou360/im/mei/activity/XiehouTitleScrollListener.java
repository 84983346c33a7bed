/*
 * Passes the first visible index to the list on every scroll for its pull header, and triggers
 * paging when scrolling stops.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;
import android.widget.AbsListView;

/**
 * XiehouTitleActivity滚动：记下首行位置给下拉头；停在底部且有"更多"时加载下一页(policy 1)，
 * 加载次数loadCount加一(失败时页面再减回)。
 */
class XiehouTitleScrollListener implements AbsListView.OnScrollListener {

	private final XiehouTitleActivity activity;

	XiehouTitleScrollListener(XiehouTitleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		activity.listView.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// isRequesting blocks a second request while one is pending, and an empty list never
		// pages; the footer shows its loading state before requestPage(1) runs.
		if (scrollState == SCROLL_STATE_IDLE && !activity.isRequesting && activity.items.size() > 0
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			activity.loadCount++;
			activity.listView.setFootViewVisit(View.VISIBLE);
			activity.listView.setFootLoading();
			activity.requestPage(1);
		}
	}
}
