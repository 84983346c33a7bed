package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;

/** A tap on a morra message opens the profile of the player who sent it. */
class MoraItemClickListener implements AdapterView.OnItemClickListener {
	private final MessageMoraActivity activity;
	private final int position;

	MoraItemClickListener(MessageMoraActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Object item = parent.getItemAtPosition(position);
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
