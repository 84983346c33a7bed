package cn.elderen.client.live;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cn.nortenex.andengine.db.SharedPreEditor;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.elderen.client.XmppManager;
import os.xiehou360.im.mei.domain.live.LiveChatInfo;

/**
 * 直播连接: the XMPP connection of NotificationServiceLive, to XMPP_HOST:XMPP_PORT of the live
 * preferences, logged in with the user's push account under its own resource. Received IQs go
 * to NotifierLive through ConstantsLive.ACTION_SHOW_NOTIFICATION.
 */
public class XmppManagerLive {

	private static final String LOGTAG = LogUtilLive.makeLogTag(XmppManagerLive.class);

	public static final String RESOURCE = "live";

	private Context context;

	private SharedPreferences sharedPrefs;

	private XMPPConnection connection;

	private Handler handler = new Handler(Looper.getMainLooper());

	private Thread reconnection;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/** set once the connection is logged in (注册成功) */
	public boolean isregist = false;

	public XmppManagerLive(Context context) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences(ConstantsLive.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public Handler getHandler() {
		return handler;
	}

	public ConnectionListener getConnectionListener() {
		return connectionListener;
	}

	/**
	 * 注册: connects if needed and logs in, on a background thread.
	 */
	public void regist() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				login();
			}
		});
	}

	private synchronized void login() {
		if (TextUtils.isEmpty(SharedPreEditor.getUserInfo(context, "Uid"))) {
			return;
		}
		try {
			if (connection == null || !connection.isConnected()) {
				String host = sharedPrefs.getString(ConstantsLive.XMPP_HOST, ConstantsLive.DEFAULT_HOST);
				int port = sharedPrefs.getInt(ConstantsLive.XMPP_PORT, ConstantsLive.DEFAULT_PORT);
				ConnectionConfiguration config = new ConnectionConfiguration(host, port, XmppManager.SERVICE_NAME);
				config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
				config.setReconnectionAllowed(false);
				XMPPConnection conn = new XMPPConnection(config);
				conn.connect();
				try {
					XmppManager.login(context, conn, RESOURCE);
				} catch (XMPPException e) {
					conn.disconnect();
					throw e;
				}
				conn.addPacketListener(packetListener, new PacketTypeFilter(NotificationIQLive.class));
				conn.addConnectionListener(connectionListener);
				connection = conn;
			}
			stopReconnectionThread();
			isregist = true;
			context.sendBroadcast(new Intent(ConstantsLive.ACTION_CONNECT_SUCCESS));
		} catch (Exception e) {
			Log.e(LOGTAG, "login failed: " + e);
			isregist = false;
		}
	}

	public void disconnect() {
		final XMPPConnection conn = connection;
		connection = null;
		isregist = false;
		executor.shutdownNow();
		stopReconnectionThread();
		if (conn != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					conn.removePacketListener(packetListener);
					conn.removeConnectionListener(connectionListener);
					conn.disconnect();
				}
			}).start();
		}
	}

	/**
	 * 心跳: to this connection's own address; its return reaches NotifierLive as type 54.
	 */
	public void xintiao() {
		XMPPConnection conn = connection;
		if (conn != null && conn.isAuthenticated()) {
			NotificationIQLive beat = new NotificationIQLive();
			beat.setId(UUID.randomUUID().toString());
			beat.setMsgType(IQTypeLive.TYPE_MESSAGE_HEART);
			beat.setFromUid(SharedPreEditor.getUserInfo(context, "Uid"));
			beat.setTo(conn.getUser());
			conn.sendPacket(beat);
		}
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

	private final PacketListener packetListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			NotificationIQLive notificationIQ = (NotificationIQLive) packet;
			if (notificationIQ.getType() != IQ.Type.SET && notificationIQ.getType() != IQ.Type.GET) {
				return;
			}
			XMPPConnection conn = connection;
			if (conn != null) {
				conn.sendPacket(IQ.createResultIQ(notificationIQ));
			}
			Intent intent = new Intent(ConstantsLive.ACTION_SHOW_NOTIFICATION);
			intent.setPackage(context.getPackageName());
			intent.putExtra("notificationEntity", notificationIQ);
			context.sendBroadcast(intent);
		}
	};

	private final ConnectionListener connectionListener = new ConnectionListener() {
		@Override
		public void connectionClosed() {
			isregist = false;
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			Log.e(LOGTAG, "connection closed: " + e);
			isregist = false;
			// counts the seconds until HeartBeatThread restarts the service
			startReconnectionThread();
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionSuccessful() {
		}

		@Override
		public void reconnectionFailed(Exception e) {
			Log.d(LOGTAG, "reconnection ended: " + e);
		}
	};
}
