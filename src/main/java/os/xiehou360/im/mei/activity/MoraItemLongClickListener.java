/*
 * On a long press, deletes a morra message from moraStore and from the activity's messages,
 * refreshes the list and sets shouldNotify.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.elderen.client.NotificationIQ;

/** A long press on a morra message deletes it from the list and the store. */
class MoraItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final MessageMoraActivity activity;

	MoraItemLongClickListener(MessageMoraActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof NotificationIQ)) {
			// Rows that are not messages return false, which leaves the press unconsumed.
			return false;
		}
		// The message is deleted from the store first and then from memory; remove(Object) drops
		// only the first equal entry.
		activity.moraStore.delete((NotificationIQ) item);
		activity.messages.remove(item);
		activity.adapter.notifyDataSetChanged();
		activity.shouldNotify = true;
		return true;
	}
}
