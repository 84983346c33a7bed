/*
 * Invite-method menu: closes itself, then passes the chosen row index to the host's
 * showConfirmDialog.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;
import android.widget.AdapterView;

/**
 * “广播邀请”的两种方式（第 0、1 项）：选中后先弹出该方式的确认框。
 */
class OperationItemListener implements AdapterView.OnItemClickListener {

	private final TopicInviteActivity host;

	OperationItemListener(TopicInviteActivity host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		host.operationDialog.dismiss();
		host.showConfirmDialog(position);
	}
}
