/*
 * Routes publish results for the new-mode publish screen. On success it stores the new id on the
 * activity and starts at most one share channel, checked in the order WeChat moments, Weibo,
 * Qzone.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.os.Handler;
import android.os.Message;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 新版发布页的结果：发布成功（52101，other_msg 为新题的 id）后按所选的去分享（朋友圈、微博、QQ 空间，一次一个），
 * 都没选就结束发布；分享已上报（5012）不再处理；失败（52102）提示。
 */
class MessageHandler extends Handler {
	private final LoveLovePublishNewModeActivity activity;

	MessageHandler(LoveLovePublishNewModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case 52101:
			// Only arg1 0 is treated as success; any other value leaves the screen unchanged.
			if (msg.arg1 == 0) {
				activity.shareId = msg.getData().getString("other_msg");
				if (activity.pyqSelected) {
					activity.shareToWeixin(activity.shareId);
				} else if (activity.weiboSelected) {
					activity.ensureWeiboAuth();
				} else if (activity.qzoneSelected) {
					activity.startQqAuth();
				} else {
					XiehouApplication.getInstance().showToast("发布成功");
					activity.finishPublish();
				}
			}
			break;
		// A failure casts obj straight to String, so senders must put the message text in obj.
		case 52102:
			activity.dismissLoading();
			XiehouApplication.getInstance().showToast((String) msg.obj);
			break;
		}
	}
}
