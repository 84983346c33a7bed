package com.netease.mobsecurity.sync;

import android.content.Context;

import com.netease.mobsecurity.services.Module;

/**
 * Stand-in for part of the Netease mobile-security (YiDun anti-spam) SDK, whose other classes stand in src/main/java; no Netease service is reachable here.
 * SyncModule: the (here empty) sync part.
 */
public class SyncModule implements Module {

	private final Context context;

	public SyncModule(Context context) {
		this.context = context;
	}
}
