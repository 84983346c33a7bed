/*
 * Counts down a resend timer once per second on a background thread. Each tick decrements the
 * countdown field on the owning view and posts the new value to that view's handler, which updates
 * the UI.
 */
package os.xiehou360.im.mei.widget;

/**
 * 短信验证码重发倒计时：每秒把 countdown 减一并通知界面，到 0 或停止计数时结束
 */
public class CountdownThread extends Thread {

	private RegistViewPhone phoneView;
	private RegistViewNew1 registView;

	public CountdownThread(RegistViewPhone phoneView) {
		this.phoneView = phoneView;
	}

	public CountdownThread(RegistViewNew1 registView) {
		this.registView = registView;
	}

	@Override
	public void run() {
		// Only the view passed to the constructor is non-null, so at most one of the two loops
		// runs.
		while (registView != null && registView.counting && registView.countdownSeconds > 0) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			registView.countdownSeconds--;
			registView.countdownHandler.sendEmptyMessage(registView.countdownSeconds);
		}
		if (phoneView == null) {
			return;
		}
		while (phoneView.counting && phoneView.countdown > 0) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			// The field is decremented before sending, so a countdown of 61 posts 60 first and
			// posts 0 last.
			phoneView.countdown--;
			phoneView.handler.sendEmptyMessage(phoneView.countdown);
		}
	}
}
