package com.netease.mobsecurity.sync;

import org.json.JSONObject;

/**
 * Stand-in for part of the Netease mobile-security (YiDun anti-spam) SDK, whose other classes stand in src/main/java; no Netease service is reachable here.
 * ServerApi: requests to the Netease service; each answers null (no answer).
 */
public class ServerApi {

	public static JSONObject post(String token, String body, int timeoutSeconds) {
		return null;
	}

	public static JSONObject get(String url, int timeoutSeconds) {
		return null;
	}
}
