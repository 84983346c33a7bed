/*
 * Chooses the action by the held activity's concrete class: the detail screen gets submitShare,
 * the all-info screen gets reportShare, and any other activity ignores the broadcast. Holding a
 * plain Activity lets one receiver serve both screens.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 微信分享完成（com.xiehou.share.wechat_finish）：上报分享（领分享奖励） */
class ShareResultReceiver extends BroadcastReceiver {
	private final Activity activity;

	ShareResultReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity instanceof LoveLoveDetailActivity) {
			((LoveLoveDetailActivity) activity).submitShare();
		} else if (activity instanceof LoveLoveAllInfoActivity) {
			((LoveLoveAllInfoActivity) activity).reportShare();
		}
	}
}
