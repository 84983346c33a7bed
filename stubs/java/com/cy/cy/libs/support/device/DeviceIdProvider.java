package com.cy.cy.libs.support.device;

import android.content.Context;

/**
 * Stand-in for the offer-wall SDK's DeviceIdProvider (no offer wall here): no device is registered
 * with it, so there is no id (null) and no points or task broadcast is addressed to this app.
 */
public final class DeviceIdProvider {

	private DeviceIdProvider() {
	}

	public static String getDeviceId(Context context) {
		return null;
	}
}
