/*
 * Handles a share result for the publish screens by the held activity's class. Results, and errors
 * on the new publish screen, are posted to the UI thread. Token renewal goes straight to that
 * screen's weibo token or QQ login method, chosen by type.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.app.Activity;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.auth.AuthCallback;

/**
 * 发布后分享的结果（type 1 新浪微博，2 QQ 空间）：成功就上报分享并结束发布；token 失效就重新授权；失败或取消提示，
 * 新版发布页也结束发布。
 */
class TokenCallback extends AuthCallback {
	private final Activity activity;
	private final int type;

	TokenCallback(Activity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void onResult() {
		// Posted with runOnUiThread so the report and the finish run on the main thread whichever
		// thread calls onResult.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity instanceof LoveLovePublishNewModeActivity) {
					((LoveLovePublishNewModeActivity) activity).loadGuessShare();
					((LoveLovePublishNewModeActivity) activity).finishPublish();
				} else {
					// Any activity other than the new publish screen is simply closed.
					activity.finish();
				}
			}
		});
	}

	@Override
	public void error(String msg) {
		XiehouApplication.getInstance().showToast(msg);
		// The toast shows for every activity, but only the new publish screen ends publishing;
		// other screens stay open.
		if (activity instanceof LoveLovePublishNewModeActivity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((LoveLovePublishNewModeActivity) activity).finishPublish();
				}
			});
		}
	}

	@Override
	public void reRequesttoken(int typeForCallback) {
		if (activity instanceof LoveLovePublishNewModeActivity) {
			// Type 1 resets the weibo token, and any other type starts QQ authorisation again.
			if (type == 1) {
				((LoveLovePublishNewModeActivity) activity).resetToken();
			} else {
				((LoveLovePublishNewModeActivity) activity).startQqAuth();
			}
		} else if (activity instanceof LoveLovePublishActivity) {
			if (type == 1) {
				((LoveLovePublishActivity) activity).clearWeiboToken();
			} else {
				((LoveLovePublishActivity) activity).startQqLogin();
			}
		}
	}
}
