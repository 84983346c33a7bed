package os.xiehou360.im.mei.widget;

import android.view.View;

/**
 * 重新发送验证码：按钮先不可点，重新倒计时，由注册页再取一次验证码
 */
public class ResendClickListener implements View.OnClickListener {

	private RegistViewPhone phoneView;

	public ResendClickListener(RegistViewPhone phoneView) {
		this.phoneView = phoneView;
	}

	@Override
	public void onClick(View v) {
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
