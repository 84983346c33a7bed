package cn.elderen.client.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;

import java.util.UUID;

import cn.elderen.client.BaseNotificationIQ;
import cn.elderen.client.BaseXmppManager;
import os.xiehou360.im.mei.domain.live.LiveChatInfo;

/**
 * 直播连接: the XMPP connection of NotificationServiceLive (BaseXmppManager with the live
 * constants), logged in with the user's push account under its own resource. Received IQs go
 * to NotifierLive through ConstantsLive.ACTION_SHOW_NOTIFICATION; a broken connection starts
 * ReconnectionThreadLive until the next log-in.
 */
public class XmppManagerLive extends BaseXmppManager {

	private static final String LOGTAG = LogUtilLive.makeLogTag(XmppManagerLive.class);

	public static final String RESOURCE = "live";

	private Handler handler = new Handler(Looper.getMainLooper());

	private Thread reconnection;

	public XmppManagerLive(Context context) {
		super(context, LOGTAG, ConstantsLive.SHARED_PREFERENCE_NAME, ConstantsLive.DEFAULT_HOST, ConstantsLive.DEFAULT_PORT,
				RESOURCE, NotificationIQLive.class, ConstantsLive.ACTION_SHOW_NOTIFICATION,
				ConstantsLive.ACTION_CONNECT_SUCCESS);
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected BaseNotificationIQ heartBeat() {
		NotificationIQLive beat = new NotificationIQLive();
		beat.setMsgType(IQTypeLive.TYPE_MESSAGE_HEART);
		return beat;
	}

	@Override
	protected void loggedIn() {
		stopReconnectionThread();
	}

	@Override
	protected void closedOnError() {
		// counts the seconds until HeartBeatThread restarts the service
		startReconnectionThread();
	}

	@Override
	public void disconnect() {
		super.disconnect();
		stopReconnectionThread();
	}

	/**
	 * 房间消息: sends a chat line of the room to the live server, which passes it to the room.
	 */
	public void sendLiveRoomMessage(LiveChatInfo chatMessage) {
		XMPPConnection conn = connection;
		if (conn != null && conn.isAuthenticated()) {
			try {
				JSONObject json = new JSONObject();
				json.put("uid", chatMessage.getUid());
				json.put("name", chatMessage.getName());
				json.put("head", chatMessage.getHead());
				json.put("roomId", chatMessage.getRoomId());
				json.put("level", chatMessage.getLevel());
				json.put("time", chatMessage.getTime());
				json.put("type", IQTypeLive.LIVE_ROOM_MESSAGE_TYPE_TEXT);
				json.put("body", chatMessage.getBody());
				NotificationIQLive iq = new NotificationIQLive();
				iq.setId(UUID.randomUUID().toString());
				iq.setMsgType(IQTypeLive.TYPE_MESSAGE_ROOM);
				iq.setFromUid(chatMessage.getUid());
				iq.setFromUsername(chatMessage.getName());
				iq.setToUid(chatMessage.getRoomId());
				iq.setBody(json.toString());
				iq.setTo(conn.getServiceName());
				conn.sendPacket(iq);
			} catch (Exception e) {
				Log.e(LOGTAG, e.toString());
			}
		}
	}

	private void startReconnectionThread() {
		synchronized (this) {
			if (reconnection == null || !reconnection.isAlive()) {
				reconnection = new ReconnectionThreadLive(this);
				reconnection.start();
			}
		}
	}

	private synchronized void stopReconnectionThread() {
		if (reconnection != null) {
			reconnection.interrupt();
			reconnection = null;
		}
	}
}
