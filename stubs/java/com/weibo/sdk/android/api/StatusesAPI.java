package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * Stand-in for the Sina Weibo SDK's StatusesAPI (posting). No Sina Weibo service is reachable:
 * every post answers onIOException on the main thread.
 */
public class StatusesAPI {

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		fail(listener);
	}

	public void uploadUrlText(String status, String imageUrl, String lat, String lon, RequestListener listener) {
		fail(listener);
	}

	private static void fail(final RequestListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onIOException(new IOException("no Sina Weibo service"));
				}
			});
		}
	}
}
