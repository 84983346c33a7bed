package com.netease.mobsecurity.factory;

import android.content.Context;

import com.netease.mobsecurity.SecException;

/**
 * Stand-in for part of the Netease mobile-security (YiDun anti-spam) SDK, whose other classes stand in src/main/java; no Netease service is reachable here.
 * InvokerFactory runs the SDK's native input checks; there are none here, so invoke answers "".
 */
public class InvokerFactory {

	private final Context context;

	public InvokerFactory(Context context) {
		this.context = context;
	}

	public String invoke(String[] params, String name, int type, int count) throws SecException {
		return "";
	}
}
