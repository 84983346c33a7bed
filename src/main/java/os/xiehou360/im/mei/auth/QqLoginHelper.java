/*
 * QQ login and sharing under the name the newer publish page uses; all behavior comes from
 * AuthHelper.
 */
package os.xiehou360.im.mei.auth;

import android.app.Activity;

import com.tencent.tauth.Tencent;

import os.xiehou360.im.mei.share.AuthHelper;

/**
 * QQ 登录与分享（同 share.AuthHelper，新版发布页所用的名字）。
 */
public class QqLoginHelper extends AuthHelper {

	public QqLoginHelper(Activity activity, Activity listener) {
		super(activity, listener);
	}

	/**
	 * Only renames the inherited getAuthClient.
	 */
	public Tencent getTencent() {
		return getAuthClient();
	}
}
