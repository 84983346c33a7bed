/*
 * After every edit calls setEditTextDrawable on registView.nicknameEdit, regardless of focus, and
 * sets submitView enabled to the result of registView.isFormValid(), a check over the whole form.
 */
package os.xiehou360.im.mei.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 注册第二步输入监听：有内容时显示删除图标，必要项都填了提交才可点
 */
public class NicknameTextWatcher implements TextWatcher {

	private RegistViewNew2 registView;

	public NicknameTextWatcher(RegistViewNew2 registView) {
		this.registView = registView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		registView.nicknameEdit.setEditTextDrawable();
		registView.submitView.setEnabled(registView.isFormValid());
	}
}
