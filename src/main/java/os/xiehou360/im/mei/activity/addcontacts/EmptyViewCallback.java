/*
 * Handles the empty page's button on AddContactsByMaillist.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.content.Intent;
import android.view.View;

import os.xiehou360.im.mei.activity.unlogin.BindPhoneActivity;

/**
 * 空页面的按钮：同意读通讯录，没绑手机的先去绑定（结果回到 1101）
 */
class EmptyViewCallback implements View.OnClickListener {
	private AddContactsByMaillist activity;

	EmptyViewCallback(AddContactsByMaillist activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The flags are reset before branching, so both paths start from the same state.
		activity.permissionGranted = false;
		activity.preferences.save(false, 515);
		// With a bound phone the contacts are reread at once; otherwise binding returns with
		// request code 1101, which the activity's result handling must match.
		if (activity.phoneBound) {
			activity.reloadContacts();
		} else {
			activity.startActivityForResult(new Intent(activity, BindPhoneActivity.class), 1101);
		}
	}
}
