/*
 * A Handler for FamilyChatTopView that re-measures the broadcast area on message code 1.
 */
package os.xiehou360.im.mei.widget;

import android.os.Handler;
import android.os.Message;

/**
 * FamilyChatTopView 的延时消息：1 时重新量广播区的高度（设置内容时它还没量好）。
 */
class BroadcastHandler extends Handler {

	private final FamilyChatTopView view;

	BroadcastHandler(FamilyChatTopView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any other message code is ignored.
		if (msg.what == 1) {
			view.getBroadcastHeight();
		}
	}
}
