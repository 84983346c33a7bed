/*
 * Chooses the action by the held activity's concrete class; any other activity ignores the
 * broadcast.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 微信分享完成（com.xiehou.share.wechat_finish）：详情页上报分享（领分享奖励）；发布后的分享页接着分享到
 * 所选的下一处（微博、QQ 空间），都没有就关掉。
 */
class WechatShareReceiver extends BroadcastReceiver {
	private final Activity activity;

	WechatShareReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// For the share screen, message 0 tells ShareHandler that wechat finished, so it moves on
		// to weibo or QQ zone, or closes.
		if (activity instanceof LoveLoveDetailInfoNewModeActivity) {
			((LoveLoveDetailInfoNewModeActivity) activity).reportShare();
		} else if (activity instanceof LoveLovewShareActivity) {
			((LoveLovewShareActivity) activity).handler.sendEmptyMessage(0);
		}
	}
}
