package com.tencent.connect.auth;

/**
 * Stand-in for the QQ SDK's QQToken: the app id and the signed-in user's token (none here).
 */
public class QQToken {

	private final String appId;

	QQToken(String appId) {
		this.appId = appId;
	}
}
