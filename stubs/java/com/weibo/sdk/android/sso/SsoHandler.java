package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

/**
 * Stand-in for the Sina Weibo SDK's SsoHandler (sign-in through the Weibo app). Weibo is not
 * installed: authorize answers onWeiboException on the main thread.
 */
public class SsoHandler {

	private final Activity activity;
	private final Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	public void authorize(final WeiboAuthListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onWeiboException(new WeiboException("Sina Weibo is not installed"));
				}
			});
		}
	}

	/** Results of the Weibo app's sign-in screen; there are none here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
