/*
 * Keeps the send button enabled only while the comment has non-blank text.
 */
package os.xiehou360.im.mei.activity.topic;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 评论输入框：有内容（非空白）时才能发送。
 */
class InputWatcher implements TextWatcher {

	private final TopicDetailInfoActivity host;

	InputWatcher(TopicDetailInfoActivity host) {
		this.host = host;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimming means an empty box, or one holding only spaces, disables sending.
		host.sendButton.setEnabled(s.toString().trim().length() > 0);
	}
}
