/*
 * Handles VipActivity's replies on the main thread; the dialog closes for every code, and codes
 * other than 1341 and 100000 are otherwise ignored.
 */
package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * VipActivity 的消息：1341 数据到达后刷新界面，100000 提示错误。
 */
class VipLevelHandler extends Handler {
	private final VipActivity activity;

	VipLevelHandler(VipActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.dismissLoadingDialog();
		if (msg.what == 1341) {
			activity.onVipChanged();
		} else if (msg.what == 100000) {
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
		}
	}
}
