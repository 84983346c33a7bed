/*
 * Supplies the settings screen's items to a text list. The base class gets null, and getList
 * returns the activity's current field rather than a list taken at construction.
 */
package os.xiehou360.im.mei.activity;

import java.util.List;

import os.xiehou360.im.mei.adapter.TextListAdapter;

/**
 * 搭讪指数的说明列表（SettingAccostedIndexActivity.items）。
 */
class HeartAdapter extends TextListAdapter {
	private final SettingAccostedIndexActivity activity;

	HeartAdapter(SettingAccostedIndexActivity activity) {
		super(activity, null);
		this.activity = activity;
	}

	@Override
	protected List getList() {
		return activity.items;
	}
}
