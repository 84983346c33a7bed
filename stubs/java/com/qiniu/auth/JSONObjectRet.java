package com.qiniu.auth;

import org.json.JSONObject;

/**
 * Replacement for the old Qiniu Android SDK's JSONObjectRet (com.qiniu.auth, not served by Maven
 * Central): the callbacks of an upload (IO.putFile), called on the main thread.
 */
public abstract class JSONObjectRet {

	/** The upload host's JSON answer, e.g. {"key":...,"hash":...}. */
	public abstract void onSuccess(JSONObject obj);

	public abstract void onFailure(Exception ex);

	/** current of total bytes of the request sent. */
	public void onProcess(long current, long total) {
	}
}
