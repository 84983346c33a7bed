/*
 * Keeps the nearby broadcast send button enabled only while the input holds a non-whitespace
 * character.
 */
package os.xiehou360.im.mei.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 有内容才能点发送
 */
class MessageTextWatcher implements TextWatcher {
	private NearSquaresActivity activity;

	MessageTextWatcher(NearSquaresActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// trim() makes spaces-only input count as empty: "  " disables the button and " hi "
		// enables it.
		activity.sendButton.setEnabled(s.toString().trim().length() > 0);
	}
}
