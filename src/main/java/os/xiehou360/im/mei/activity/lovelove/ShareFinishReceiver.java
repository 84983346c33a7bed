/*
 * When the broadcast arrives, reports the share and then ends publishing on the held publish
 * screen, in that order, so loadGuessShare always runs before finishPublish.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 发布后的微信分享完成（com.xiehou.share.wechat_finish）：上报分享并结束发布 */
class ShareFinishReceiver extends BroadcastReceiver {
	private final LoveLovePublishNewModeActivity activity;

	ShareFinishReceiver(LoveLovePublishNewModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.loadGuessShare();
		activity.finishPublish();
	}
}
