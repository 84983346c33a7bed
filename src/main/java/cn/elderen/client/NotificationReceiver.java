package cn.elderen.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives every notification IQ that the push connection got (ACTION_SHOW_NOTIFICATION, extra
 * "notificationEntity") and passes it to Notifier.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Constants.ACTION_SHOW_NOTIFICATION.equals(intent.getAction())) {
			NotificationIQ notificationIQ = (NotificationIQ) intent.getSerializableExtra("notificationEntity");
			if (notificationIQ != null) {
				new Notifier(context).notify(notificationIQ);
			}
		}
	}
}
