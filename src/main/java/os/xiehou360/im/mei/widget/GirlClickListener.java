/*
 * Marks the female choice: hides the nickname field's drawable, selects the girl button and clears
 * the boy button, shows the common dialog, then re-checks whether submit may be enabled.
 */
package os.xiehou360.im.mei.widget;

import android.view.View;

/**
 * 选择性别：美女（sex = 2），提示性别选后不能修改
 */
public class GirlClickListener implements View.OnClickListener {

	private RegistViewNew2 registView;

	public GirlClickListener(RegistViewNew2 registView) {
		this.registView = registView;
	}

	@Override
	public void onClick(View v) {
		registView.nicknameEdit.setEditTextDrawableGone();
		registView.sex = 2;
		registView.girlButton.setSelected(true);
		registView.boyButton.setSelected(false);
		registView.showCommDialog();
		registView.submitView.setEnabled(registView.isFormValid());
	}
}
