/*
 * Background thread that fetches configuration from the server and parses it into the shared
 * configStore. It then copies the auth token and signature onto the client, and starts an upload
 * and the periodic timer if a sync is due.
 */
package com.netease.mobsecurity.sync;

import org.json.JSONObject;

public class InitThread extends Thread
{
	final SyncClient owner;
	
	public InitThread(SyncClient client) {
		owner = client;
	}
	
	public void run() {
		try {
			String url = String.format("", owner.endpoint);
			JSONObject response = null;
			response = ServerApi.get(url, 3);
			if (response != null) {
				// A 420 parse result gets one more request, and a null response also gets one
				// retry, so at most two requests are made.
				if (SyncClient.configStore.parseConfig(response) == 420) {
					new ServerApi();
					response = ServerApi.get(url, 3);
					if (response != null) {
						SyncClient.configStore.parseConfig(response);
					}
				}
			} else {
				response = ServerApi.get(url, 3);
				if (response != null) {
					SyncClient.configStore.parseConfig(response);
				}
			}
			// These are copied even when both requests failed, so they take whatever the store
			// already holds.
			owner.authToken = SyncClient.configStore.getAuthToken();
			owner.signature = SyncClient.configStore.getSignature();
			if (owner.shouldSync()) {
				owner.startSync();
				owner.scheduleTimer();
			}
		} catch(Exception e) {
		}
	}

}
