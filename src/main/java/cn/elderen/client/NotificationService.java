package cn.elderen.client;

import org.jivesoftware.smack.provider.IQProvider;

import com.cn.nortenex.andengine.model.ChatMessage;

/**
 * 推送服务: holds the push connection (getXmpp()) while it runs. XiehouApplication.serviceManager
 * starts and stops it; HeartBeatThread restarts it when the connection is gone. Received IQs go
 * to NotificationReceiver.
 */
public class NotificationService extends BaseNotificationService {

	private static XmppManager xmppManager;

	private static NotificationService instance;

	public NotificationService() {
		super(NotificationIQ.NAMESPACE, Constants.ACTION_SHOW_NOTIFICATION, new NotificationReceiver());
	}

	/**
	 * The running service's connection, or null while the service is stopped.
	 */
	public static XmppManager getXmpp() {
		return xmppManager;
	}

	/** 正在运行的推送服务（停着时为 null） */
	public static NotificationService getInstance() {
		return instance;
	}

	/** 经推送连接发出一条聊吧消息（类型 10000，to 为聊吧号） */
	public void sendChatRoomMessage(ChatMessage message) {
		if (xmppManager == null) {
			return;
		}
		NotificationIQ iq = new NotificationIQ();
		iq.setM_id(message.getMobileId());
		iq.setFromUid(message.getUid());
		iq.setFromUsername(message.getNickname());
		iq.setToUid(message.getRoomId());
		iq.setMsgType("10000");
		// body: the message as the room's pushes carry it (ChatRoomHandler.parseMessage reads it)
		java.util.Map<String, Object> body = new java.util.HashMap<String, Object>();
		body.put("roomId", message.getRoomId());
		body.put("uid", message.getUid());
		body.put("nickname", message.getNickname());
		body.put("avatar", message.getHead());
		body.put("content", message.getType() == 3 ? message.getVoiceUrl() : message.getContent());
		body.put("type", message.getType());
		body.put("voiceTime", message.getVoiceSeconds());
		body.put("roleType", message.getRoleType());
		body.put("hostFlag", message.getHostFlag());
		body.put("time", message.getTime());
		iq.setBody(new org.json.JSONObject(body).toString());
		iq.setSendTime(message.getTime());
		iq.setHead(message.getHead());
		xmppManager.send(iq);
	}

	/** 推送连接是否已连上（附近广播页用这个名字） */
	public boolean isConnected() {
		return xmppManager != null && xmppManager.isConnected();
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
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

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}
}
