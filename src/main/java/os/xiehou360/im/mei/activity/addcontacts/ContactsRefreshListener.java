/*
 * Pull-to-refresh calls reloadContacts, the same path used after 52107 and by the empty page's
 * button; ContactsHandler's finishLoad ends the refresh.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 下拉时重新读通讯录
 */
class ContactsRefreshListener implements PullToRefreshListView.OnRefreshListener {
	private AddContactsByMaillist activity;

	ContactsRefreshListener(AddContactsByMaillist activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.reloadContacts();
	}
}
