/*
 * Handles a tap on the resend button for either registration view: unless a countdown is already
 * running, it disables the button, starts the countdown and asks the activity for a fresh code.
 * Only the registView path counts resends.
 */
package os.xiehou360.im.mei.widget;

import android.view.View;

/**
 * 重新发送验证码：按钮先不可点，重新倒计时，由注册页再取一次验证码
 */
public class ResendClickListener implements View.OnClickListener {

	private RegistViewPhone phoneView;
	private RegistViewNew1 registView;

	public ResendClickListener(RegistViewPhone phoneView) {
		this.phoneView = phoneView;
	}

	public ResendClickListener(RegistViewNew1 registView) {
		this.registView = registView;
	}

	@Override
	public void onClick(View v) {
		// Each constructor sets only one of the two fields, so this null check picks the view the
		// listener was built for.
		if (registView != null) {
			if (!registView.counting) {
				registView.resendButton.setEnabled(false);
				registView.resendCount++;
				registView.startCountdown();
				registView.activity.getVertifyCode();
			}
			return;
		}
		if (phoneView.counting) {
			return;
		}
		phoneView.resendButton.setEnabled(false);
		phoneView.startCountdown();
		if (phoneView.registActivity != null) {
			phoneView.registActivity.getVertifyCode();
		}
	}
}
