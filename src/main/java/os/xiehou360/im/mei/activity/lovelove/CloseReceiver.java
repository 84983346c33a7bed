/*
 * Finishes the activity it was built with whenever a broadcast it is registered for arrives; the
 * intent's contents are never read.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 发布了（close_img_edit_love_love）：关掉编辑图片的界面 */
class CloseReceiver extends BroadcastReceiver {
	private final Activity activity;

	CloseReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
