/*
 * Enables a button only while its one or two edit boxes all hold non-blank text, checked again
 * after every edit through the shared watcher.
 */
package os.xiehou360.im.mei.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入框的监听：一个（或两个）输入框都有内容时按钮可点，否则不可点。
 */
public class TextWatcherHelper {
	private final EditText first;
	private final EditText second;
	private final TextView button;

	public final TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// update runs only from here, so the watcher must be added to the boxes, and the
			// button keeps its state until the first edit.
			update();
		}
	};

	public TextWatcherHelper(EditText first, EditText second, TextView button) {
		this.first = first;
		this.second = second;
		this.button = button;
	}

	private static boolean filled(EditText edit) {
		// A null box counts as filled, so passing null for second checks the first box alone; text
		// made only of spaces counts as empty.
		return edit == null || edit.getText().toString().trim().length() > 0;
	}

	void update() {
		button.setEnabled(filled(first) && filled(second));
	}
}
