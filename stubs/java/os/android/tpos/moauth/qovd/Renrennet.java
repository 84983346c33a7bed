package os.android.tpos.moauth.qovd;

import android.app.Activity;

import os.android.moauth.IonResult;

/**
 * Stand-in for the app's Renren sign-in wrapper (the partner SDK is not served and no Renren client is
 * installed): start() reports at once, on the main thread, that no authorisation came back
 * (callbackActivity(null, null, 27)).
 */
public class Renrennet {

	private Activity activity;
	private IonResult result;

	public Renrennet(Activity activity, IonResult result) {
		this.activity = activity;
		this.result = result;
	}

	public void start() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				result.callbackActivity(null, null, 27);
			}
		});
	}
}
