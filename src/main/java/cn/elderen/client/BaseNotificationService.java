package cn.elderen.client;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * A push service, shared by NotificationService (push) and live/NotificationServiceLive (live
 * rooms): on create it registers the copy's IQ provider and its receiver of the copy's
 * ACTION_SHOW_NOTIFICATION and opens the copy's connection (newXmpp(), which the copy keeps for
 * its static getXmpp()); on destroy it closes them again.
 */
public abstract class BaseNotificationService extends Service {

	private final String namespace;

	private final String actionShow;

	private final BroadcastReceiver notificationReceiver;

	private BaseXmppManager xmppManager;

	protected BaseNotificationService(String namespace, String actionShow, BroadcastReceiver notificationReceiver) {
		this.namespace = namespace;
		this.actionShow = actionShow;
		this.notificationReceiver = notificationReceiver;
	}

	protected abstract IQProvider newProvider();

	protected abstract BaseXmppManager newXmpp();

	/** the connection is closed: the copy forgets it */
	protected abstract void clearXmpp();

	@Override
	public void onCreate() {
		super.onCreate();
		ProviderManager.getInstance().addIQProvider(BaseNotificationIQ.ELEMENT_NAME, namespace, newProvider());
		registerReceiver(notificationReceiver, new IntentFilter(actionShow));
		xmppManager = newXmpp();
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
			clearXmpp();
		}
		super.onDestroy();
	}
}
