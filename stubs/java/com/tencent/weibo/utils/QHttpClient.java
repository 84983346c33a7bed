package com.tencent.weibo.utils;

/**
 * Stand-in for the Tencent Weibo SDK's QHttpClient (its HTTP connection pool; nothing is opened
 * here).
 */
public class QHttpClient {

	public void shutdownConnection() {
	}
}
