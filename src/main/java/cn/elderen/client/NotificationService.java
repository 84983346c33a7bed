package cn.elderen.client;

import org.jivesoftware.smack.provider.IQProvider;

/**
 * 推送服务: holds the push connection (getXmpp()) while it runs. XiehouApplication.serviceManager
 * starts and stops it; HeartBeatThread restarts it when the connection is gone. Received IQs go
 * to NotificationReceiver.
 */
public class NotificationService extends BaseNotificationService {

	private static XmppManager xmppManager;

	public NotificationService() {
		super(NotificationIQ.NAMESPACE, Constants.ACTION_SHOW_NOTIFICATION, new NotificationReceiver());
	}

	/**
	 * The running service's connection, or null while the service is stopped.
	 */
	public static XmppManager getXmpp() {
		return xmppManager;
	}

	@Override
	protected IQProvider newProvider() {
		return new NotificationIQProvider(this);
	}

	@Override
	protected BaseXmppManager newXmpp() {
		xmppManager = new XmppManager(this);
		return xmppManager;
	}

	@Override
	protected void clearXmpp() {
		xmppManager = null;
	}
}
