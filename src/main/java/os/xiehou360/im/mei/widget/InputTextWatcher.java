/*
 * Enables a button only while both given edit boxes hold text that is not just blanks. The public
 * textWatcher is never attached here, so the caller adds it to each box. It reacts only after an
 * edit, so the button keeps its old state until the first change.
 */
package os.xiehou360.im.mei.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入框的监听：给了按钮时，两个输入框（没给的不算）都有内容按钮才可点
 */
public class InputTextWatcher {
	private final EditText first;
	private final EditText second;
	private final TextView button;

	public final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (button != null) {
				button.setEnabled(filled(first) && filled(second));
			}
		}
	};

	public InputTextWatcher(EditText first, EditText second, TextView button) {
		this.first = first;
		this.second = second;
		this.button = button;
	}

	private static boolean filled(EditText edit) {
		// A null box counts as filled, so passing one box watches that box alone; trim makes text
		// of spaces count as empty.
		return edit == null || edit.getText().toString().trim().length() > 0;
	}
}
