/*
 * Turns a failed request's message into a toast for the main love-love screen, and ignores every
 * message once the activity has started finishing.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.os.Handler;
import android.os.Message;

import os.xiehou360.im.mei.app.XiehouApplication;

/** 主界面的请求结果：失败（52102）时提示错误 */
class MainHandler extends Handler {
	private final LoveLoveMainActivity activity;

	MainHandler(LoveLoveMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.isFinishing()) {
			return;
		}
		// The instanceof check skips a failure whose obj is not text.
		if (msg.what == 52102 && msg.obj instanceof String) {
			XiehouApplication.getInstance().showToast((String) msg.obj);
		}
	}
}
