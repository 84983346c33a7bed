/*
 * Takes the countdown ticks sent for the registration view: a positive what is the seconds left,
 * shown beside the disabled button, and zero or less ends the countdown and re-enables the button.
 */
package os.xiehou360.im.mei.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 注册第一步的倒计时：显示剩余秒数；到 0 时复位为 61，停止计数，重新发送按钮可点
 */
public class ResendHandler extends Handler {

	private RegistViewNew1 registView;

	public ResendHandler(RegistViewNew1 registView) {
		this.registView = registView;
	}

	@Override
	public void handleMessage(Message msg) {
		// Ticks that arrive while either view is null are dropped.
		if (registView.resendCountText == null || registView.resendButton == null) {
			return;
		}
		if (msg.what > 0) {
			registView.resendCountText.setVisibility(View.VISIBLE);
			registView.resendCountText.setText(msg.what + "秒");
			registView.resendButton.setEnabled(false);
		} else {
			registView.countdownSeconds = 61;
			registView.counting = false;
			registView.resendCountText.setVisibility(View.GONE);
			registView.resendButton.setEnabled(true);
		}
	}
}
