package os.xiehou360.im.mei.activity;

import android.os.AsyncTask;

import cn.elderen.client.NotificationIQ;

import java.util.List;

import os.xiehou360.im.mei.db.MessageManager;

/**
 * Reads the photo comment messages (type 46) from the store, at least a page and at least the unread ones,
 * marks them read and shows them; first: the screen's first load, refresh: a push asked for it.
 */
class LoadPhotosTask extends AsyncTask<Void, Void, List<NotificationIQ>> {
	static final String TYPE = "46";
	private final MessagePhotoActivity activity;
	private final boolean first;
	private final boolean refresh;

	LoadPhotosTask(MessagePhotoActivity activity, boolean first, boolean refresh) {
		this.activity = activity;
		this.first = first;
		this.refresh = refresh;
	}

	@Override
	protected void onPreExecute() {
		activity.loading = true;
	}

	@Override
	protected List<NotificationIQ> doInBackground(Void... params) {
		List<NotificationIQ> list = activity.messageManager.getMessages(TYPE,
				Math.max(MessageManager.PAGE, activity.unreadCount));
		if (first || refresh) {
			activity.messageManager.markRead(TYPE);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(List<NotificationIQ> result) {
		activity.loading = false;
		activity.photos.clear();
		activity.photos.addAll(result);
		activity.adapter.notifyDataSetChanged();
		activity.listView.onRefreshComplete();
	}
}
