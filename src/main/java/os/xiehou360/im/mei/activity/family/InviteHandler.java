/*
 * Handles invite-screen replies on the main thread. Each message first clears the loading dialog
 * and the requesting flag. Message 4008 stores the two broadcast titles and contents, while 4007,
 * 4009 and 100000 show their text.
 */
package os.xiehou360.im.mei.activity.family;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 邀请页的回答：4008 为两种邀请广播（回答的 title1/title2 为选项，content1/content2 为内容）；4007 邀请好友、
 * 4009 发广播的结果与失败（100000）都提示回答的文字。
 */
class InviteHandler extends Handler {

	private final FamilyInviteActivity host;

	InviteHandler(FamilyInviteActivity host) {
		this.host = host;
	}

	@Override
	public void handleMessage(Message msg) {
		host.dismissLoadingDialog();
		host.isRequesting = false;
		switch (msg.what) {
		case 4008:
			try {
				JSONObject object = new JSONObject((String) msg.obj);
				// optString with a null fallback leaves a field null when its key is missing. A
				// parse error in the JSONObject constructor leaves all four fields unchanged.
				host.shareTitleOne = object.optString("title1", null);
				host.shareTitleTwo = object.optString("title2", null);
				host.inviteContent = object.optString("content1", null);
				host.inviteContentAlt = object.optString("content2", null);
			} catch (Exception e) {
			}
			break;
		case 4007:
		case 4009:
		case 100000:
			// A non-string payload is skipped without a toast.
			if (msg.obj instanceof String) {
				XiehouApplication.getInstance().showToast((String) msg.obj);
			}
			break;
		}
	}
}
