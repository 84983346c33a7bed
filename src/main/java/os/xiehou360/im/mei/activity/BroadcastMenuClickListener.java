/*
 * Handles a pick in the menu list shown for one broadcast. The list dialog is always dismissed
 * first. The row position then opens the sender's profile, appends an @mention to the message box,
 * or sends a report whose result only produces a toast.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.entity.ReportOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.BroadcastEntity;
import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 广播的菜单：查看资料、@广播（在输入框@发广播的人）、举报
 */
class BroadcastMenuClickListener implements AdapterView.OnItemClickListener {
	private NearSquaresActivity activity;
	private BroadcastEntity message;

	BroadcastMenuClickListener(NearSquaresActivity activity, BroadcastEntity message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.listDialog.dismiss();
		// A position outside 0 to 2 only dismisses the dialog and does nothing else.
		switch (position) {
		case 0: {
			// Builds a UserInfo from the broadcast's uid (converted to a String), name and head,
			// and passes it to the profile screen as the "userInfo" extra.
			UserInfo user = new UserInfo();
			user.setUid(String.valueOf(message.getUserId()));
			user.setName(message.getUsername());
			user.setHead(message.getHead());
			activity.startActivity(new Intent(activity, UserInfoOtherActivity.class).putExtra("userInfo", user));
			break;
		}
		case 1:
			// The mention is appended after any text already typed, so picking this row twice adds
			// two mentions.
			activity.messageEditText.append("@" + message.getUsername());
			break;
		case 2:
			// The report sends the caller's uid and token, the sender's id, the broadcast id and
			// its content. The anonymous HttpMsg only shows a success toast or the server's error
			// text.
			new ReportOperation(activity, new HttpMsg() {
				@Override
				public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
					XiehouApplication.getInstance().showToast("举报成功");
				}

				@Override
				public void handleErrorInfo(String err, int code, int type) {
					XiehouApplication.getInstance().showToast(err);
				}
			}, 0).reportBroadcast(activity.getMyUid(), activity.getToken(), String.valueOf(message.getUserId()), 0,
					String.valueOf(message.getId()), message.getContent(), null);
			break;
		}
	}
}
