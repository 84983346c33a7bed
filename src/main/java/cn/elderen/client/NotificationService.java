package cn.elderen.client;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 推送服务: holds the push connection (getXmpp()) while it runs. XiehouApplication.serviceManager
 * starts and stops it; HeartBeatThread restarts it when the connection is gone.
 */
public class NotificationService extends Service {

	private static XmppManager xmppManager;

	private NotificationReceiver notificationReceiver = new NotificationReceiver();

	/**
	 * The running service's connection, or null while the service is stopped.
	 */
	public static XmppManager getXmpp() {
		return xmppManager;
	}

	/** 同 getXmpp()（附近广播页用这个名字） */
	public static XmppManager f() {
		return xmppManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ProviderManager.getInstance().addIQProvider(NotificationIQ.ELEMENT_NAME, NotificationIQ.NAMESPACE,
				new NotificationIQProvider(this));
		registerReceiver(notificationReceiver, new IntentFilter(Constants.ACTION_SHOW_NOTIFICATION));
		xmppManager = new XmppManager(this);
		xmppManager.regist();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(notificationReceiver);
		if (xmppManager != null) {
			xmppManager.disconnect();
			xmppManager = null;
		}
		super.onDestroy();
	}
}
