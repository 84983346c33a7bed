/*
 * Sleeping blocks its thread, so this must run on a worker thread; afterwards it sends an empty
 * message so NoticeHandler does the closing.
 */
package os.xiehou360.im.mei.activity.lovelove;

/** 提示显示 3 秒后经 handler 关掉 */
class NoticeRunnable implements Runnable {
	private final LoveLoveShowNoticeActivily activity;

	NoticeRunnable(LoveLoveShowNoticeActivily activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
		activity.handler.sendEmptyMessage(0);
	}
}
