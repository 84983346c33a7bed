/*
 * A thin wrapper around SinaWeiboUtil, with each call forwarded to it. shareToWeibo and
 * handleActivityResult are aliases of share and onActivityResult.
 */
package os.xiehou360.im.mei.share;

import android.content.Context;
import android.content.Intent;

/**
 * 分享到新浪微博（SinaWeiboUtil）：token 是否有效、发一条带链接的微博、授权页的结果。
 */
public class ShareHelper {
	protected final SinaWeiboUtil util;

	protected ShareHelper(Context context) {
		util = SinaWeiboUtil.getInstance(context);
	}

	public static ShareHelper getInstance(Context context) {
		// Builds a new helper on every call.
		return new ShareHelper(context);
	}

	public boolean isTokenValid(String token, String expiresIn) {
		try {
			return util.isOverdue(token, expiresIn);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public void share(String token, String expiresIn, String content, String url, ShareListener listener) {
		util.apiUpdate(token, expiresIn, content, url, listener);
	}

	public void shareToWeibo(String token, String expiresIn, String content, String url, ShareListener listener) {
		share(token, expiresIn, content, url, listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must receive the activity's result so a Weibo authorisation started elsewhere can
		// finish.
		util.authCallBack(requestCode, resultCode, data);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}
}
