/*
 * Enables the send button only while the input holds non-blank text.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.text.Editable;
import android.text.TextWatcher;

/** 输入框有字时才能发送 */
class InputWatcher implements TextWatcher {
	private final LoveLoveDetailInfoNewModeActivity activity;

	InputWatcher(LoveLoveDetailInfoNewModeActivity activity) {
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
		// The text is trimmed, so input of only spaces, such as "   ", leaves the button disabled.
		activity.sendButton.setEnabled(s.toString().trim().length() > 0);
	}
}
