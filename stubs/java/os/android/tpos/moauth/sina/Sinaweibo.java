package os.android.tpos.moauth.sina;

import android.app.Activity;

import os.android.moauth.IonResult;

/**
 * Stand-in for the app's Sina Weibo sign-in wrapper (the partner SDK is not served and no Sina Weibo client is
 * installed): start() reports at once, on the main thread, that no authorisation came back
 * (callbackActivity(null, null, 26)).
 */
public class Sinaweibo {

	private Activity activity;
	private IonResult result;

	public Sinaweibo(Activity activity, IonResult result) {
		this.activity = activity;
		this.result = result;
	}

	public void start() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				result.callbackActivity(null, null, 26);
			}
		});
	}
}
