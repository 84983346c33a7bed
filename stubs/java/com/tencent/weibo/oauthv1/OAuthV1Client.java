package com.tencent.weibo.oauthv1;

import com.tencent.weibo.utils.QHttpClient;

import java.io.IOException;

/**
 * Stand-in for the Tencent Weibo SDK's OAuthV1Client. No Tencent Weibo service is reachable:
 * requestToken and accessToken throw IOException.
 */
public final class OAuthV1Client {

	private static QHttpClient client = new QHttpClient();

	private OAuthV1Client() {
	}

	public static QHttpClient getQHttpClient() {
		return client;
	}

	public static void setQHttpClient(QHttpClient httpClient) {
		client = httpClient;
	}

	public static OAuthV1 requestToken(OAuthV1 oAuth) throws Exception {
		throw new IOException("no Tencent Weibo service");
	}

	public static OAuthV1 accessToken(OAuthV1 oAuth) throws Exception {
		throw new IOException("no Tencent Weibo service");
	}
}
