package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

import java.io.IOException;

/**
 * Stand-in for the Tencent Weibo SDK's UserAPI. No Tencent Weibo service is reachable: info
 * throws IOException.
 */
public class UserAPI {

	private final String oauthVersion;

	public UserAPI(String oauthVersion) {
		this.oauthVersion = oauthVersion;
	}

	public String info(OAuthV1 oAuth, String format) throws Exception {
		throw new IOException("no Tencent Weibo service");
	}
}
