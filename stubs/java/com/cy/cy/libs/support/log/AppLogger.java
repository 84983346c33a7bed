package com.cy.cy.libs.support.log;

import android.util.Log;

/**
 * Stand-in for the offer-wall SDK's AppLogger (the SDK is not here): writes to the Android log.
 */
public final class AppLogger {

	private static final String TAG = "AppLogger";

	private AppLogger() {
	}

	public static void logDebug(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void logInfo(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void logWarning(String message) {
		Log.w(TAG, String.valueOf(message));
	}

	public static void logWarningFormat(String format, Object... args) {
		Log.w(TAG, format == null ? "null" : String.format(format, args));
	}

	public static void logThrowable(Throwable t) {
		Log.w(TAG, t);
	}
}
