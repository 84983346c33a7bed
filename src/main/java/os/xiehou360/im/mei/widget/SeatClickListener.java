/*
 * Each seat view gets a listener holding its position; a tap looks up the seat info there and,
 * when the seat holds a user, passes it to the chat-room listener as a head click.
 */
package os.xiehou360.im.mei.widget;

import android.view.View;

import com.cn.nortenex.andengine.model.ChatMessage;
import com.cn.nortenex.andengine.model.SeatInfo;

import os.xiehou360.im.mei.activity.chatroom.ChatRoomEventListener;

/**
 * 点击麦上座位：有人的座位如点他的头像（onHeadClick），弹出他的资料框
 */
public class SeatClickListener implements View.OnClickListener {

	private ChatRoomSeatView seatView;
	private int position;

	public SeatClickListener(ChatRoomSeatView seatView, int position) {
		this.seatView = seatView;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (seatView.seatInfos == null || seatView.seatInfos.size() <= position || seatView.operationListener == null) {
			return;
		}
		SeatInfo seatInfo = (SeatInfo) seatView.seatInfos.get(position);
		String uid = seatInfo.getUid();
		// A null uid, "0" or "-1" means no user sits there, so the tap does nothing; these are the
		// empty and locked values the long-press listener acts on.
		if (uid == null || uid.equals("0") || uid.equals("-1")) {
			return;
		}
		((ChatRoomEventListener) seatView.operationListener).onHeadClick((ChatMessage) seatInfo, position);
	}
}
