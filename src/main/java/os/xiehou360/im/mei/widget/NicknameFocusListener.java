/*
 * On gaining focus calls setEditTextDrawable on registView.nicknameEdit and on losing it
 * setEditTextDrawableGone; the view passed in is ignored.
 */
package os.xiehou360.im.mei.widget;

import android.view.View;

/**
 * 输入框失去焦点时隐藏删除图标，得到焦点时有内容才显示
 */
public class NicknameFocusListener implements View.OnFocusChangeListener {

	private RegistViewNew2 registView;

	public NicknameFocusListener(RegistViewNew2 registView) {
		this.registView = registView;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			registView.nicknameEdit.setEditTextDrawable();
		} else {
			registView.nicknameEdit.setEditTextDrawableGone();
		}
	}
}
