/*
 * The cursor is set to "0" and the comment list cleared before refreshDetail, so the reload starts
 * from an empty list.
 */
package os.xiehou360.im.mei.activity.lovelove;

import os.xiehou360.im.mei.widget.PullToRefreshListViewHead2;

/** 详情下拉刷新：题目与第一页评论重新载入 */
class RefreshListener2 implements PullToRefreshListViewHead2.OnRefreshListener {
	private final LoveLoveDetailInfoNewModeActivity activity;

	RefreshListener2(LoveLoveDetailInfoNewModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.pageEndId = "0";
		activity.comments.clear();
		activity.refreshDetail();
	}
}
