package os.xiehou360.im.mei.activity;

/** Reads the stored morra messages off the main thread (marking them read) and hands them to the screen. */
class MoraLoadThread extends Thread {
	private final MessageMoraActivity activity;
	private final boolean immediate;

	MoraLoadThread(MessageMoraActivity activity, boolean immediate) {
		this.activity = activity;
		this.immediate = immediate;
	}

	@Override
	public void run() {
		activity.isLoading = true;
		java.util.List list = activity.moraStore.getMessages();
		activity.moraStore.markRead();
		activity.handler.sendMessageDelayed(activity.handler.obtainMessage(MoraHandler.LOADED, list), immediate ? 0 : 100);
	}
}
