package com.tencent.appwallsdk;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the Tencent app wall SDK (an ads wall of recommended apps; no service here): the
 * wall is never shown, the calls only keep their settings.
 */
public final class QQAppWallSDK {

	private static Activity activity;
	private static View triggerView;
	private static boolean autoInstall;

	private QQAppWallSDK() {
	}

	public static void init(int appId, Activity host) {
		activity = host;
	}

	public static void setTriggerView(View view) {
		triggerView = view;
	}

	public static void setAutoInstall(boolean auto) {
		autoInstall = auto;
	}

	public static void destory() {
		activity = null;
		triggerView = null;
	}
}
