package os.xiehou360.im.mei.widget;

import android.view.View;

import com.cn.nortenex.andengine.model.SeatInfo;

/**
 * 点击麦上座位：有人的座位打开送礼（flag 3，传座位用户uid）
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
		if (uid == null || uid.equals("0") || uid.equals("-1")) {
			return;
		}
		seatView.operationListener.onSeatAction(3, uid);
	}
}
