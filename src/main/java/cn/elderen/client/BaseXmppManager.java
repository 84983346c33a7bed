package cn.elderen.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The XMPP connection of a push service, shared by XmppManager (push) and live/XmppManagerLive
 * (live rooms). It connects to XMPP_HOST:XMPP_PORT of the copy's preferences, logs in as the
 * user's uid under the copy's resource (both copies use the one account, registered in-band the
 * first time) and hands every notification IQ it receives to the copy's Notifier through the
 * copy's ACTION_SHOW_NOTIFICATION.
 */
public abstract class BaseXmppManager {

	/** XMPP域名 (the server's virtual host) */
	public static final String SERVICE_NAME = "localhost";

	private final String logTag;

	protected Context context;

	private SharedPreferences sharedPrefs;

	protected XMPPConnection connection;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/** set once the connection is logged in (注册成功) */
	public boolean isregist = false;

	private final String defaultHost;
	private final int defaultPort;
	private final String resource;
	private final Class<? extends BaseNotificationIQ> iqClass;
	private final String actionShow;
	private final String actionConnected;

	protected BaseXmppManager(Context context, String logTag, String prefsName, String defaultHost, int defaultPort,
			String resource, Class<? extends BaseNotificationIQ> iqClass, String actionShow, String actionConnected) {
		this.context = context;
		this.logTag = logTag;
		sharedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		this.defaultHost = defaultHost;
		this.defaultPort = defaultPort;
		this.resource = resource;
		this.iqClass = iqClass;
		this.actionShow = actionShow;
		this.actionConnected = actionConnected;
	}

	/** the copy's heartbeat IQ (its type set); xintiao() addresses and sends it */
	protected abstract BaseNotificationIQ heartBeat();

	/** after each log-in, before the connect-success broadcast */
	protected void loggedIn() {
	}

	/** the connection broke */
	protected void closedOnError() {
	}

	protected String myUid() {
		return SharedPreEditor.getUserInfo(context, "Uid");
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
	 * Logs the connection in as the user's uid with the XMPP account kept in the push preferences
	 * (Constants.SHARED_PREFERENCE_NAME, for both copies), creating the account in-band when the
	 * server has none for this uid yet (or lost it). The password is the user's login key (loginCode,
	 * the app server's session): the server's XMPP front takes it for the account's own password when
	 * the session is open, so a phone that keeps none (a second phone, or the app installed again)
	 * logs in to the account another phone registered, and knowing a uid is not enough.
	 */
	private static synchronized void login(Context context, XMPPConnection connection, String resource) throws XMPPException {
		String uid = SharedPreEditor.getUserInfo(context, "Uid");
		SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		String username = sharedPrefs.getString(Constants.XMPP_USERNAME, "");
		String password = sharedPrefs.getString(Constants.XMPP_PASSWORD, "");
		String loginKey = SharedPreEditor.getUserInfo(context, "loginCode");
		if (!username.equals(uid) || !password.equals(loginKey)) {
			username = uid;
			password = loginKey;
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString(Constants.XMPP_USERNAME, username);
			editor.putString(Constants.XMPP_PASSWORD, password);
			editor.commit();
		}
		try {
			connection.login(username, password, resource);
		} catch (XMPPException e) {
			// 新账号 (or the server lost it): 带内注册 with the stored password (a new stream, as
			// the failed one takes no second log-in)
			connection.disconnect();
			connection.connect();
			connection.getAccountManager().createAccount(username, password);
			connection.login(username, password, resource);
		}
	}

	private synchronized void login() {
		if (TextUtils.isEmpty(myUid())) {
			Log.w(logTag, "no user, not connecting");
			return;
		}
		try {
			if (connection == null || !connection.isConnected()) {
				String host = sharedPrefs.getString(Constants.XMPP_HOST, defaultHost);
				int port = sharedPrefs.getInt(Constants.XMPP_PORT, defaultPort);
				ConnectionConfiguration config = new ConnectionConfiguration(host, port, SERVICE_NAME);
				config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
				config.setReconnectionAllowed(false);
				XMPPConnection conn = new XMPPConnection(config);
				conn.connect();
				try {
					login(context, conn, resource);
				} catch (XMPPException e) {
					conn.disconnect();
					throw e;
				}
				conn.addPacketListener(packetListener, new PacketTypeFilter(iqClass));
				conn.addConnectionListener(connectionListener);
				connection = conn;
			}
			isregist = true;
			loggedIn();
			context.sendBroadcast(new Intent(actionConnected));
		} catch (Exception e) {
			Log.e(logTag, "login failed: " + e);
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

	/**
	 * 心跳: a heartbeat IQ to this connection's own address; its return through the server reaches
	 * the copy's Notifier.
	 */
	public void xintiao() {
		XMPPConnection conn = connection;
		if (conn != null && conn.isAuthenticated()) {
			BaseNotificationIQ beat = heartBeat();
			beat.setId(UUID.randomUUID().toString());
			beat.setFromUid(myUid());
			beat.setTo(conn.getUser());
			conn.sendPacket(beat);
		}
	}

	public ConnectionListener getConnectionListener() {
		return connectionListener;
	}

	private final PacketListener packetListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			BaseNotificationIQ notificationIQ = (BaseNotificationIQ) packet;
			if (notificationIQ.getType() != IQ.Type.SET && notificationIQ.getType() != IQ.Type.GET) {
				return;
			}
			XMPPConnection conn = connection;
			if (conn != null) {
				conn.sendPacket(IQ.createResultIQ(notificationIQ));
			}
			Intent intent = new Intent(actionShow);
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
			Log.e(logTag, "connection closed: " + e);
			isregist = false;
			closedOnError();
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionSuccessful() {
		}

		@Override
		public void reconnectionFailed(Exception e) {
			Log.d(logTag, "reconnection ended: " + e);
		}
	};
}
