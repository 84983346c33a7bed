/*
 * Switches the single contact adapter between the activity's friends and follows lists instead of
 * keeping two adapters, then refreshes the empty view.
 */
package os.xiehou360.im.mei.activity;

import android.widget.RadioGroup;

/**
 * 好友/关注标签：第一个标签显示好友，其余显示关注。
 */
class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {
	private final SettingStealthDectionAddContactsActivity activity;

	TabCheckedListener(SettingStealthDectionAddContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// If no child matches checkedId, indexOfChild gives -1, which also counts as the friends
		// tab; mode 1 goes with friends and 2 with follows.
		boolean friendsTab = group.indexOfChild(group.findViewById(checkedId)) <= 0;
		activity.contactAdapter.setItems(friendsTab ? activity.friends : activity.follows, friendsTab ? 1 : 2);
		activity.updateEmptyView();
	}
}
