/*
 * Closes the notice page when NoticeThread's delayed message arrives.
 */
package os.xiehou360.im.mei.activity.pk;

import android.os.Handler;
import android.os.Message;

/**
 * 提示页显示够了时间（NoticeThread 发来消息）就关掉。
 */
public class NoticeHandler extends Handler {
	private PKShowNoticeActivily activity;

	public NoticeHandler(PKShowNoticeActivily activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The user may already have closed the page by tapping it, so finish is called only when
		// the page is not already finishing.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
