package com.tencent.weibo.oauthv1;

import java.io.Serializable;

/**
 * Stand-in for the Tencent Weibo SDK's OAuthV1: the OAuth 1 state of a sign-in (consumer key and
 * secret, callback, token).
 */
public class OAuthV1 implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String oauthCallback;
	private String oauthConsumerKey;
	private String oauthConsumerSecret;
	private String oauthToken;

	public OAuthV1(String oauthCallback) {
		this.oauthCallback = oauthCallback;
	}

	public void setOauthConsumerKey(String key) {
		oauthConsumerKey = key;
	}

	public void setOauthConsumerSecret(String secret) {
		oauthConsumerSecret = secret;
	}

	public String getOauthToken() {
		return oauthToken;
	}
}
