/*
 * Handles rank request results. If the activity is finishing, the result is dropped. Otherwise
 * both success and failure end the loading state and reset the pull-to-refresh header before the
 * result is shown or toasted.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.os.Handler;
import android.os.Message;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 邀请榜单的请求结果：52101 显示这一页，52102 提示错误
 */
class RankMessageHandler extends Handler {
	private AddContactsTopListActivity activity;

	RankMessageHandler(AddContactsTopListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.isFinishing()) {
			return;
		}
		// Clearing isLoading lets RankScrollListener ask for the next page again.
		activity.isLoading = false;
		activity.rankListView.onRefreshComplete();
		switch (msg.what) {
		case 52101:
			activity.updateView();
			break;
		case 52102:
			XiehouApplication.getInstance().showToast(msg.getData().getString("error_msg"));
			break;
		}
	}
}
