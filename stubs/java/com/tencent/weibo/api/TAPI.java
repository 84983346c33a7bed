package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

import java.io.IOException;

/**
 * Stand-in for the Tencent Weibo SDK's TAPI (posting). No Tencent Weibo service is reachable: add
 * and addPic throw IOException.
 */
public class TAPI {

	private final String oauthVersion;

	public TAPI(String oauthVersion) {
		this.oauthVersion = oauthVersion;
	}

	public String add(OAuthV1 oAuth, String format, String content, String clientip) throws Exception {
		throw new IOException("no Tencent Weibo service");
	}

	public String addPic(OAuthV1 oAuth, String format, String content, String clientip, String picpath)
			throws Exception {
		throw new IOException("no Tencent Weibo service");
	}

	public void shutdownConnection() {
	}
}
