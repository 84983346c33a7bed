package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo SDK's WeiboDialogError: an error of the sign-in page.
 */
public class WeiboDialogError extends Throwable {

	public WeiboDialogError(String message) {
		super(message);
	}
}
