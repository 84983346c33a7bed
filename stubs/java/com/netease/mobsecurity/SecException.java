package com.netease.mobsecurity;

/**
 * Stand-in for part of the Netease mobile-security (YiDun anti-spam) SDK, whose other classes stand in src/main/java; no Netease service is reachable here.
 * SecException: an SDK error with its code.
 */
public class SecException extends Exception {

	private final int code;

	public SecException(int code) {
		super("security SDK error " + code);
		this.code = code;
	}
}
