/*
 * On message 1, sets every seat's dice image through setDiceValue, using seatDiceViews with seat
 * ids as String keys and ImageViews as values; other messages are ignored.
 */
package os.xiehou360.im.mei.widget;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * 骰子动画3秒后停下，按结果显示每个座位的点数
 */
public class DiceHandler extends Handler {

	private ChatRoomDiceView diceView;

	public DiceHandler(ChatRoomDiceView diceView) {
		this.diceView = diceView;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			for (Object seatId : diceView.seatDiceViews.keySet()) {
				diceView.setDiceValue((ImageView) diceView.seatDiceViews.get(seatId), (String) seatId);
			}
		}
	}
}
