/*
 * Click handler for the registration view: hides the nickname field's drawable, then opens the
 * avatar source dialog.
 */
package os.xiehou360.im.mei.widget;

import android.view.View;

/**
 * 点头像（或右下角的添加图标）：弹出拍摄或从相册选择的对话框
 */
public class AvatarClickListener implements View.OnClickListener {

	private RegistViewNew2 registView;

	public AvatarClickListener(RegistViewNew2 registView) {
		this.registView = registView;
	}

	@Override
	public void onClick(View v) {
		registView.nicknameEdit.setEditTextDrawableGone();
		registView.showListDialog();
	}
}
