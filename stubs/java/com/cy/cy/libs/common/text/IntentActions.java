package com.cy.cy.libs.common.text;

/**
 * Stand-in for the offer-wall SDK's IntentActions (the SDK is not here): an action is trimmed,
 * a missing or blank one gives null.
 */
public final class IntentActions {

	private IntentActions() {
	}

	public static String normalize(String action) {
		if (action == null || action.trim().length() == 0) {
			return null;
		}
		return action.trim();
	}
}
