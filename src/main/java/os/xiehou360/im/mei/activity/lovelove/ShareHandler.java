/*
 * Chooses the next share step by reading and writing the share screen's shareWeibo, shareQzone,
 * shareType and lid fields, and does nothing once that screen is finishing.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.os.Handler;
import android.os.Message;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 发布后的分享页依次分享：微信完成（0）接着微博或 QQ 空间，微博完成（1）接着 QQ 空间，QQ 空间完成（2）关掉；
 * 失败（3，obj 为文字）提示后同样接着下一处。
 */
class ShareHandler extends Handler {
	private final LoveLovewShareActivity activity;

	ShareHandler(LoveLovewShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.isFinishing()) {
			return;
		}
		int done = msg.what;
		// For a failure, arg1 holds the step that failed, so the chain goes on as if that step had
		// finished; e.g. what 3 with arg1 0, shareWeibo false and shareQzone true moves on to QQ
		// zone.
		if (msg.what == 3) {
			XiehouApplication.getInstance().showToast((String) msg.obj);
			done = msg.arg1;
		}
		if (done == 0 && activity.shareWeibo) {
			activity.shareType = 3;
			activity.loadTokenAndShare();
		} else if (done <= 1 && activity.shareQzone) {
			activity.shareType = 5;
			activity.shareToQq(activity.lid);
		} else {
			activity.finish();
		}
	}
}
