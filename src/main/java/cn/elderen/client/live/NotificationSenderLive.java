/*
 * Broadcast receiver that passes each intent it receives, unfiltered, to the listener given at
 * construction.
 */
package cn.elderen.client.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationSenderLive extends BroadcastReceiver{
	
	private NotificationSenderListener listener;
	
	
	
	
	public NotificationSenderLive(NotificationSenderListener listener){
		this.listener=listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null listener fails here with NullPointerException on the first broadcast.
		listener.receiveNotificationSenderResult(intent);
	}

	
}
