/*
 * Keeps the search button's enabled state matched to the box. After each edit the box text is
 * trimmed, and the button is enabled only if anything remains.
 */
package os.xiehou360.im.mei.activity.topic;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 话题搜索框的输入监听：框里有字（去掉首尾空白）时才能点它的搜索按钮。
 */
class SearchTextWatcher implements TextWatcher {

	private final TextView button;
	private final EditText edit;

	SearchTextWatcher(TopicSearchActivity host, TextView button, EditText edit) {
		this.button = button;
		this.edit = edit;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Reads the box rather than s. For example, "  " trims to empty and disables the button,
		// while " a " enables it.
		button.setEnabled(edit.getText().toString().trim().length() > 0);
	}
}
