/*
 * Runs the chat room menu choice, closing the page's list dialog first.
 */
package os.xiehou360.im.mei.activity.chatroom;

import android.view.View;
import android.widget.AdapterView;

/**
 * 聊吧菜单（换一个聊吧 / 退出该聊吧）的选择
 */
public class PopupItemListener implements AdapterView.OnItemClickListener {

	private ChatRoomMainActivity activity;

	public PopupItemListener(ChatRoomMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.listDialog != null) {
			activity.listDialog.dismiss();
		}
		// Position 0 switches room and 1 leaves; any other position only closes the dialog, so the
		// order of the menu items must match these positions.
		if (position == 0) {
			activity.switchRoom();
		} else if (position == 1) {
			activity.goBack();
		}
	}
}
