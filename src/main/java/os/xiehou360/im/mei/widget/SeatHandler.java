/*
 * Only what 100000 with a non-null obj is handled, passing obj's text to showMessage with type 0;
 * other messages are ignored.
 */
package os.xiehou360.im.mei.widget;

import android.os.Handler;
import android.os.Message;

/**
 * 麦序网络回调的主线程处理：失败（100000）时提示原因
 */
public class SeatHandler extends Handler {

	private ChatRoomSeatView seatView;

	public SeatHandler(ChatRoomSeatView seatView) {
		this.seatView = seatView;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 100000 && msg.obj != null) {
			seatView.showMessage(0, msg.obj.toString());
		}
	}
}
