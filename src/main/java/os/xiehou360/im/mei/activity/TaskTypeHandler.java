/*
 * Handles TaskTypeListActivity's replies; codes other than 2001 and 100000 only close the dialog
 * and end the refresh.
 */
package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * TaskTypeListActivity 的消息：2001 任务与任务类型列表到达后刷新头部与列表，100000 提示错误。
 */
class TaskTypeHandler extends Handler {
	private final TaskTypeListActivity activity;

	TaskTypeHandler(TaskTypeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.dismissLoadingDialog();
		// When scrollView is null, ending the refresh is skipped and the message is still handled.
		if (activity.scrollView != null) {
			activity.scrollView.onRefreshComplete();
		}
		if (msg.what == 2001) {
			activity.updateHeader();
		} else if (msg.what == 100000) {
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
		}
	}
}
