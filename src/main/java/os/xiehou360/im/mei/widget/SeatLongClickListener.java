/*
 * A long press acts only when the active seat's uid matches the activity's uid; for any other case
 * it returns false, leaving the press unhandled.
 */
package os.xiehou360.im.mei.widget;

import android.view.View;

import com.cn.nortenex.andengine.model.SeatInfo;

/**
 * 长按麦上座位：主持人锁住空座位（flag 4）或解锁已锁座位（flag 5），传座位序号
 */
public class SeatLongClickListener implements View.OnLongClickListener {

	private ChatRoomSeatView seatView;
	private int position;

	public SeatLongClickListener(ChatRoomSeatView seatView, int position) {
		this.seatView = seatView;
		this.position = position;
	}

	@Override
	public boolean onLongClick(View v) {
		// String.valueOf lets uids of any type, including null, be compared as text.
		if (seatView.seatInfos == null || seatView.seatInfos.size() <= position || seatView.operationListener == null
				|| seatView.activeSeat == null || seatView.activity == null
				|| !String.valueOf(seatView.activeSeat.getUid()).equals(String.valueOf(seatView.activity.getUid()))) {
			return false;
		}
		String uid = ((SeatInfo) seatView.seatInfos.get(position)).getUid();
		if ("0".equals(uid)) {
			seatView.operationListener.onSeatAction(4, String.valueOf(position));
			return true;
		} else if ("-1".equals(uid)) {
			seatView.operationListener.onSeatAction(5, String.valueOf(position));
			return true;
		}
		return false;
	}
}
