package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

/**
 * Stand-in for the Sina Weibo SDK's SsoHandler (sign-in through the Weibo app). Weibo is not
 * installed: authorize completes on the main thread with the sign-in's error answer (error,
 * error_code, error_description; no access_token), as the QQ stand-in's sign-in does.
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
					Bundle values = new Bundle();
					values.putString("error", "not_installed");
					values.putString("error_code", "-6");
					values.putString("error_description", "Sina Weibo is not installed");
					listener.onComplete(values);
				}
			});
		}
	}

	/** Results of the Weibo app's sign-in screen; there are none here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
