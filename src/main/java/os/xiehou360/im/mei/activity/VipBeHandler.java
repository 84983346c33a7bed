/*
 * Handles VipBeActivity's replies; the dialog closes for any code first, and codes other than 1342
 * and 100000 are otherwise ignored.
 */
package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * VipBeActivity 的消息：1342 数据到达后刷新界面，100000 提示错误。
 */
class VipBeHandler extends Handler {
	private final VipBeActivity activity;

	VipBeHandler(VipBeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.dismissLoadingDialog();
		if (msg.what == 1342) {
			activity.onVipChanged();
		} else if (msg.what == 100000) {
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
		}
	}
}
