/*
 * Applies morra screen updates on the main thread. LOADED clears isLoading and replaces the
 * contents of the activity's messages with the loaded list. Code 100 writes a game's new state to
 * moraStore and to each matching message in memory. 100000 shows the error text.
 */
package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;

import cn.elderen.client.NotificationIQ;

import java.util.List;

import os.xiehou360.im.mei.app.XiehouApplication;

/** The morra screen's messages: LOADED the stored list, 100 a game's new state (messageId, arg1), 100000 a failure. */
class MoraHandler extends Handler {
	static final int LOADED = 1;
	private final MessageMoraActivity activity;

	MoraHandler(MessageMoraActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case LOADED:
			activity.isLoading = false;
			activity.messages.clear();
			activity.messages.addAll((List) msg.obj);
			activity.adapter.notifyDataSetChanged();
			activity.shouldNotify = true;
			break;
		case 100:
			// The id travels in the data bundle under "messageId" and the state in arg1. The state
			// is stored on the message as its decimal string, so arg1 3 becomes "3".
			String messageId = msg.getData().getString("messageId");
			activity.moraStore.updateState(messageId, msg.arg1);
			for (Object o : activity.messages) {
				NotificationIQ m = (NotificationIQ) o;
				// A null id matches no message in memory, though it has already been passed to
				// moraStore.updateState.
				if (messageId != null && messageId.equals(m.getId())) {
					m.setState(String.valueOf(msg.arg1));
				}
			}
			activity.adapter.notifyDataSetChanged();
			break;
		case 100000:
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
			break;
		default:
			break;
		}
	}
}
