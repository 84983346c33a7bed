/*
 * Sets the send button's state from the box's text once when built, then again after every edit
 * once textWatcher has been added to the box.
 */
package os.xiehou360.im.mei.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Enables the send button only while the edit box holds text other than blanks.
 */
public class MessageTextWatcher {

	public TextWatcher textWatcher;

	public MessageTextWatcher(final EditText editText, final View sendButton) {
		textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (sendButton != null)
					sendButton.setEnabled(s.toString().trim().length() > 0);
			}
		};
		// The starting state is set here because the watcher only reacts to later edits; editText
		// must be non-null whenever a button is given.
		if (sendButton != null)
			sendButton.setEnabled(editText.getText().toString().trim().length() > 0);
	}
}
