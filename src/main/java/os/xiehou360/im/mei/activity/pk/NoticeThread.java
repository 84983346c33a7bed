/*
 * Waits three seconds on a background thread, then posts a message to the notice page's handler.
 */
package os.xiehou360.im.mei.activity.pk;

/**
 * 提示页显示 3 秒后通知 handler 关页。
 */
public class NoticeThread implements Runnable {
	private PKShowNoticeActivily activity;

	public NoticeThread(PKShowNoticeActivily activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// An interrupt only ends the wait early; the message is still sent, so the page closes
		// anyway.
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
		activity.handler.sendEmptyMessage(0);
	}
}
