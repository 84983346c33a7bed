/*
 * Reads the locally stored friend list off the main thread. It posts the list to the share
 * screen's handler as message 1, with pageIndex carried unchanged in arg1.
 */
package os.xiehou360.im.mei.activity;

import android.os.Message;

/**
 * 分享页：后台读出本地好友，以 1 交给 handler（arg1 为 0 时 handler 随后向服务器取第一页）
 */
public class LoadFriendsTask extends Thread {
	private GameShareActivity activity;
	private int pageIndex;

	public LoadFriendsTask(GameShareActivity activity, int pageIndex) {
		this.activity = activity;
		this.pageIndex = pageIndex;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = pageIndex;
		msg.obj = activity.shareDataStore.getfriendList();
		activity.handler.sendMessage(msg);
	}
}
