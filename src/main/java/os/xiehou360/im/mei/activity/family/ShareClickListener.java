/*
 * Confirms a share: it closes the share dialog if it is open, then submits the invite with the
 * flag fixed at construction.
 */
package os.xiehou360.im.mei.activity.family;

import android.view.View;

/**
 * “分享到广播”的确认：关闭对话框，以所选的广播（1 或 2）发出邀请。
 */
class ShareClickListener implements View.OnClickListener {

	private final FamilyInviteActivity host;
	private final int flag;

	ShareClickListener(FamilyInviteActivity host, int flag) {
		this.host = host;
		this.flag = flag;
	}

	@Override
	public void onClick(View v) {
		if (host.shareDialog != null) {
			host.shareDialog.dismiss();
		}
		host.submitInvite(flag);
	}
}
