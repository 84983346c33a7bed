package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Stand-in for the QQ SDK's Tencent (QQ sign-in, share to QQ and Qzone, open-API requests). QQ is
 * not installed and no QQ service is reachable: shares answer onError with a UiError (code -6, "QQ is
 * not installed"); sign-in completes with the open API's error answer, {"ret":-6,"msg":"QQ is not
 * installed"}, which holds no access_token; requests answer onIOException; answers come on the main
 * thread. login returns -1.
 */
public class Tencent {

	static final int NOT_INSTALLED = -6;
	static final String NOT_INSTALLED_MESSAGE = "QQ is not installed";

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final String appId;
	private String openId;
	private String accessToken;
	private String expiresIn;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	static void notInstalled(final IUiListener listener) {
		if (listener == null) {
			return;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(NOT_INSTALLED, NOT_INSTALLED_MESSAGE, null));
			}
		});
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(new org.json.JSONObject().put("ret", NOT_INSTALLED).put("msg", NOT_INSTALLED_MESSAGE));
				} catch (org.json.JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return -1;
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresIn = null;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod, final IRequestListener listener,
			Object state) {
		if (listener == null) {
			return;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onIOException(new IOException("no QQ service"));
			}
		});
	}

	/** Results of QQ's own screens; there are none here. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
