/*
 * Applies each tick from CountdownThread to the RegistViewPhone on the handler's thread: msg.what
 * holds the seconds left, and zero or less ends the run.
 */
package os.xiehou360.im.mei.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 倒计时每一秒：显示剩余秒数；到 0 时复位为 61，停止计数，重新发送按钮可点
 */
public class CountdownHandler extends Handler {

	private RegistViewPhone phoneView;

	public CountdownHandler(RegistViewPhone phoneView) {
		this.phoneView = phoneView;
	}

	@Override
	public void handleMessage(Message msg) {
		if (phoneView.countText == null || phoneView.resendButton == null) {
			return;
		}
		if (msg.what > 0) {
			phoneView.countText.setVisibility(View.VISIBLE);
			phoneView.countText.setText(msg.what + "秒");
			phoneView.resendButton.setEnabled(false);
		} else {
			// Resetting countdown and counting here lets the next CountdownThread start a fresh
			// run.
			phoneView.countdown = 61;
			phoneView.counting = false;
			phoneView.countText.setVisibility(View.GONE);
			phoneView.resendButton.setEnabled(true);
		}
	}
}
