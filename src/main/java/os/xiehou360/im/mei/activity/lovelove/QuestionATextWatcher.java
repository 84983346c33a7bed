/*
 * Keeps answer in step with option A's text. A visible ivSelectA tick marks A as the chosen
 * correct option, so the edit is copied only then.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** 选项 A 的字改了：它是所选的正确答案时，正确答案跟着改 */
class QuestionATextWatcher implements TextWatcher {
	private final LoveLovePublishNewModeActivity activity;

	QuestionATextWatcher(LoveLovePublishNewModeActivity activity) {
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
		// Edits to an option that is not ticked are ignored, and the text is trimmed before it is
		// stored.
		if (activity.ivSelectA.getVisibility() == View.VISIBLE) {
			activity.answer = s.toString().trim();
		}
	}
}
