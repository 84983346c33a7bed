package cn.elderen.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * This class is to manage the notification service (XiehouApplication.serviceManager).
 */
public final class ServiceManager {

	private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);

	private SharedPreferences sharedPrefs;

	private Context context;

	/**
	 * The server address stays as stored (HeartBeatThread moves XMPP_PORT along
	 * XiehouApplication.portlList); the defaults are written only when none is stored; Notifier's icon each time.
	 */
	public ServiceManager(Context context) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		if (!sharedPrefs.contains(Constants.XMPP_HOST)) {
			editor.putString(Constants.XMPP_HOST, Constants.DEFAULT_HOST);
		}
		if (!sharedPrefs.contains(Constants.XMPP_PORT)) {
			editor.putInt(Constants.XMPP_PORT, Constants.DEFAULT_PORT);
		}
		editor.putInt(Constants.NOTIFICATION_ICON, os.xiehou360.im.mei.R.drawable.ic_notification); // Notifier's icon
		editor.commit();
		Log.i(LOGTAG, "xmppHost=" + sharedPrefs.getString(Constants.XMPP_HOST, "") + " xmppPort="
				+ sharedPrefs.getInt(Constants.XMPP_PORT, 0));
	}

	/**
	 * Starts the notification service (on a new thread, as ServiceManagerLive does).
	 */
	public void startService() {
		Thread serviceThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					context.startService(new Intent(context, NotificationService.class));
				} catch (Exception e) {
					Log.e(LOGTAG, e.toString());
				}
			}
		});
		serviceThread.start();
	}

	/**
	 * Stops the notification service.
	 */
	public void stopService() {
		try {
			context.stopService(new Intent(context, NotificationService.class));
		} catch (Exception e) {
			Log.e(LOGTAG, e.toString());
		}
	}
}
