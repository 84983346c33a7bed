package com.netease.mobsecurity.sync;

/**
 * Stand-in for part of the Netease mobile-security (YiDun anti-spam) SDK, whose other classes stand in src/main/java; no Netease service is reachable here.
 * CryptoEngine stands for the SDK's native payload encoder; there is none, so both encoders answer
 * null (no payload, nothing is uploaded).
 */
public class CryptoEngine {

	public String encode(String[] fields) {
		return null;
	}

	public String encodeAlt(String[] fields) {
		return null;
	}
}
