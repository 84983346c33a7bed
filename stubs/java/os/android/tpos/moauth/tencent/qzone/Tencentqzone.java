package os.android.tpos.moauth.tencent.qzone;

import android.app.Activity;

import os.android.moauth.IonResult;

/**
 * Stand-in for the app's QQ-zone sign-in wrapper (the partner SDK is not served and no QQ client is
 * installed): onStart() reports at once, on the main thread, that no authorisation came back
 * (callbackActivity(null, null, 25)); it registers no receivers, so unregisterIntentReceivers()
 * has nothing to undo.
 */
public class Tencentqzone {

	private Activity activity;
	private IonResult result;

	public Tencentqzone(Activity activity, IonResult result) {
		this.activity = activity;
		this.result = result;
	}

	public void onStart() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				result.callbackActivity(null, null, 25);
			}
		});
	}

	public void unregisterIntentReceivers() {
	}
}
