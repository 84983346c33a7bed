/*
 * Turns the add request's result codes into UI on the thread whose looper created it. Every
 * message first hides the progress indicator. Success then closes the screen with result code
 * 1310, and an error shows msg.obj as the toast text.
 */
package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * SettingStealthDectionAddActivity 的消息：1318 已加入隐身侦测，以结果码1310返回名单页（它会重新请求）；100000 提示错误。
 */
class AddHandler extends Handler {
	private final SettingStealthDectionAddActivity activity;

	AddHandler(SettingStealthDectionAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// This runs before the branch, so the progress indicator also clears for codes other than
		// 1318 and 100000.
		activity.hideProgress();
		if (msg.what == 1318) {
			XiehouApplication.getInstance().showToast("添加成功");
			activity.setResult(1310);
			activity.finish();
		} else if (msg.what == 100000) {
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
		}
	}
}
