/*
 * Handles TaskDailyActivity's replies on the main thread; each message clears isRequesting, closes
 * the dialog and ends the refresh before the switch, so any reply, error included, allows a new
 * request.
 */
package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * TaskDailyActivity 的消息：2002 任务列表到达时换上并刷新，2023 领取奖励后提示并重新请求，100000 提示错误。
 */
class TaskDailyHandler extends Handler {
	private final TaskDailyActivity activity;

	TaskDailyHandler(TaskDailyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.dismissLoadingDialog();
		activity.isRequesting = false;
		activity.listView.onRefreshComplete();
		switch (msg.what) {
		case 2002:
			if (msg.obj != null) {
				// A null obj keeps the previous taskList, and refreshList still runs to redraw
				// with it.
				activity.taskList = (List) msg.obj;
			}
			activity.refreshList();
			break;
		case 2023:
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
			activity.requestData(false);
			break;
		case 100000:
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
			break;
		}
	}
}
