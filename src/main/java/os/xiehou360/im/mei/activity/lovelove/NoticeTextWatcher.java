/*
 * Copies the question field into pendingQuestion after every edit, so the activity can read the
 * latest text without querying the view.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.text.Editable;
import android.text.TextWatcher;

/** 问题一栏的字即要发布的问题 */
class NoticeTextWatcher implements TextWatcher {
	private final LoveLovePublishNewModeActivity activity;

	NoticeTextWatcher(LoveLovePublishNewModeActivity activity) {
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
		// Trimming means whitespace-only input is stored as an empty string.
		activity.pendingQuestion = s.toString().trim();
	}
}
