/*
 * Feeds share results into the share screen's handler: success sends the type as what, and an
 * error sends what 3 with the type in arg1 and the text in obj, which ShareHandler reads to go on
 * to the next step. Token renewal empties the saved "token" and then repeats the share for that
 * type.
 */
package os.xiehou360.im.mei.activity.lovelove;

import os.xiehou360.im.mei.share.ShareListener;

/** 分享页的一处分享（type 1 微博，2 QQ 空间）结束：经 handler 接着下一处；token 失效就重新授权 */
class ShareResultListener extends ShareListener {
	private final LoveLovewShareActivity activity;
	private final int type;

	ShareResultListener(LoveLovewShareActivity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void onResult() {
		activity.handler.sendEmptyMessage(type);
	}

	@Override
	public void error(String msg) {
		activity.handler.sendMessage(activity.handler.obtainMessage(3, type, 0, msg));
	}

	@Override
	public void reRequesttoken(int typeForCallback) {
		if (type == 1) {
			activity.accountPrefs.putString("token", "");
			activity.loadTokenAndShare();
		} else {
			activity.accountPrefs.putString("token", "");
			activity.shareToQq(activity.lid);
		}
	}
}
