/*
 * Reads one tab's stored contacts in the background. On the main thread it merges them into the
 * list the handler keeps for that tab, sorts that list and shows it.
 */
package os.xiehou360.im.mei.fragement;

import android.os.AsyncTask;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.Collections;
import java.util.List;

/** Loads one tab of the contacts (0 friends, 1 concerns, 2 fans) from the contacts store. */
class LoadContactsTask extends AsyncTask<Void, Void, List<UserInfo>> {
	private final ContactsFragment fragment;
	private final int tab;

	LoadContactsTask(ContactsFragment fragment, int tab) {
		this.fragment = fragment;
		this.tab = tab;
	}

	@Override
	protected List<UserInfo> doInBackground(Void... params) {
		// Any tab that is neither TAB_FRIEND nor TAB_CONCERN reads the fans list.
		switch (tab) {
		case ContactsFragment.TAB_FRIEND:
			return fragment.contactStore.getfriendList();
		case ContactsFragment.TAB_CONCERN:
			return fragment.contactStore.getConcernList();
		default:
			return fragment.contactStore.getFansList();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(List<UserInfo> result) {
		// Drops the result if the fragment is detached or the store returned null.
		if (fragment.getActivity() == null || result == null) {
			return;
		}
		// Casts the fragment's handler to ContactsHandler, so the merge goes into the same list
		// object that show hands to the adapter.
		ContactsHandler handler = (ContactsHandler) fragment.handler;
		List target = handler.list(tab);
		fragment.mergeContacts(result, target);
		if (target.size() > 1) {
			Collections.sort(target);
		}
		// The count never drops: for example, a count of 12 with 8 stored contacts stays 12.
		fragment.unreadCounts[tab] = Math.max(fragment.unreadCounts[tab], target.size());
		handler.show(tab);
	}
}
