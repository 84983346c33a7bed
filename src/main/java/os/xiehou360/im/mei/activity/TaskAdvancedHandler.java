/*
 * Handles TaskAdvancedActivity's replies on the main thread; every message closes the loading
 * dialog and ends the scrollView refresh before the code is checked.
 */
package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * TaskAdvancedActivity 的消息：2002/2024 列表到达后刷新头部与列表，2023 领取奖励后提示并重新请求，100000 提示错误。
 */
class TaskAdvancedHandler extends Handler {
	private final TaskAdvancedActivity activity;

	TaskAdvancedHandler(TaskAdvancedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.dismissLoadingDialog();
		activity.scrollView.onRefreshComplete();
		switch (msg.what) {
		case 2002:
		case 2024:
			activity.updateHeader();
			break;
		case 2023:
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
			// After a reward is claimed, the data is fetched again with false, so no loading
			// dialog appears and the claimed task's state is updated.
			activity.requestData(false);
			break;
		case 100000:
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
			break;
		}
	}
}
