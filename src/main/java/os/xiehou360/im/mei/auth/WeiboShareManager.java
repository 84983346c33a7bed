/*
 * Sharing to Sina Weibo under the newer name, with instances built only through getInstance.
 */
package os.xiehou360.im.mei.auth;

import android.content.Context;

import os.xiehou360.im.mei.share.ShareHelper;

/**
 * 分享到新浪微博（同 share.ShareHelper，新版发布页所用的名字）。
 */
public class WeiboShareManager extends ShareHelper {

	private WeiboShareManager(Context context) {
		super(context);
	}

	/**
	 * Each call builds a new instance instead of reusing one.
	 */
	public static WeiboShareManager getInstance(Context context) {
		return new WeiboShareManager(context);
	}

	/**
	 * Delegates to the inherited isTokenValid.
	 */
	public boolean isSessionValid(String token, String expiresIn) {
		return isTokenValid(token, expiresIn);
	}
}
