package com.netease.mobsecurity.services;

import android.content.Context;

import com.netease.mobsecurity.sync.CryptoEngine;

/**
 * Stand-in for part of the Netease mobile-security (YiDun anti-spam) SDK, whose other classes stand in src/main/java; no Netease service is reachable here.
 * EngineHolder gives the SDK's (here empty) crypto engine.
 */
public class EngineHolder {

	private static EngineHolder instance;

	private final CryptoEngine engine = new CryptoEngine();

	private EngineHolder() {
	}

	public static synchronized EngineHolder getInstance(Context context) {
		if (instance == null) {
			instance = new EngineHolder();
		}
		return instance;
	}

	public CryptoEngine getEngine() {
		return engine;
	}
}
