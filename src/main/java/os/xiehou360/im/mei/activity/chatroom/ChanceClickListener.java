/*
 * Keeps a pending paid request: its JSON, diamond expense, status code and gift. When confirm is
 * tapped, it closes the shared dialog and passes all four back to the activity unchanged.
 */
package os.xiehou360.im.mei.activity.chatroom;

import android.view.View;

import org.json.JSONObject;

/**
 * 确认花费后（对话框的确定）：按原请求再发一次，带上花费的钻石数
 */
public class ChanceClickListener implements View.OnClickListener {

	private ChatRoomMainActivity activity;
	private JSONObject jsonObject;
	private int expense;
	private int statusCode;
	private Object giftInfo;

	public ChanceClickListener(ChatRoomMainActivity activity, JSONObject jsonObject, int expense, int statusCode, Object giftInfo) {
		this.activity = activity;
		this.jsonObject = jsonObject;
		this.expense = expense;
		this.statusCode = statusCode;
		this.giftInfo = giftInfo;
	}

	@Override
	public void onClick(View v) {
		// commDialog may be null, so it is dismissed only if present.
		if (activity.commDialog != null) {
			activity.commDialog.dismiss();
		}
		activity.sendCostOperation(jsonObject, expense, statusCode, giftInfo);
	}
}
