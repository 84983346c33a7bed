/*
 * Turns the distance-save result into UI. Every message first dismisses the progress dialog. Then
 * 1302 makes the activity refresh its selected option, and 100000 shows msg.obj as a toast.
 */
package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * SettingStealthDistanceActivity 的消息：1302 隐身距离已保存，更新选中项；100000 提示错误。
 */
class DistanceHandler extends Handler {
	private final SettingStealthDistanceActivity activity;

	DistanceHandler(SettingStealthDistanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.dismissProgressDialog();
		if (msg.what == 1302) {
			activity.updateSelection();
		} else if (msg.what == 100000) {
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
		}
	}
}
