/*
 * Closes the activity's permission dialog and then opens the system app-details settings screen
 * for this package. Request code 1102 is how the activity can tell this return apart in its result
 * callback.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * 无权读通讯录的对话框"确定"：打开本应用的权限设置，回来后重查（1102）
 */
class PermissionDialogCallback implements View.OnClickListener {
	private AddContactsByMaillist activity;

	PermissionDialogCallback(AddContactsByMaillist activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.permissionDialog.dismiss();
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + activity.getPackageName()));
		activity.startActivityForResult(intent, 1102);
	}
}
