/*
 * Shows the error text of message 52102 for the family main screen. Other codes, a null payload
 * and a finishing activity are all ignored.
 */
package os.xiehou360.im.mei.activity.family;

import android.os.Handler;
import android.os.Message;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 家族主界面的回复处理：失败（52102）时提示 msg.obj 中的错误。
 */
class TabHandler extends Handler {

	private final FamilyMainActivity host;

	TabHandler(FamilyMainActivity host) {
		this.host = host;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!host.isFinishing() && msg.what == 52102 && msg.obj != null) {
			XiehouApplication.getInstance().showToast((String) msg.obj);
		}
	}
}
