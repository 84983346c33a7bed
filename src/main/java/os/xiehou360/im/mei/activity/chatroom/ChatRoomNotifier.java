/*
 * Checks the app-wide notifyTag for a chat room notice, and cancels the notice with a given tag
 * when the user leaves the room.
 */
package os.xiehou360.im.mei.activity.chatroom;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 聊吧在通知栏的提示：有提示（notifyTag 不为 0）时 isActive；离开聊吧（state 4）时撤下这条提示
 */
public class ChatRoomNotifier {

	private Context context;

	public ChatRoomNotifier(Context context) {
		this.context = context;
	}

	public boolean isActive() {
		// Reads the shared application state; a notifyTag of 0 means there is no notice.
		return os.xiehou360.im.mei.app.XiehouApplication.getInstance().notifyTag != 0;
	}

	public void update(int tag, int state) {
		// Only state 4 acts; every other state leaves the notification bar alone.
		if (state == 4) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) {
				manager.cancel(tag);
			}
		}
	}
}
