package cn.elderen.client.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.jivesoftware.smack.provider.IQProvider;

import cn.elderen.client.BaseNotificationService;
import cn.elderen.client.BaseXmppManager;
import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 直播推送服务: holds the live connection (getXmpp()) while it runs;
 * XiehouApplication.serviceManager_live starts and stops it. Received IQs go to NotifierLive; a
 * stop that ServiceManagerLive did not ask for starts it again.
 */
public class NotificationServiceLive extends BaseNotificationService {

	private static XmppManagerLive xmppManager;

	/** set by ServiceManagerLive.stopService(): a stop that was asked for */
	public static boolean my_stop = false;

	public NotificationServiceLive() {
		super(NotificationIQLive.NAMESPACE, ConstantsLive.ACTION_SHOW_NOTIFICATION, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				NotificationIQLive notificationIQ = (NotificationIQLive) intent.getSerializableExtra("notificationEntity");
				if (notificationIQ != null) {
					new NotifierLive(context).notify(notificationIQ);
				}
			}
		});
	}

	public static XmppManagerLive getXmpp() {
		return xmppManager;
	}

	public static Intent getIntent() {
		return new Intent(XiehouApplication.getInstance(), NotificationServiceLive.class);
	}

	@Override
	protected IQProvider newProvider() {
		return new NotificationIQProviderLive(this);
	}

	@Override
	protected BaseXmppManager newXmpp() {
		xmppManager = new XmppManagerLive(this);
		return xmppManager;
	}

	@Override
	protected void clearXmpp() {
		xmppManager = null;
	}

	@Override
	public void onCreate() {
		my_stop = false;
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// a stop nobody asked for: start again
		if (!my_stop) {
			getApplicationContext().startService(getIntent());
		}
	}
}
