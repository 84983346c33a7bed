/*
 * Background upload that builds the encoded payload and posts it with the auth token and a
 * 3-second timeout. A 200 parse result marks the client configured and advances the stored sync
 * time. A 420 result or a null response gets one more attempt with a freshly built payload, and
 * all exceptions are swallowed.
 */
package com.netease.mobsecurity.sync;

import org.json.JSONObject;

public class UploadThread extends Thread
{
	final SyncClient owner;
	
	public UploadThread(SyncClient client) {
		owner = client;
	}
	
	public void run() {
		try {
			long startTime = System.currentTimeMillis();
			String payload = owner.buildPayload();
			long endTime = System.currentTimeMillis();
			if (payload != null) {
				// Falls back to a stored value when no auth token has been set on the client.
				if (owner.authToken.isEmpty()) {
					owner.authToken = SyncClient.configStore.getString("", "");
				}
				JSONObject response = null;
				new ServerApi();
				response = ServerApi.post(owner.authToken, payload, 3);
				if (response != null) {
					int code = SyncClient.configStore.parseResponse(response);
					if (code == 200) {
						SyncClient.configured = true;
						owner.updateTimestamp();
					} else if (code == 420) {
						// Rebuilding gives the retry a new sequence number and random id.
						String header = owner.buildPayload();
						new ServerApi();
						response = ServerApi.post(owner.authToken, header, 3);
						if (response != null && SyncClient.configStore.parseResponse(response) == 200) {
							SyncClient.configured = true;
							owner.updateTimestamp();
						}
					}
				} else {
					String header = owner.buildPayload();
					// Only this retry path checks for null; the first post above sends the payload
					// once its null check has passed.
					if (header != null) {
						new ServerApi();
						response = ServerApi.post(owner.authToken, header, 3);
						if (response != null
								&& SyncClient.configStore.parseResponse(response) == 200) {
							SyncClient.configured = true;
							// The timestamp moves forward only after a 200, so a failed upload
							// leaves shouldSync free to try again.
							owner.updateTimestamp();
						}
					}
				}
			}
		} catch(Exception e) {
		}
	}

}
