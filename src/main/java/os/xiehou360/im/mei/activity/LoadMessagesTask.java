package os.xiehou360.im.mei.activity;

import android.os.AsyncTask;

import cn.elderen.client.NotificationIQ;

import java.util.List;

import os.xiehou360.im.mei.db.MessageManager;

/**
 * Reads the 炼爱说 messages (type 46) from the store, at least a page and at least the unread ones, and
 * shows them; first: the screen's first load (its loading sign is closed), refresh: a push asked for it
 * (the list is marked read again).
 */
class LoadMessagesTask extends AsyncTask<Void, Void, List<NotificationIQ>> {
	static final String TYPE = "46";
	private final MessageTalkActivity activity;
	private final boolean first;
	private final boolean refresh;

	LoadMessagesTask(MessageTalkActivity activity, boolean first, boolean refresh) {
		this.activity = activity;
		this.first = first;
		this.refresh = refresh;
	}

	@Override
	protected List<NotificationIQ> doInBackground(Void... params) {
		MessageManager manager = activity.messageManager;
		List<NotificationIQ> list = manager.getMessages(TYPE, Math.max(MessageManager.PAGE, activity.unreadCount));
		if (first || refresh) {
			manager.markRead(TYPE);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(List<NotificationIQ> result) {
		if (first) {
			activity.setUnloading();
		}
		activity.messages.clear();
		activity.messages.addAll(result);
		activity.messageAdapter.setMessageVOs(activity.messages);
		activity.messageAdapter.notifyDataSetChanged();
		activity.listView.onRefreshComplete();
	}
}
