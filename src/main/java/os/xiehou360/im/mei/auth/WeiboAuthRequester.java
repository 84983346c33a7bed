/*
 * Sina Weibo authorization under the newer publish page's name; adds nothing to WeiboAuthTask.
 */
package os.xiehou360.im.mei.auth;

import android.app.Activity;

import os.xiehou360.im.mei.share.WeiboAuthTask;

/**
 * 新浪微博授权（同 share.WeiboAuthTask，新版发布页所用的名字）。
 */
public class WeiboAuthRequester extends WeiboAuthTask {

	public WeiboAuthRequester(Activity activity, Activity listener) {
		super(activity, listener);
	}
}
