/*
 * Handles VipCompareActivity's replies on the main thread; the dialog closes for every code, and a
 * null obj would show as the text null.
 */
package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * VipCompareActivity 的消息：1344 数据到达后刷新界面，100000 提示错误。
 */
class VipCompareHandler extends Handler {
	private final VipCompareActivity activity;

	VipCompareHandler(VipCompareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.dismissLoadingDialog();
		if (msg.what == 1344) {
			activity.showLists();
		} else if (msg.what == 100000) {
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
		}
	}
}
