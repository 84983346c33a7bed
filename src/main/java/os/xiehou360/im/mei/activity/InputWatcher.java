/*
 * Keeps the comment send button enabled only while the text holds a non-whitespace character.
 */
package os.xiehou360.im.mei.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 评论输入框：有内容（非空白）时才能发送。
 */
class InputWatcher implements TextWatcher {

	private final TalkDetailActivity host;

	InputWatcher(TalkDetailActivity host) {
		this.host = host;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// This is checked after every edit, so "  " disables the button, " hi " enables it, and
		// clearing the input disables it again.
		host.sendButton.setEnabled(s.toString().trim().length() > 0);
	}
}
