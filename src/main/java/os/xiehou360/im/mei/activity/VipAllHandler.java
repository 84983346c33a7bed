/*
 * Handles VipAllActivity's replies on the main thread; the loading dialog closes for any code, and
 * String.valueOf shows a null obj as the text null.
 */
package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * VipAllActivity 的消息：1343 数据到达后刷新界面，100000 提示错误。
 */
class VipAllHandler extends Handler {
	private final VipAllActivity activity;

	VipAllHandler(VipAllActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.dismissLoadingDialog();
		if (msg.what == 1343) {
			activity.bindListViews();
		} else if (msg.what == 100000) {
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
		}
	}
}
