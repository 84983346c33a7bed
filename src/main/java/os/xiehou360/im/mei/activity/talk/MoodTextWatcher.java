/*
 * After each change the counter shows the current length of the mood text, including 0 when the
 * field is cleared.
 */
package os.xiehou360.im.mei.activity.talk;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入心情时显示已输入的字数。
 */
public class MoodTextWatcher implements TextWatcher {
	private TalkCreateMoodTagActivity activity;

	public MoodTextWatcher(TalkCreateMoodTagActivity activity) {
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
		activity.countView.setText(String.valueOf(s.length()));
	}
}
