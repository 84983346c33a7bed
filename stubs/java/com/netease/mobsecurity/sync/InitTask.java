package com.netease.mobsecurity.sync;

import java.util.concurrent.Callable;

/**
 * Stand-in for part of the Netease mobile-security (YiDun anti-spam) SDK, whose other classes stand in src/main/java; no Netease service is reachable here.
 * InitTask: the verification request of SyncClient; with no service it answers HTTP code 0.
 */
public class InitTask implements Callable<Integer> {

	private final SyncClient client;

	public InitTask(SyncClient client) {
		this.client = client;
	}

	@Override
	public Integer call() {
		return 0;
	}
}
