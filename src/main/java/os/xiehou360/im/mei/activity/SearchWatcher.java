/*
 * Filters contacts as the user types: after each edit the trimmed text goes to the contact
 * adapter's filter, then the empty view is updated to match the result.
 */
package os.xiehou360.im.mei.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 搜索框：按输入的名字筛选联系人。
 */
class SearchWatcher implements TextWatcher {
	private final SettingStealthDectionAddContactsActivity activity;

	SearchWatcher(SettingStealthDectionAddContactsActivity activity) {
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
		activity.contactAdapter.filter(s.toString().trim());
		activity.updateEmptyView();
	}
}
