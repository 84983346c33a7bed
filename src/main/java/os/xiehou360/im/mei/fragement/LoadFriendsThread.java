package os.xiehou360.im.mei.fragement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Sorts a friends list off the main thread (in the chosen order) and hands it to the screen. */
class LoadFriendsThread extends Thread {
	private final FriendFragement fragment;
	private final List list;

	LoadFriendsThread(FriendFragement fragment, List list) {
		this.fragment = fragment;
		this.list = list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		List sorted = new ArrayList(list);
		if (sorted.size() > 1) {
			Collections.sort(sorted);
		}
		fragment.handler.sendMessage(fragment.handler.obtainMessage(FriendsHandler.SORTED, sorted));
	}
}
