/*
 * Reads all stored PK reminders on this worker thread. It then hands the list to the page on the
 * UI thread and posts message 52101 so the page refreshes.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;

import java.util.List;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.data.PkMessageDb;

/**
 * 在后台读出本地的 PK 提醒消息，放进页面的 messages，再在主线程发 52101 让页面显示。
 */
public class LoadMessagesThread extends Thread {
	private PKMessageActivity activity;

	public LoadMessagesThread(Activity activity) {
		this.activity = (PKMessageActivity) activity;
	}

	@Override
	public void run() {
		final List list = new PkMessageDb(XiehouApplication.getInstance().getDatabase()).queryAll();
		// messages is set on the UI thread, so the adapter's data never changes while the list is
		// drawing; the handler may already be null if the page has been torn down.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.messages = list;
				if (activity.handler != null) {
					activity.handler.sendEmptyMessage(52101);
				}
			}
		});
	}
}
