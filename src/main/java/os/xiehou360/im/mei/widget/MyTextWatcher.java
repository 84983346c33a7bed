package os.xiehou360.im.mei.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入框监听：编辑框(和同组的另一个编辑框，可为null)都有内容时，提交按钮(可为null)才可点。
 * 调用者把textWatcher加到编辑框上，focusChangeListener设为编辑框的焦点监听。
 */
public class MyTextWatcher {

	private EditText editText;
	private EditText otherEditText;
	private TextView submitView;

	public TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			refreshSubmitState();
		}
	};

	public View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			refreshSubmitState();
		}
	};

	public MyTextWatcher(EditText editText, EditText otherEditText, TextView submitView) {
		this.editText = editText;
		this.otherEditText = otherEditText;
		this.submitView = submitView;
	}

	private void refreshSubmitState() {
		if (submitView == null) {
			return;
		}
		boolean filled = editText != null && editText.getText().toString().trim().length() > 0;
		if (otherEditText != null) {
			filled = filled && otherEditText.getText().toString().trim().length() > 0;
		}
		submitView.setEnabled(filled);
	}
}
