package com.unicom.dcLoader;

import android.app.Activity;

/**
 * Stand-in for the China Unicom payment SDK's Utils (com.unicom.dcLoader). The code only tells it
 * of its screen's pause and resume; no payment is made through it.
 */
public class Utils {

	private static final Utils INSTANCE = new Utils();

	public static Utils getInstances() {
		return INSTANCE;
	}

	public void onPause(Activity activity) {
	}

	public void onResume(Activity activity) {
	}
}
