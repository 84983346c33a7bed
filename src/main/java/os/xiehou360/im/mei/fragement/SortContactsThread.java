package os.xiehou360.im.mei.fragement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Sorts a copy of one tab's contacts off the main thread and hands it to the screen's handler. */
class SortContactsThread extends Thread {
	private final ContactsFragment fragment;
	private final int tab;
	private final List list;

	SortContactsThread(ContactsFragment fragment, int tab, List list) {
		this.fragment = fragment;
		this.tab = tab;
		this.list = list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		List sorted = new ArrayList(list);
		Collections.sort(sorted);
		fragment.handler.sendMessage(fragment.handler.obtainMessage(ContactsHandler.SORTED, tab, 0, sorted));
	}
}
