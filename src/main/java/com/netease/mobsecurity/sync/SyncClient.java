/*
 * Singleton that keeps device credentials in sync with a server and hands callers an encrypted
 * token. getInstance must first receive a non-null context, because configStore is only created
 * there. initialize either starts an UploadThread and the SyncTask timer directly or first runs an
 * InitThread. fetchToken sets a timeout, runs a blocking upload when one is due, waits on a
 * verification step, and returns a JSON body encrypted with ConfigCipher. Most state is static and
 * shared with these threads through configStore and the configured and uploaded flags.
 */
package com.netease.mobsecurity.sync;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Base64;

import com.netease.mobsecurity.SecException;
import com.netease.mobsecurity.services.EngineHolder;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class SyncClient
{
	private static SyncClient instance;
	/**
	 * Reset to 0 whenever an instance is constructed; nextSequence hands out its current value
	 * before incrementing it.
	 */
	private static short sequence;
	String authToken = "";
	String signature = "";
	/**
	 * Replaced in initialize by pickInterval, giving 5 or 8; it is also the first value in the
	 * request body and the digest.
	 */
	private int interval = 5;
	String endpoint = "";
	/**
	 * Set on every fetchToken call; both the polling loop and the init task wait are sized from
	 * it.
	 */
	private int timeoutSeconds = 0;
	private Timer timer = null;
	TimerTask timerTask = new SyncTask(this);
	private String requestId = "";
	private boolean forceFlag;
	
	private static String deviceId = "";
	private static String appId = "";
	private static String token = "";
	private static String stableId = "";
	private static String cachedId = null;
	private static String sessionKey = "";
	private static String secretKey = "";
	private static boolean timerStarted = false;
	/**
	 * Set to true only after a 200 parse result; while it is false, buildRequestBody attaches the
	 * digest.
	 */
	private static volatile boolean uploaded = false;
	/**
	 * Set by UploadThread after a successful upload; awaitServerResponse polls it to stop waiting
	 * early.
	 */
	static volatile boolean configured = false;
	private static EngineHolder prefs = null;
	private static CryptoEngine engine = null;
	private static Context appContext = null;
	private static AbstractNetClient netClient = null;
	static ConfigStore configStore;
	
	private SyncClient(Context context) {
		sequence = 0;
		appContext = context;
		// With a null context, prefs, engine and configStore stay unset.
		if (appContext == null) return;
		if (prefs == null) prefs = EngineHolder.getInstance(appContext);
		if (prefs != null && engine == null) engine = prefs.getEngine();
		configStore = new ConfigStore(context);
		token = configStore.getDeviceToken();
	}
	
	/**
	 * Keeps timeouts within 1 to 10 seconds: 0 becomes 1 and 30 becomes 10.
	 */
	private int clampSeconds(int value) {
		if (value < 1) {
			return 1;
		}
		if (value > 10) {
			return 10;
		}
		return value;
	}
	
	public static AbstractNetClient getNetClient() {
		return netClient;
	}
	
	public static SyncClient getInstance(Context context) {
		if (instance == null) {
			synchronized (SyncClient.class) {
				if (instance == null) {
					instance = new SyncClient(context);
				}
			}
		}
		return instance;
	}
	
	private String encryptPayload(String sessionKey, String requestId) {
		boolean newId = false;
		// fetchToken always passes a non-null id, so this branch only runs for other callers.
		if (requestId == null) {
			newId = true;
			requestId = generateSessionId();
			if(requestId == null)
				requestId = getCachedId();
		}
		return buildRequestBody(sessionKey, requestId, newId);
	}
	
	private String digestToBase64(String timestamp, String requestId, String sessionKey) {
		// Hashes the three arguments concatenated in the order they were passed.
		byte[] digest = hashBytes((timestamp + requestId + sessionKey + "").getBytes());
		return encodeBase64(digest);
	}
	
	private String buildRequestBody(String sessionKey, String requestId, boolean newId) {
		try {
			JSONObject body = new JSONObject();
			body.put("", interval);
			body.put("", sessionKey);
			body.put("", requestId);
			// the digest is only attached for fresh ids or before a successful upload
			if (newId || !uploaded) {
				String digest = digestToBase64(interval + "", sessionKey, requestId);
				body.put("", digest);
			}
			// Any failure, including a ConfigCipher error, surfaces as an unchecked
			// RuntimeException.
			String plain = ConfigCipher.encrypt(body.toString());
			return plain;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	// Waits up to the timeout for a running sync, then runs the init task with the same timeout.
	private void awaitServerResponse(String requestId) {
		this.requestId = requestId;
		if (configStore.needsVerification(requestId)) {
			int retries = 0;
			// Polls every 100 ms for at most timeoutSeconds*10 rounds, so a 3-second timeout
			// allows 30 polls, or about 3 s.
			while (retries < timeoutSeconds * 10 && !configured) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				retries++;
			}
			InitTask initTask = new InitTask(this);
			FutureTask task = new FutureTask(initTask);
			new Thread(task).start();
			try {
				// A timeout or failure leaves uploaded unchanged; with the polling above, the
				// total wait can reach about twice timeoutSeconds.
				int httpCode = (Integer) task.get(timeoutSeconds, TimeUnit.SECONDS);
				if (httpCode == 200) {
					uploaded = true;
				}
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
			}

		}
	}
	
	public static int pickInterval(Context context) {
		// Large and extra-large screens give 8; smaller ones give 5.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE ? 8 : 5;
	}
	
	final void scheduleTimer() {
		if (timerStarted && timer != null) {
			// First run is after 3 minutes, then every 5 minutes; nothing happens unless
			// initialize created the timer.
			timer.schedule(timerTask, 180000L, 300000L);
		}
	}
	
	private void runInit() {
		new InitThread(this).start();
	}
	
	final void startSync() {
		new UploadThread(this).start();
	}
	
	/**
	 * Blocks the caller until the upload thread ends; interruption is swallowed.
	 */
	final void syncAndWait() {
		try {
			UploadThread upThread = new UploadThread(this);
			upThread.start();
			upThread.join();
		} catch (Exception e) {
		}
	}
	
	final boolean shouldSync() {
		long now = configStore.getCurrentTime();
		long diff = now - configStore.getSyncTime();
		boolean missingToken = configStore.getCredential().equals("");
		boolean missingKey = configStore.getSessionKey().equals("");
		long lastUpload = configStore.getLastUploadTime();
		// True when the clock is behind the sync time, within 300 units after it, or when the last
		// upload is later than it.
		boolean timeOffset = now < configStore.getSyncTime() || diff < 5*60L || lastUpload > configStore.getSyncTime();
		// Even when a sync is due, the store's enable flag has the final say.
		return (missingToken || missingKey || timeOffset) ? configStore.isSyncEnabled() : false;
	}
	
	private String fetchSessionKey() {
		sessionKey = configStore.getSessionKey();
		return sessionKey;
	}
	
	/**
	 * Each call takes a new sequence number and random id, so retries never resend an identical
	 * payload. Returns "" when no engine exists, and any encoding failure becomes SecException
	 * 699.
	 */
	final String buildPayload() throws SecException {
		String result = "";
		String timestamp = Long.toString(configStore.getTimestamp());
		short seq = nextSequence();
		String randomId = newRandomId();
		String key = fetchSessionKey();
		try {
			if (engine != null) {
				token = configStore.getDeviceToken();
				synchronized (SyncClient.class) {
					// The field order is fixed by what engine.encode expects; the class lock
					// serialises encoding across threads.
					return engine.encode(new String[]{deviceId, appId, requestId, secretKey, randomId, timestamp, Short.toString(seq), token, key, endpoint});
				}
			}
		} catch (Exception e) {
			throw new SecException(699);
		}
		return result;
	}
	
	/**
	 * Same inputs as buildPayload, passed in a different order to encodeAlt.
	 */
	private String buildAltPayload() throws SecException {
		String result = "";
		String secret = secretKey;
		String timestamp = Long.toString(configStore.getTimestamp());
		short seq = nextSequence();
		String randomId = newRandomId();
		String key = fetchSessionKey();
		try {
			if (engine != null) {
				token = configStore.getDeviceToken();
				synchronized (SyncClient.class) {
					return engine.encodeAlt(new String[]{deviceId, appId, requestId, token, Short.toString(seq), timestamp, randomId, secret, key, endpoint});
				}
			}
		} catch (Exception e) {
			throw new SecException(699);
		}
		return result;
	}
	
	private String getCachedId() {
		// Generated once, then reused for the life of the process.
		if (cachedId == null) {
			cachedId = generateSessionId();
		}
		return cachedId;
	}
	
	private String getOrCreateStableId() {
		if (stableId.equals("")) {
			// The 16 UUID bytes, then its first 8 bytes again, so 24 bytes encode to 32 Base64
			// characters.
			byte[] buf = new byte[24];
			byte[] uuidBytes = uuidToBytes(UUID.randomUUID());
			System.arraycopy(uuidBytes, 0, buf, 0, 16);
			System.arraycopy(uuidBytes, 0, buf, 16, 8);
			stableId = encodeBase64(buf);
		}
		return stableId;
	}
	
	private String newRandomId() {
		return UUID.randomUUID().toString().replace("", "");
	}
	
	final void updateTimestamp() {
		// Integer arithmetic: an interval of 600000 advances the sync time by 500, and intervals
		// below 1200 add nothing.
		long newTime = configStore.getSyncTime() + configStore.getSyncInterval() * 5L / 6000L;
		configStore.setSyncTime(newTime);
		// Copies the new sync time, so the last-upload clause of shouldSync stays false until the
		// sync time moves again.
		configStore.setLastUploadTime(configStore.getSyncTime());
	}
	
	private short nextSequence() {
		if (sequence >= 65535) {
			sequence = 0;
		}
		return sequence++;
	}
	
	/**
	 * Returns 200 on success and 0 otherwise, making at most two posts; a 420 result or a null
	 * response triggers the second post with a rebuilt payload.
	 */
	final int performSync() {
		int result = 0;
		try {
			result = 200;
			uploaded = false;
			String httpHeader = buildAltPayload();
			if (httpHeader == null) {
				return 0;
			}
			if (signature.isEmpty()) {
				signature = configStore.getString("", "");
			}

			JSONObject response = null;
			new ServerApi();
			response = ServerApi.post(signature, httpHeader, timeoutSeconds);

			if (response != null) {
				int code = configStore.parseResponse(response);
				if (code == 200) {
					uploaded = true;
				} else if (code == 420) {
					String header = buildAltPayload();
					new ServerApi();
					response = ServerApi.post(signature, header, timeoutSeconds);
					if (response != null && configStore.parseResponse(response) == 200) {
						uploaded = true;
					} else {
						result = 0;
					}
				} else {
					result = 0;
				}
			} else {
				String header = buildAltPayload();
				new ServerApi();
				response = ServerApi.post(signature, header, timeoutSeconds);
				if (response != null && configStore.parseResponse(response) == 200) {
					uploaded = true;
				} else {
					result = 0;
				}
			}
		} catch(Exception e) {
			result = 0;
		}
		return result;
	}
	
	// 9876 selects the timeout stored in the configuration instead of the given seconds
	public String fetchToken(String requestId, int timeout) {
		// With a stored value of 2500 ms this gives 2 seconds; with no stored value it gives 3.
		if (timeout == 9876) {
			if (configStore.getTimeoutMillis() > 0) {
				timeoutSeconds = configStore.getTimeoutMillis() / 1000;
			} else {
				timeoutSeconds = 3;
			}
		} else {
			timeoutSeconds = clampSeconds(timeout);
		}
		// A new secret on every call; it feeds the encoded payload and is also the id passed to
		// encryptPayload.
		secretKey = generateSessionId();
		if (shouldSync()) {
			syncAndWait();
		}
		sessionKey = fetchSessionKey();
		awaitServerResponse(requestId);
		// The id passed here is the non-null secret, so the digest is added only while uploaded is
		// false.
		String token = encryptPayload(sessionKey, secretKey);
		return token;
	}
	
	public void initialize(Context context, String endpointUrl, boolean force, AbstractNetClient netClient,	boolean enableTimer) {
		try {
			forceFlag = force;
			// Any exception in this setup is swallowed, leaving the fields set so far in place.
			interval = pickInterval(context);
			endpoint = endpointUrl;
			if (enableTimer) {
				timer = new Timer();
				timerStarted = enableTimer;
			}
			if (netClient != null) {
				this.netClient = netClient;
			}
			// Syncs directly only when the configuration expiry is later than the sync time;
			// otherwise InitThread fetches configuration first.
			if (configStore.getConfigExpiry() > configStore.getSyncTime()) {
				if (shouldSync()) {
					startSync();
					scheduleTimer();
				}
			} else {
				runInit();
			}
		} catch(Exception e) {
		}
	}
	
	public byte[] uuidToBytes(UUID uuid) {
		// Big-endian: the most significant 8 bytes come first, then the least significant.
		ByteBuffer buffer = ByteBuffer.wrap(new byte[16]);
		buffer.putLong(uuid.getMostSignificantBits());
		buffer.putLong(uuid.getLeastSignificantBits());
		return buffer.array();
	}
	
	
	public byte[] hashBytes(byte[] input) {
		// Stays empty if the digest cannot be created.
		byte[] result = new byte[0];
		try {
			MessageDigest md = MessageDigest.getInstance("");
			md.reset();
			md.update(input);
			result = md.digest();
		} catch (Exception e) {
		}
		return result;
	}
	
	public String encodeBase64(byte[] input) {
		// Flag 0 is the default mode, which can insert line breaks before the replaceAll runs.
		return Base64.encodeToString(input, 0).replaceAll("", "");
	}
	
	public void syncIfNeeded() {
		// Unlike initialize, this neither waits nor schedules the timer.
		if (shouldSync()) {
			startSync();
		}
	}
	
	public void reset() {
	}
	
	// 8 hash bytes of the salted UUID followed by the 16 UUID bytes
	public String generateSessionId() {
		// Returns "" on any failure, for example when the hash yields fewer than 8 bytes; 24 bytes
		// encode to 32 Base64 characters.
		String result = "";
		try {
			byte[] buf = new byte[24];
			byte[] uuidBytes = uuidToBytes(UUID.randomUUID());
			byte[] combined = new byte[uuidBytes.length + "".getBytes().length];
			System.arraycopy(uuidBytes, 0, combined, 0, uuidBytes.length);
			System.arraycopy("".getBytes(), 0, combined, uuidBytes.length, "".getBytes().length);
			System.arraycopy(hashBytes(combined), 0, buf, 0, 8);
			System.arraycopy(uuidBytes, 0, buf, 8, 16);
			result = encodeBase64(buf);
		} catch (Exception e) {

		}
		return result;
	}
	
	public void flush() {
		try {
			// Persistence errors are swallowed.
			configStore.persist();
		} catch(Exception e) {
		}
	}
	
	public String getPayload() {
		// Null when encoding fails; "" when there is no engine.
		String payload = null;
		try {
			payload = buildPayload();
		} catch(Exception e) {
		}
		return payload;
	}


}
