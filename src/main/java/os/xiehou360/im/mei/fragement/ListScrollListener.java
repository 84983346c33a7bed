/*
 * Pages the contacts list as it scrolls: a request starts when scrolling stops at the last row.
 */
package os.xiehou360.im.mei.fragement;

import android.widget.AbsListView;

/** Scrolling to the end of the contacts list loads the tab's next page. */
class ListScrollListener implements AbsListView.OnScrollListener {
	private final ContactsFragment fragment;

	ListScrollListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// All four must hold, so an empty list never pages and repeated idle events do not stack
		// requests while a load is running.
		if (scrollState == SCROLL_STATE_IDLE && !fragment.loading
				&& view.getLastVisiblePosition() >= view.getCount() - 1
				&& fragment.contactsAdapter.getCount() > 0) {
			// Set before the call and cleared by the handler on success or failure.
			fragment.loading = true;
			fragment.loadCurrentTab();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
