package com.weibo.sdk.android;

import android.text.TextUtils;

/**
 * Stand-in for the Sina Weibo SDK's Oauth2AccessToken: a token and its expiry time (ms since the
 * epoch). Valid while it is not empty and the expiry time is set and not passed. The two-string
 * constructor takes expires_in in seconds from now, as the sign-in answer gives it.
 */
public class Oauth2AccessToken {

	private String token = "";
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		if (expiresIn != null && !expiresIn.equals("") && !expiresIn.equals("0")) {
			try {
				expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
			} catch (NumberFormatException e) {
				expiresTime = 0;
			}
		}
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
	}
}
