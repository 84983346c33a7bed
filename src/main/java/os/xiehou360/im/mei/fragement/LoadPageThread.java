package os.xiehou360.im.mei.fragement;

/**
 * Shows the stored friends first (read off the main thread), then asks the server for the page after
 * the given one (page 0: the first page).
 */
class LoadPageThread extends Thread {
	private final FriendFragement fragment;
	private final int page;

	LoadPageThread(FriendFragement fragment, int page) {
		this.fragment = fragment;
		this.page = page;
	}

	@Override
	public void run() {
		fragment.handler.sendMessage(fragment.handler.obtainMessage(FriendsHandler.STORED,
				page + 1, 0, fragment.contactStore.getfriendList()));
	}
}
