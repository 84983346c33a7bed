/*
 * Calls setEditTextDrawable on the host's family-name field after every edit. The before and
 * during hooks do nothing.
 */
package os.xiehou360.im.mei.activity.family;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 家族名输入框：有内容时显示删除图标。
 */
class FamilyNameWatcher implements TextWatcher {

	private final FamilyCreatBeginActivity host;

	FamilyNameWatcher(FamilyCreatBeginActivity host) {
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
		host.familyNameEt.setEditTextDrawable();
	}
}
