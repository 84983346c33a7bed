/*
 * Pull-to-refresh on the share screen's friend list. While a request is already running, it shows
 * a toast and closes the refresh header at once. Otherwise it requests page 1 again.
 */
package os.xiehou360.im.mei.activity;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/**
 * 分享页好友列表下拉：请求未返回时提示并收起，否则从第一页重取
 */
public class FriendListRefreshListener implements PullToRefreshListViewHead.OnRefreshListener {
	private GameShareActivity activity;

	public FriendListRefreshListener(GameShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		if (activity.isRequesting) {
			XiehouApplication.getInstance().showToast("\u6b63\u5728\u52a0\u8f7d\u6570\u636e\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
			// No request is started on this path, so the header must be closed here or it stays in
			// its refreshing state.
			activity.listView.onRefreshComplete();
		} else {
			activity.requestFriends(1);
		}
	}
}
