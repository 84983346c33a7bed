/*
 * Removes the message chosen by a long press. It closes the operation dialog first, then takes the
 * entry out of the fragment's shared messages list, refreshes the adapter and deletes the stored
 * copy by the message id.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.View;
import android.widget.AdapterView;

import cn.elderen.client.NotificationIQ;

/**
 * 删除菜单的选择：删掉长按时的那一条消息（列表与本地库）。
 */
class PositionItemClickListener implements AdapterView.OnItemClickListener {

	private final TopicMessageFragment host;
	private final int position;

	PositionItemClickListener(TopicMessageFragment host, int position) {
		this.host = host;
		this.position = position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
		host.operationDialog.dismiss();
		// The position is fixed when this listener is created. The bound check skips the removal
		// if the list has since become shorter.
		if (position < host.messages.size()) {
			NotificationIQ message = (NotificationIQ) host.messages.remove(position);
			host.messageAdapter.notifyDataSetChanged();
			host.messageDao.deleteOneDynamicMessage(message.getId());
		}
	}
}
