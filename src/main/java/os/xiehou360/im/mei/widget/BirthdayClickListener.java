/*
 * Opens the birthday date picker, creating it on the first click and reusing the same dialog
 * afterwards.
 */
package os.xiehou360.im.mei.widget;

import android.view.View;

/**
 * 点生日：弹出日期选择框，确定由 getOnClickListener 处理
 */
public class BirthdayClickListener implements View.OnClickListener {

	private RegistViewNew2 registView;

	public BirthdayClickListener(RegistViewNew2 registView) {
		this.registView = registView;
	}

	@Override
	public void onClick(View v) {
		if (registView.datePickDialog == null) {
			registView.datePickDialog = new DatePickDialog(registView.context);
		}
		registView.nicknameEdit.setEditTextDrawableGone();
		// The confirm handler comes from registView.getOnClickListener(). The dialog stays stored
		// on registView between clicks.
		registView.datePickDialog.showDialog(registView.getOnClickListener(), "选择生日");
	}
}
