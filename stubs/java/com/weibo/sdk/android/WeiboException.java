package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo SDK's WeiboException: a failed Weibo request.
 */
public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
