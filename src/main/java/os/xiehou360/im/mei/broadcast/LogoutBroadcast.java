/*
 * Opens LoginForbidDialogActivity each time this receiver gets a broadcast, copying its "type"
 * extra across.
 */
package os.xiehou360.im.mei.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import os.xiehou360.im.mei.activity.LoginForbidDialogActivity;

public class LogoutBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent itIntent = new Intent(context,LoginForbidDialogActivity.class);
		// getStringExtra gives null when the sender set no "type" extra.
		itIntent.putExtra("type", intent.getStringExtra("type"));
		// Required to start an activity from a receiver's Context, which is not an Activity.
		itIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(itIntent);
	}

}
