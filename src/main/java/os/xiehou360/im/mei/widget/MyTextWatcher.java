/*
 * Watches one MyEditText: after each edit it records whether the text is blank, calls
 * setEditTextDrawable only while that box has focus, and enables textView when this box and the
 * optional other box are both non-blank. focusChangeListener calls setEditTextDrawable or
 * setEditTextDrawableGone as focus moves. Neither listener is attached here.
 */
package os.xiehou360.im.mei.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * 输入框的监听：有内容时显示删除图标（失去焦点时隐藏），并在这个框（和另一个框，如确认密码）
 * 都有内容时才让按钮textView可用。
 */
public class MyTextWatcher {

	private MyEditText editText;
	private MyEditText otherEditText;
	private TextView textView;

	public TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			boolean empty = s.toString().trim().length() == 0;
			editText.setEmpty_content(empty);
			if (editText.hasFocus()) {
				editText.setEditTextDrawable();
			}
			if (textView != null) {
				// A null other box counts as filled; edits in the other box update the button only
				// if that box has a watcher of its own.
				boolean otherEmpty = otherEditText != null
						&& otherEditText.getText().toString().trim().length() == 0;
				textView.setEnabled(!empty && !otherEmpty);
			}
		}
	};

	public View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Acts on editText whatever view the listener is attached to.
			if (hasFocus) {
				editText.setEditTextDrawable();
			} else {
				editText.setEditTextDrawableGone();
			}
		}
	};

	public MyTextWatcher(MyEditText editText, MyEditText otherEditText, TextView textView) {
		this.editText = editText;
		this.otherEditText = otherEditText;
		this.textView = textView;
	}
}
