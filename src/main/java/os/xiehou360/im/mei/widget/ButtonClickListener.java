/*
 * Confirm handler for the birthday picker on the registration view.
 */
package os.xiehou360.im.mei.widget;

import android.view.View;

/**
 * 日期选择框的确定：记下生日并显示，关闭对话框
 */
public class ButtonClickListener implements View.OnClickListener {

	private RegistViewNew2 registView;

	public ButtonClickListener(RegistViewNew2 registView) {
		this.registView = registView;
	}

	@Override
	public void onClick(View v) {
		// Does nothing if the picker was never created. Otherwise it stores and displays the date
		// string, closes the dialog, and rechecks submit.
		if (registView.datePickDialog != null) {
			registView.birthday = registView.datePickDialog.getDate();
			registView.birthdayText.setText(registView.birthday);
			registView.datePickDialog.dismiss();
			registView.submitView.setEnabled(registView.isFormValid());
		}
	}
}
