package com.netease.mobsecurity.sync;

/**
 * Stand-in for part of the Netease mobile-security (YiDun anti-spam) SDK, whose other classes stand in src/main/java; no Netease service is reachable here.
 * watchman.getToken gives the anti-spam token that the app sends with a registration; here it is a
 * fixed stand-in token.
 */
public final class watchman {

	public static final String TOKEN = "watchman-stand-in-token";

	private watchman() {
	}

	public static String getToken(String businessId) {
		return TOKEN;
	}
}
