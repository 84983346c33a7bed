/*
 * Opens SignAwardActivity on each broadcast, copying the "loginAward" and "checkInfo" extras into
 * the new intent.
 */
package os.xiehou360.im.mei.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import os.xiehou360.im.mei.activity.SignAwardActivity;

public class SignInBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent itIntent = new Intent(context,SignAwardActivity.class);
		// Required to start an activity from a non-Activity Context such as a receiver's.
		itIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Bundle.get returns Object, so the cast selects the Serializable overload of putExtra.
		itIntent.putExtra("loginAward",(Serializable) intent.getExtras().get("loginAward"));
		itIntent.putExtra("checkInfo", intent.getSerializableExtra("checkInfo"));
		context.startActivity(itIntent);
	}

}
