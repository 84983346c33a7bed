/*
 * Watches the verification code field on the first registration step. After each edit it refreshes
 * the field's drawable and the submit button's enabled state.
 */
package os.xiehou360.im.mei.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 注册第一步输入监听：有内容时显示删除图标，手机号和验证码都填了提交才可点
 */
public class CheckCodeTextWatcher implements TextWatcher {

	private RegistViewNew1 registView;

	public CheckCodeTextWatcher(RegistViewNew1 registView) {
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
		// Only afterTextChanged acts, so both updates see the finished text; the other two
		// callbacks are empty.
		registView.checkCodeEdit.setEditTextDrawable();
		registView.submitView.setEnabled(registView.isFormFilled());
	}
}
