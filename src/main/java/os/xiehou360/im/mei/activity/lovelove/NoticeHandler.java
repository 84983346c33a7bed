/*
 * Receives the timer message from NoticeRunnable on the handler's thread and closes the notice
 * activity unless it is already finishing.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.os.Handler;
import android.os.Message;

/** 到时关掉提示层 */
class NoticeHandler extends Handler {
	private final LoveLoveShowNoticeActivily activity;

	NoticeHandler(LoveLoveShowNoticeActivily activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
