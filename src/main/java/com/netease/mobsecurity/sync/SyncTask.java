/*
 * Timer callback that runs a blocking upload on each tick when the client reports a sync is due,
 * printing any exception.
 */
package com.netease.mobsecurity.sync;

import java.util.TimerTask;

class SyncTask extends TimerTask
{
	final SyncClient owner;
	
	SyncTask(SyncClient client) {
		owner = client;
	}
	
	public void run() {
		try {
			if (owner.shouldSync()) {
				owner.syncAndWait();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
