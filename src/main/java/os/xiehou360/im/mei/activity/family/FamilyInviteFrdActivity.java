/*
 * Has no screen of its own. It reads the family from the intent, opens the recent-contacts picker,
 * turns the chosen users into one invite request, and finishes after reporting the outcome. Both
 * network callbacks post to a handler that shows the message and closes, so the toast and finish
 * run on the main thread. A missing family, a cancelled pick or an empty selection ends the
 * activity without any request.
 */
package os.xiehou360.im.mei.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.activity.RecentContactsActivity;
import com.cn.nortenex.andengine.entity.HttpRequest;
import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.model.FamilyInfo;
import com.cn.nortenex.andengine.model.UserInfo;

/**
 * 邀请好友加入家族：extra "familyInfo"（FamilyInfo）。先在最近联系人里选人（RecentContactsActivity，type -1，
 * 结果 "userInfos"），再以 family.familyInvite（type 3）把所选的 uid 发出，完成后关闭。
 */
public class FamilyInviteFrdActivity extends BaseActivity implements RequestCallback {

	/**
	 * Request code for the picker. The result is accepted only when the result code carries this
	 * same value.
	 */
	private static final int PICK_FRIENDS = 1307;
	private static final int INVITE = 4007;
	private FamilyInfo familyInfo;
	private Handler inviteHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		familyInfo = (FamilyInfo) getIntent().getSerializableExtra("familyInfo");
		if (familyInfo == null) {
			finish();
			return;
		}
		// Success and failure both come through this handler, and the message code is not checked:
		// whatever text arrives is shown, then the activity closes.
		inviteHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				XiehouApplication.getInstance().showToast((String) msg.obj);
				finish();
			}
		};
		Intent intent = new Intent(this, RecentContactsActivity.class);
		intent.putExtra("type", -1);
		startActivityForResult(intent, PICK_FRIENDS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List users = data == null ? null : (List) data.getSerializableExtra("userInfos");
		// Any other request code, a result code other than 1307, missing data or an empty list
		// closes the activity without sending anything.
		if (requestCode != PICK_FRIENDS || resultCode != PICK_FRIENDS || users == null || users.isEmpty()) {
			finish();
			return;
		}
		// Uids are joined with semicolons, so users 12 and 34 give "12;34". The separator is added
		// only before the second and later entries.
		StringBuilder uids = new StringBuilder();
		for (Iterator iterator = users.iterator(); iterator.hasNext();) {
			UserInfo userInfo = (UserInfo) iterator.next();
			if (uids.length() > 0) {
				uids.append(";");
			}
			uids.append(userInfo.getUid());
		}
		Map data1 = new HashMap();
		data1.put("familyCode", familyInfo.getFamilyCode());
		data1.put("loginKey", getLoginKey());
		data1.put("uid", getMyUid());
		data1.put("uids", uids.toString());
		data1.put("type", 3);
		new HttpRequest(getApplicationContext(), this, INVITE,
				"http://mob.familyapp.example/call.do?cmd=family.familyInvite").post(data1, 1, 0);
	}

	@Override
	public void onSuccess(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
		inviteHandler.sendMessage(inviteHandler.obtainMessage(INVITE, "邀请已发出"));
	}

	@Override
	public void onFailure(String err, int code, int type) {
		// The failure uses message code 0, but the handler treats it the same way as success.
		inviteHandler.sendMessage(inviteHandler.obtainMessage(0, err));
	}
}
