/*
 * Keeps the clear button's visibility in step with the search field after every edit.
 */
package os.xiehou360.im.mei.activity.talk;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 有字时显示清除按钮，没字时藏起。
 */
public class SearchTextWatcher implements TextWatcher {
	private TalkPoiSearchEditActivity activity;

	public SearchTextWatcher(TalkPoiSearchEditActivity activity) {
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
		// Uses GONE rather than INVISIBLE, so the button takes no space while the field is empty.
		activity.deleteButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
