/*
 * Closes the activity passed to the constructor whenever a broadcast this receiver is registered
 * for arrives, whatever the intent's action or extras.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到关闭编辑的广播时关掉裁剪页。
 */
public class CloseEditReceiver extends BroadcastReceiver {
	private Activity activity;

	public CloseEditReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
