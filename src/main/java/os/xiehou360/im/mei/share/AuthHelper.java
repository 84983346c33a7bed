/*
 * Wraps Tencentqq. login starts QQ sign-in and reports the outcome to the listener Activity, and
 * both share methods pass their arguments through to onClickAddShare.
 */
package os.xiehou360.im.mei.share;

import android.app.Activity;

import com.tencent.tauth.Tencent;

import os.android.moauth.IonResult;

/**
 * QQ 登录与分享到 QQ 空间（Tencentqq）：login 的结果（25）交给 listener（一个 IonResult 的 Activity）。
 */
public class AuthHelper {
	private final Tencentqq tencentqq;

	public AuthHelper(Activity activity, Activity listener) {
		// listener must implement IonResult, otherwise the cast throws here.
		tencentqq = new Tencentqq(activity, (IonResult) listener);
	}

	public void login() {
		tencentqq.start();
	}

	/** QQ SDK 的会话（登录页的 onActivityResult 要交给它） */
	public Tencent getAuthClient() {
		return tencentqq.getmTencent();
	}

	public void share(String token, String expiresIn, String openId, String title, String content, String image,
			String summary, ShareListener listener, String url) {
		tencentqq.onClickAddShare(token, expiresIn, openId, title, content, image, summary, listener, url);
	}

	public void shareToQzone(String token, String expiresIn, String openId, String title, String content,
			String image, String summary, ShareListener listener, String url) {
		// Calls share with identical arguments.
		share(token, expiresIn, openId, title, content, image, summary, listener, url);
	}
}
