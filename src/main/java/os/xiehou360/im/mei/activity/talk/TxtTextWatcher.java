package os.xiehou360.im.mei.activity.talk;

import android.text.Editable;
import android.text.TextWatcher;

import os.xiehou360.im.mei.R;

/**
 * 输入时显示已输入的字数，有字才能点“发送”。
 */
public class TxtTextWatcher implements TextWatcher {
	private TalkCreateTxtActivity activity;

	public TxtTextWatcher(TalkCreateTxtActivity activity) {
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
		activity.findViewById(R.id.title_right_tv).setEnabled(s.length() > 0);
	}
}
