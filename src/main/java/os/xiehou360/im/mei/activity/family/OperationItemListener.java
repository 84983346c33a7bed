/*
 * Handles the broadcast choice dialog. It closes the dialog if one is present and passes the
 * tapped row's position to showShareDialog for confirmation.
 */
package os.xiehou360.im.mei.activity.family;

import android.view.View;
import android.widget.AdapterView;

/**
 * 两种邀请广播中选一种：关闭选择框，显示所选广播的内容以确认。
 */
class OperationItemListener implements AdapterView.OnItemClickListener {

	private final FamilyInviteActivity host;

	OperationItemListener(FamilyInviteActivity host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (host.operationDialog != null) {
			host.operationDialog.dismiss();
		}
		host.showShareDialog(position);
	}
}
