package cn.elderen.client;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.jivesoftware.smack.provider.ProviderManager;

import com.cn.nortenex.andengine.model.ChatMessage;

/**
 * 推送服务: holds the push connection (getXmpp()) while it runs. XiehouApplication.serviceManager
 * starts and stops it; HeartBeatThread restarts it when the connection is gone.
 */
public class NotificationService extends Service {

	private static XmppManager xmppManager;

	private static NotificationService instance;

	private NotificationReceiver notificationReceiver = new NotificationReceiver();

	/**
	 * The running service's connection, or null while the service is stopped.
	 */
	public static XmppManager getXmpp() {
		return xmppManager;
	}

	/** 正在运行的推送服务（停着时为 null） */
	public static NotificationService f() {
		return instance;
	}

	/** 经推送连接发出一条聊吧消息（类型 10000，to 为聊吧号） */
	public void a(ChatMessage message) {
		if (xmppManager == null) {
			return;
		}
		NotificationIQ iq = new NotificationIQ();
		iq.setM_id(message.getMobileId());
		iq.setFromUid(message.getUid());
		iq.setFromUsername(message.getNickname());
		iq.setToUid(message.getRoomId());
		iq.setMsgType("10000");
		iq.setBody(message.getType() == 3 ? message.getVoiceUrl() : message.getContent());
		iq.setSendTime(message.getTime());
		iq.setHead(message.getHead());
		xmppManager.send(iq);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ProviderManager.getInstance().addIQProvider(NotificationIQ.ELEMENT_NAME, NotificationIQ.NAMESPACE,
				new NotificationIQProvider(this));
		registerReceiver(notificationReceiver, new IntentFilter(Constants.ACTION_SHOW_NOTIFICATION));
		instance = this;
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
		instance = null;
		unregisterReceiver(notificationReceiver);
		if (xmppManager != null) {
			xmppManager.disconnect();
			xmppManager = null;
		}
		super.onDestroy();
	}
}
