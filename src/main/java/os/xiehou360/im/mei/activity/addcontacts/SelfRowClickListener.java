/*
 * Opens UserInfoSelfActivity from the Activity it was built with. It ignores which view was
 * clicked, so one instance can serve any row or button.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;

/**
 * 点自己的一行看自己的资料
 */
class SelfRowClickListener implements View.OnClickListener {
	private Activity activity;

	SelfRowClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, UserInfoSelfActivity.class));
	}
}
