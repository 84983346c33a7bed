/*
 * Long-press on a topic message shows the delete menu, wiring its click to this row's index.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;
import android.widget.AdapterView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.widget.CommListviewDialog;

/**
 * 长按一条话题消息：弹出删除菜单，选中后删掉这一条。
 */
class MessageItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private final TopicMessageFragment host;

	MessageItemLongClickListener(TopicMessageFragment host) {
		this.host = host;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (id >= 0 && id < host.messages.size()) {
			// The dialog is built once and reused; only its item listener is replaced on each
			// press.
			if (host.operationDialog == null) {
				host.operationDialog = new CommListviewDialog(host.getActivity());
			}
			host.operationDialog.setOnitemClick(host.itemClickListener((int) id));
			host.operationDialog.showDialogList(host.getResources().getStringArray(R.array.delete_message),
					R.string.delete_message);
		}
		// Always consumes the long press, even on header or footer rows where no menu appears, so
		// no click follows it.
		return true;
	}
}
