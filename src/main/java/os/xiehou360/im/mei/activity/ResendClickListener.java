/*
 * Resends a broadcast that failed. It closes the dialog, sets the send state to 1 and redraws so
 * the row changes at once, then publishes again through BroadcastRequest with code 1709, the row
 * position, the token and broadcastId.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;

import com.cn.nortenex.andengine.entity.BroadcastRequest;
import com.cn.nortenex.andengine.model.BroadcastEntity;

/**
 * 重发一条没发出去的广播
 */
class ResendClickListener implements View.OnClickListener {
	private NearSquaresActivity activity;
	private BroadcastEntity message;
	private int position;

	ResendClickListener(NearSquaresActivity activity, BroadcastEntity message, int position) {
		this.activity = activity;
		this.message = message;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		activity.locationDialog.dismiss();
		message.setSendState(1);
		activity.refreshList();
		new BroadcastRequest(activity.getApplicationContext(), activity, 1709).publish(message, position,
				activity.getToken(), activity.broadcastId);
	}
}
