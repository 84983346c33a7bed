/*
 * Sets sex to 1 on the registration view, selects the boy button and deselects the girl button,
 * shows the common dialog, and rechecks submit.
 */
package os.xiehou360.im.mei.widget;

import android.view.View;

/**
 * 选择性别：帅哥（sex = 1），提示性别选后不能修改
 */
public class BoyClickListener implements View.OnClickListener {

	private RegistViewNew2 registView;

	public BoyClickListener(RegistViewNew2 registView) {
		this.registView = registView;
	}

	@Override
	public void onClick(View v) {
		registView.nicknameEdit.setEditTextDrawableGone();
		registView.sex = 1;
		registView.boyButton.setSelected(true);
		registView.girlButton.setSelected(false);
		registView.showCommDialog();
		// Checked after sex is set, so the form check sees the new value.
		registView.submitView.setEnabled(registView.isFormValid());
	}
}
