package com.tencent.t;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ SDK's Tencent Weibo poster (com.tencent.t.Weibo). No Tencent Weibo service
 * is reachable: posts answer onError on the main thread (code -6, "QQ is not installed").
 */
public class Weibo {

	private final QQToken token;

	public Weibo(Context context, QQToken token) {
		this.token = token;
	}

	public void sendText(String content, IUiListener listener) {
		fail(listener);
	}

	public void sendPicText(String content, String picturePath, IUiListener listener) {
		fail(listener);
	}

	private static void fail(final IUiListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onError(new UiError(-6, "QQ is not installed", null));
				}
			});
		}
	}
}
