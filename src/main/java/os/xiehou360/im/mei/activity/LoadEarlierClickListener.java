package os.xiehou360.im.mei.activity;

import android.view.View;

/** The "earlier messages" footer: shows one more page of older 炼爱说 messages. */
class LoadEarlierClickListener implements View.OnClickListener {
	private final MessageTalkActivity activity;

	LoadEarlierClickListener(MessageTalkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.unreadCount += os.xiehou360.im.mei.db.MessageManager.PAGE;
		new LoadMessagesTask(activity, false, false).execute();
	}
}
