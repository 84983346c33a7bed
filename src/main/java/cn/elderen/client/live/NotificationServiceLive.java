package cn.elderen.client.live;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.jivesoftware.smack.provider.ProviderManager;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 直播推送服务: holds the live connection (getXmpp()) while it runs;
 * XiehouApplication.serviceManager_live starts and stops it.
 */
public class NotificationServiceLive extends Service {

	private static XmppManagerLive xmppManager;

	/** set by ServiceManagerLive.stopService(): a stop that was asked for */
	public static boolean my_stop = false;

	private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NotificationIQLive notificationIQ = (NotificationIQLive) intent.getSerializableExtra("notificationEntity");
			if (notificationIQ != null) {
				new NotifierLive(context).notify(notificationIQ);
			}
		}
	};

	public static XmppManagerLive getXmpp() {
		return xmppManager;
	}

	public static Intent getIntent() {
		return new Intent(XiehouApplication.getInstance(), NotificationServiceLive.class);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		my_stop = false;
		ProviderManager.getInstance().addIQProvider(NotificationIQLive.ELEMENT_NAME, NotificationIQLive.NAMESPACE,
				new NotificationIQProviderLive(this));
		registerReceiver(notificationReceiver, new IntentFilter(ConstantsLive.ACTION_SHOW_NOTIFICATION));
		xmppManager = new XmppManagerLive(this);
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
		// a stop nobody asked for: start again
		if (!my_stop) {
			getApplicationContext().startService(getIntent());
		}
	}
}
