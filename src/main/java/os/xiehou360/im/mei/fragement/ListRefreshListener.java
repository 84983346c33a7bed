package os.xiehou360.im.mei.fragement;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/** Pulling the contacts list down reloads the current tab from its first page. */
class ListRefreshListener implements PullToRefreshListView.OnRefreshListener {
	private final ContactsFragment fragment;

	ListRefreshListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		fragment.pageCounts[fragment.tabIndex] = 0;
		fragment.loadPage(fragment.tabIndex);
	}
}
