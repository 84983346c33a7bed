/*
 * Swaps the shared contacts adapter's data to the list of the tab the user checked. It refreshes
 * the tab title and shows the list or the empty view to match.
 */
package os.xiehou360.im.mei.fragement;

import android.view.View;
import android.widget.RadioGroup;

import java.util.List;

/** Switches the contacts list between friends, concerns and fans (the radio buttons in this order). */
class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {
	private final ContactsFragment fragment;

	TabCheckedListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Uses the button's position in the group, not its view id, so the buttons' order decides
		// the tab; a view that is not a child gives -1.
		int tab = group.indexOfChild(group.findViewById(checkedId));
		// Only the three tabs 0 to 2 are handled; any other index leaves the state unchanged.
		if (tab < 0 || tab > 2) {
			return;
		}
		fragment.tabIndex = tab;
		List data = tab == ContactsFragment.TAB_FRIEND ? fragment.allContacts
				: tab == ContactsFragment.TAB_CONCERN ? fragment.concernList : fragment.fansList;
		if (tab == ContactsFragment.TAB_FANS) {
			// 看过粉丝列表，新粉丝数清零
			fragment.prefs.putInt("new_fans_count", 0);
			fragment.fansBadge.setVisibility(View.GONE);
		}
		fragment.contactsAdapter.setData(data);
		fragment.contactsAdapter.notifyDataSetChanged();
		fragment.updateTabTitle();
		// The same list that was just handed to the adapter decides between the empty view and the
		// list.
		if (data.size() == 0) {
			fragment.showEmptyView();
		} else {
			fragment.showListView();
		}
	}
}
