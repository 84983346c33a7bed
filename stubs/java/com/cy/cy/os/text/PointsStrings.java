package com.cy.cy.os.text;

/**
 * Stand-in for the offer-wall SDK's PointsStrings (the SDK is not here): stand-in action prefixes,
 * extra key and log texts, none of them the SDK's own.
 */
public final class PointsStrings {

	private PointsStrings() {
	}

	public static String getPointsActionPrefix() {
		return "com.cy.cy.os.points.";
	}

	public static String getTaskActionPrefix() {
		return "com.cy.cy.os.task.";
	}

	public static String getPayloadExtraKey() {
		return "payload";
	}

	public static String getMissingIdLog() {
		return "no device id";
	}

	public static String getMissingActionLog() {
		return "no action";
	}

	public static String getMissingPayloadLog() {
		return "no payload";
	}

	public static String getWrongPayloadTypeLog() {
		return "payload is not a %s";
	}

	public static String getPayloadSkippedLog() {
		return "payload already consumed";
	}

	public static String getPayloadDeliveredLog() {
		return "payload delivered";
	}

	public static String getPointsActionMismatchLog() {
		return "points action is not this device's (%s)";
	}

	public static String getTaskActionMismatchLog() {
		return "task action is not this device's (%s)";
	}
}
