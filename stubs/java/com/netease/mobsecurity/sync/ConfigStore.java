package com.netease.mobsecurity.sync;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Stand-in for part of the Netease mobile-security (YiDun anti-spam) SDK, whose other classes stand in src/main/java; no Netease service is reachable here.
 * ConfigStore: the SDK's settings and sync times, kept in the SharedPreferences file
 * "mobsecurity". With no service, syncing is off and answers are not accepted (code 0).
 */
public class ConfigStore {

	private final SharedPreferences prefs;

	public ConfigStore(Context context) {
		prefs = context.getSharedPreferences("mobsecurity", Context.MODE_PRIVATE);
	}

	public int parseResponse(JSONObject response) {
		return 0;
	}

	public int parseConfig(JSONObject response) {
		return 0;
	}

	public boolean isSyncEnabled() {
		return false;
	}

	public boolean needsVerification(String requestId) {
		return false;
	}

	public long getCurrentTime() {
		return System.currentTimeMillis() / 1000L;
	}

	public long getTimestamp() {
		return System.currentTimeMillis();
	}

	public long getSyncTime() {
		return prefs.getLong("syncTime", 0L);
	}

	public void setSyncTime(long time) {
		prefs.edit().putLong("syncTime", time).apply();
	}

	public long getLastUploadTime() {
		return prefs.getLong("lastUploadTime", 0L);
	}

	public void setLastUploadTime(long time) {
		prefs.edit().putLong("lastUploadTime", time).apply();
	}

	public long getSyncInterval() {
		return prefs.getLong("syncInterval", 300000L);
	}

	public long getConfigExpiry() {
		return prefs.getLong("configExpiry", 0L);
	}

	public int getTimeoutMillis() {
		return prefs.getInt("timeoutMillis", 3000);
	}

	public String getDeviceToken() {
		return prefs.getString("deviceToken", "");
	}

	public String getCredential() {
		return prefs.getString("credential", "");
	}

	public String getSessionKey() {
		return prefs.getString("sessionKey", "");
	}

	public String getAuthToken() {
		return prefs.getString("authToken", "");
	}

	public String getSignature() {
		return prefs.getString("signature", "");
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void persist() {
		prefs.edit().apply();
	}
}
