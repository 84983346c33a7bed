package os.xiehou360.im.mei.fragement;

import os.xiehou360.im.mei.widget.PullToRefreshListView;

/** Pulling an empty contacts page down asks the server again for the current tab. */
class EmptyRetryListener implements PullToRefreshListView.OnRefreshListener {
	private final ContactsFragment fragment;

	EmptyRetryListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		fragment.pageCounts[fragment.tabIndex] = 0;
		fragment.loadPage(fragment.tabIndex);
	}
}
