/*
 * Confirm button for an invite dialog: closes the host's confirm dialog, then invites friends
 * through the platform captured when the listener was built.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;

/**
 * 邀请确认框的“确定”：按所选的方式（platform）发出邀请。
 */
class ConfirmClickListener implements View.OnClickListener {

	private final TopicInviteActivity host;
	private final int platform;

	ConfirmClickListener(TopicInviteActivity host, int platform) {
		this.host = host;
		this.platform = platform;
	}

	@Override
	public void onClick(View v) {
		host.confirmDialog.dismiss();
		host.inviteFriends(platform);
	}
}
