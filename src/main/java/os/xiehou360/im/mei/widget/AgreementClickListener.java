/*
 * Toggles the registration agreement flag kept on the activity, mirrors it in the clicked view's
 * selected state, and sets the submit button's enabled state from the form check.
 */
package os.xiehou360.im.mei.widget;

import android.view.View;

/**
 * 点协议：勾选或取消同意（注册页的 agreed），必要项都填了提交才可点
 */
public class AgreementClickListener implements View.OnClickListener {

	private RegistViewNew2 registView;

	public AgreementClickListener(RegistViewNew2 registView) {
		this.registView = registView;
	}

	@Override
	public void onClick(View v) {
		registView.activity.agreed = !registView.activity.agreed;
		v.setSelected(registView.activity.agreed);
		// Runs after the flag changes, so the check sees the new value.
		registView.submitView.setEnabled(registView.isFormValid());
	}
}
