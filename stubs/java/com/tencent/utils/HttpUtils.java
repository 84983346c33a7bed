package com.tencent.utils;

/**
 * Stand-in for the QQ SDK's HttpUtils: only its two exception types, which IRequestListener names.
 */
public final class HttpUtils {

	private HttpUtils() {
	}

	public static class HttpStatusException extends Exception {
		public HttpStatusException(String message) {
			super(message);
		}
	}

	public static class NetworkUnavailableException extends Exception {
		public NetworkUnavailableException(String message) {
			super(message);
		}
	}
}
