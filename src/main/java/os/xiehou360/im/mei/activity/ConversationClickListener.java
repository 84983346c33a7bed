package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;

/**
 * Opens the profile of the user who sent the message at position (the list's header row is skipped); used by
 * MessageTalkActivity and, as MoraItemClickListener, by MessageMoraActivity.
 */
class ConversationClickListener implements AdapterView.OnItemClickListener {
	private final Activity activity;
	private final int position;

	ConversationClickListener(Activity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Object item = parent.getItemAtPosition(pos);
		if (!(item instanceof NotificationIQ)) {
			return;
		}
		UserInfo user = new UserInfo();
		user.setUid(((NotificationIQ) item).getFromUid());
		Intent it = new Intent(activity, UserInfoOtherActivity.class);
		it.putExtra("userInfo", user);
		activity.startActivity(it);
	}
}
