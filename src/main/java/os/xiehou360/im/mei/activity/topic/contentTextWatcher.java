/*
 * Updates the count label on every edit of the photo caption.
 */
package os.xiehou360.im.mei.activity.topic;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 发布照片的说明：显示已输入的字数（上限 40）。
 */
class contentTextWatcher implements TextWatcher {

	private final TopicActPublishActivity host;

	contentTextWatcher(TopicActPublishActivity host) {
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
		// Counts the characters of the edited text, so 12 characters shows 12/40. The 40 is only
		// displayed here; nothing is cut.
		host.countText.setText(s.length() + "/40");
	}
}
