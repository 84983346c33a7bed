package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo SDK's Weibo (the app key and redirect URL of sign-in).
 */
public class Weibo {

	private static Weibo instance;

	private final String appKey;
	private final String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		instance = new Weibo(appKey, redirectUrl);
		return instance;
	}
}
