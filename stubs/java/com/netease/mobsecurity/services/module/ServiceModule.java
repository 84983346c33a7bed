package com.netease.mobsecurity.services.module;

import android.content.Context;

import com.netease.mobsecurity.services.Module;

/**
 * Stand-in for part of the Netease mobile-security (YiDun anti-spam) SDK, whose other classes stand in src/main/java; no Netease service is reachable here.
 * ServiceModule: the (here empty) service part.
 */
public class ServiceModule implements Module {

	private final Context context;

	public ServiceModule(Context context) {
		this.context = context;
	}
}
