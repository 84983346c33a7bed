package cn.elderen.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.ChatGroupMessageInfo;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.google.gson.Gson;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 推送连接: the XMPP connection of NotificationService. It connects to XMPP_HOST:XMPP_PORT of the
 * preferences, logs in as the user's uid (registering the account in-band the first time) and
 * hands every notification IQ it receives to Notifier through ACTION_SHOW_NOTIFICATION.
 * Messages to a user go to uid@SERVICE_NAME/RESOURCE.
 */
public class XmppManager {

	private static final String LOGTAG = LogUtil.makeLogTag(XmppManager.class);

	/** XMPP域名 (the server's virtual host) */
	public static final String SERVICE_NAME = "localhost";

	/** resource of every client connection */
	public static final String RESOURCE = "mei";

	private Context context;

	private SharedPreferences sharedPrefs;

	private XMPPConnection connection;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/** set once the connection is logged in (注册成功) */
	public boolean isregist = false;

	private String chatType = "0";

	private String touid;

	// 消息回执 (sendToServer())
	private String id;
	private String state;
	private String type;
	private String fromuid;
	private String mobileId;

	public XmppManager(Context context) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 注册: connects if needed and logs in as the current user, on a background thread.
	 */
	public void regist() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				login();
			}
		});
	}

	/**
	 * Logs the connection in as the user's uid with the XMPP account kept in the preferences,
	 * creating the account in-band when there is none for this uid yet (or the server lost it).
	 * The live connection (XmppManagerLive) logs in with the same account.
	 */
	public static synchronized void login(Context context, XMPPConnection connection, String resource) throws XMPPException {
		String uid = SharedPreEditor.getUserInfo(context, "Uid");
		SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		String username = sharedPrefs.getString(Constants.XMPP_USERNAME, "");
		String password = sharedPrefs.getString(Constants.XMPP_PASSWORD, "");
		if (!username.equals(uid) || TextUtils.isEmpty(password)) {
			// 新账号: 带内注册
			username = uid;
			password = UUID.randomUUID().toString().replace("-", "");
			connection.getAccountManager().createAccount(username, password);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString(Constants.XMPP_USERNAME, username);
			editor.putString(Constants.XMPP_PASSWORD, password);
			editor.commit();
		}
		try {
			connection.login(username, password, resource);
		} catch (XMPPException e) {
			// the server lost the account: register it again with the stored password (a new
			// stream, as the failed one takes no second log-in)
			connection.disconnect();
			connection.connect();
			connection.getAccountManager().createAccount(username, password);
			connection.login(username, password, resource);
		}
	}

	private synchronized void login() {
		String uid = SharedPreEditor.getUserInfo(context, "Uid");
		if (TextUtils.isEmpty(uid)) {
			Log.w(LOGTAG, "no user, not connecting");
			return;
		}
		try {
			if (connection == null || !connection.isConnected()) {
				String host = sharedPrefs.getString(Constants.XMPP_HOST, Constants.DEFAULT_HOST);
				int port = sharedPrefs.getInt(Constants.XMPP_PORT, Constants.DEFAULT_PORT);
				ConnectionConfiguration config = new ConnectionConfiguration(host, port, SERVICE_NAME);
				config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
				config.setReconnectionAllowed(false);
				XMPPConnection conn = new XMPPConnection(config);
				conn.connect();
				try {
					login(context, conn, RESOURCE);
				} catch (XMPPException e) {
					conn.disconnect();
					throw e;
				}
				conn.addPacketListener(packetListener, new PacketTypeFilter(NotificationIQ.class));
				conn.addConnectionListener(connectionListener);
				connection = conn;
			}
			isregist = true;
			getOffNotification("0");
			context.sendBroadcast(new Intent(Constants.ACTION_CONNECT_SUCCESS));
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

	public boolean isConnected() {
		XMPPConnection conn = connection;
		return conn != null && conn.isConnected() && conn.isAuthenticated();
	}

	/** 同 isConnected()（附近广播页用这个名字） */
	public boolean l() {
		return isConnected();
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	/**
	 * Sends a chat message to its toUid.
	 */
	public void send(NotificationIQ notificationIQ) {
		notificationIQ.setChatType(chatType);
		deliver(notificationIQ, notificationIQ.getToUid());
	}

	/**
	 * 消息回执: tells the sender fromUid that message id/mobileId reached state (1 received, 2 read).
	 */
	public void sendToServer(String id, String state, String type, String fromUid, String mobileId) {
		NotificationIQ receipt = new NotificationIQ();
		receipt.setId(id);
		receipt.setState(state);
		receipt.setMsgType(IQType.TYPE_MESSAGE_STATE);
		receipt.setM_id(mobileId);
		receipt.setFromUid(SharedPreEditor.getUserInfo(context, "Uid"));
		receipt.setToUid(fromUid);
		if (fromUid != null && !fromUid.equals(receipt.getFromUid())) {
			deliver(receipt, fromUid);
		}
	}

	public void sendToServer() {
		sendToServer(id, state, type, fromuid, mobileId);
	}

	/**
	 * 心跳: a heartbeat IQ to this connection's own address; its return through the server
	 * reaches Notifier as type 24.
	 */
	public void xintiao() {
		XMPPConnection conn = connection;
		if (conn != null && conn.isAuthenticated()) {
			NotificationIQ beat = new NotificationIQ();
			beat.setId(UUID.randomUUID().toString());
			beat.setMsgType(IQType.TYPE_MESSAGE_HEART);
			beat.setFromUid(SharedPreEditor.getUserInfo(context, "Uid"));
			beat.setTo(conn.getUser());
			conn.sendPacket(beat);
		}
	}

	/**
	 * 离线消息: asks the server for the messages kept for touid (state "0" first fetch, "1" next
	 * batch); a server that keeps them answers with type 36.
	 */
	public void getOffNotification(String state) {
		XMPPConnection conn = connection;
		if (conn != null && conn.isAuthenticated()) {
			NotificationIQ request = new NotificationIQ();
			request.setMsgType(IQType.TYPE_MESSAGE_OFFLINE);
			request.setState(state);
			request.setToUid(touid != null ? touid : SharedPreEditor.getUserInfo(context, "Uid"));
			request.setTo(conn.getServiceName());
			conn.sendPacket(request);
		}
	}

	public void setTouid(String touid) {
		this.touid = touid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setFromuid(String fromuid) {
		this.fromuid = fromuid;
	}

	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}

	private void deliver(NotificationIQ iq, String uid) {
		XMPPConnection conn = connection;
		if (conn != null && conn.isAuthenticated() && !TextUtils.isEmpty(uid)) {
			iq.setTo(uid + "@" + conn.getServiceName() + "/" + RESOURCE);
			conn.sendPacket(iq);
		}
	}

	private final PacketListener packetListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			NotificationIQ notificationIQ = (NotificationIQ) packet;
			if (notificationIQ.getType() != IQ.Type.SET && notificationIQ.getType() != IQ.Type.GET) {
				return;
			}
			XMPPConnection conn = connection;
			if (conn != null) {
				conn.sendPacket(IQ.createResultIQ(notificationIQ));
			}
			Intent intent = new Intent(Constants.ACTION_SHOW_NOTIFICATION);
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
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionSuccessful() {
		}

		@Override
		public void reconnectionFailed(Exception e) {
		}
	};

	/** A location message (its lat/lon set on the IQ) to its toUid; sent like any chat message. */
	public void sendLocationInfo(NotificationIQ notificationIQ) {
		send(notificationIQ);
	}
	/**
	 * A chat-group message (type 38): the message's fields as the JSON body that Notifier parses,
	 * sent to the server, which hands it on to the members of its chatGroupId.
	 */
	public void sendChatGroupMessage(ChatGroupMessageInfo chatGroupMessageInfo) {
		NotificationIQ iq = new NotificationIQ();
		iq.setM_id(chatGroupMessageInfo.getMobileId());
		iq.setToUid(chatGroupMessageInfo.getChatGroupId());
		iq.setBody(new Gson().toJson(chatGroupMessageInfo));
		deliverToServer(iq, IQType.TYPE_MESSAGE_CHATGROUP);
	}

	/** A message said in a channel (type 56), sent to the server for the channel's listeners. */
	public void sendChannelMessage(FriendDinamicInfo channelInfo) {
		NotificationIQ iq = new NotificationIQ();
		iq.setToUid(channelInfo.getChannelId());
		iq.setBody(new Gson().toJson(channelInfo));
		deliverToServer(iq, IQType.TYPE_MESSAGE_CHANNEL);
	}

	private void deliverToServer(NotificationIQ iq, String msgType) {
		XMPPConnection conn = connection;
		if (conn != null && conn.isAuthenticated()) {
			iq.setId(UUID.randomUUID().toString());
			iq.setMsgType(msgType);
			iq.setChatType(chatType);
			iq.setFromUid(SharedPreEditor.getUserInfo(context, "Uid"));
			iq.setTo(conn.getServiceName());
			conn.sendPacket(iq);
		}
	}
}
