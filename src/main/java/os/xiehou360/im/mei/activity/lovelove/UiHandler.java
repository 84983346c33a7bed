/*
 * Handles the old publish screen's results on the handler's thread. It drops messages once the
 * screen is finishing and dismisses the loading dialog before any case.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 旧版发布页的结果：发布成功（52101，other_msg 为新题的 id）后按所选的去分享（朋友圈、微博、QQ 空间，一次一个），
 * 都没选就通知列表并关掉；失败（52102）提示。
 */
class UiHandler extends Handler {
	private final LoveLovePublishActivity activity;

	UiHandler(LoveLovePublishActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.isFinishing()) {
			return;
		}
		activity.dismissLoading();
		switch (msg.what) {
		case 52101:
			// The new id is stored before sharing starts, so the share calls can use it.
			activity.lovePublishId = msg.getData().getString("other_msg");
			activity.sendBroadcast(new Intent("com.xiehou.publish.lovelove.success"));
			activity.sendBroadcast(new Intent("need_reflush_love_love_info"));
			// Only the first chosen target is started here, checked in the order moments, weibo,
			// QQ zone.
			if (activity.toPyq) {
				activity.shareToWechat(activity.lovePublishId);
			} else if (activity.toWeibo) {
				activity.ensureWeiboLogin();
			} else if (activity.toQqzone) {
				activity.shareToQq(activity.lovePublishId);
			} else {
				activity.showMessage("发布成功");
				activity.finish();
			}
			break;
		case 52102:
			// On failure the screen stays open, so the user can try again.
			activity.showMessage((String) msg.obj);
			break;
		}
	}
}
