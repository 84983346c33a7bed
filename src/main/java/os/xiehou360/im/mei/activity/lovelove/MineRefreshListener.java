/*
 * Pull-to-refresh on the user's own list, using the same reset-then-load order as the publish
 * broadcast receiver.
 */
package os.xiehou360.im.mei.activity.lovelove;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/** 下拉刷新：从第一页重新加载 */
class MineRefreshListener implements PullToRefreshListView.OnRefreshListener {
	private final LoveLoveMineActivity activity;

	MineRefreshListener(LoveLoveMineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.pageCursor = "0";
		activity.loadGuessList();
	}
}
