package cn.elderen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.File;
import java.net.Socket;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;


/**
 * A notification IQ that another XMPP session sends to the logged-in account reaches the app's
 * NotificationService parsed by NotificationIQProvider. Needs prosody on 127.0.0.1:5222
 * (.ci/run starts stubs/servers.sh; the test starts it itself when the port is closed).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	/**
	 * Set only when this class ran the start script, so servers that were already running are left
	 * running afterwards.
	 */
	private static boolean startedServers;

	@BeforeClass
	public static void servers() throws Exception {
		// A listener on the port is taken as a server already up; otherwise the script must start
		// it and exit with 0.
		if (!answers()) {
			Process p = new ProcessBuilder("stubs/servers.sh", "start").directory(new File(".")).inheritIO().start();
			assertEquals(0, p.waitFor());
			startedServers = true;
		}
	}

	@AfterClass
	public static void stopServers() throws Exception {
		if (startedServers) {
			new ProcessBuilder("stubs/servers.sh", "stop").inheritIO().start().waitFor();
		}
	}

	/**
	 * Probes the port with a plain connect; any exception, such as a refused connection, counts as
	 * not answering.
	 */
	private static boolean answers() {
		try {
			new Socket("127.0.0.1", 5222).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void notificationFromAnotherSessionArrivesParsed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A per-run number, so each run logs in under a new account; nanoTime 1,800,123 gives
		// 1,800,123 % 900000 = 123, and the uid becomes 100123.
		String uid = String.valueOf(100000 + System.nanoTime() % 900000);
		app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("Uid", uid).putString("loginCode", "key" + uid).commit();
		app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putString(Constants.XMPP_HOST, "127.0.0.1").putInt(Constants.XMPP_PORT, 5222).commit();

		// A one-element array, so the anonymous receiver can hand the parsed IQ back to the test
		// thread.
		final NotificationIQ[] heard = new NotificationIQ[1]; // heard as NotificationReceiver hears it (the list of sent broadcasts grows on smack's thread)
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard[0] = (NotificationIQ) intent.getSerializableExtra("notificationEntity");
			}
		}, new IntentFilter(Constants.ACTION_SHOW_NOTIFICATION));
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
		// Polls the static connection up to 200 times at 50 ms, 10 s in all, before the login
		// check below.
		for (int i = 0; i < 200 && !(NotificationService.getXmpp() != null && NotificationService.getXmpp().isConnected()); i++) {
			Thread.sleep(50);
		}
		assertTrue("logged in to the XMPP server", NotificationService.getXmpp().isConnected());

		// The peer connects without TLS to the "localhost" domain and registers its own account,
		// "9" followed by the uid (for example 9100123), so the sender differs from the logged-in
		// account.
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection peer = new XMPPConnection(config);
		peer.connect();
		String peerUid = "9" + uid;
		peer.getAccountManager().createAccount(peerUid, "pw");
		peer.login(peerUid, "pw", "test");
		NotificationIQ sent = new NotificationIQ();
		sent.setId("m1");
		sent.setMsgType(IQType.TYPE_MESSAGE_TEXT);
		sent.setFromUid(peerUid);
		sent.setFromUsername("小明");
		sent.setToUid(uid);
		sent.setBody("你好 <b>&</b>");
		sent.setHead("a.jpg");
		sent.setM_id("mobile-1");
		// Addressed to the full JID uid@localhost/RESOURCE so the server routes it to the
		// service's own session.
		sent.setTo(uid + "@localhost/" + XmppManager.RESOURCE);
		peer.sendPacket(sent);

		NotificationIQ got = null;
		// Each turn idles the main looper so the queued broadcast reaches the receiver; gives up
		// after 10 s, leaving got null for the assertNotNull below.
		for (int i = 0; i < 200 && (got = heard[0]) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// NotificationReceiver hands it to Notifier, which shows it
		android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A separate wait, because the notification is posted by a later hand-off from the
		// receiver, not with the broadcast itself.
		for (int i = 0; i < 200 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		peer.disconnect();
		service.destroy();
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		assertNotNull("notification received", got);
		// The text message type sent above arrives as the string "1".
		assertEquals("1", got.getMsgType());
		assertEquals(peerUid, got.getFromUid());
		assertEquals("小明", got.getFromUsername());
		// The body holds markup and an ampersand, so it must come back unchanged through escaping
		// on send and parsing on receipt.
		assertEquals("你好 <b>&</b>", got.getBody());
		assertEquals("mobile-1", got.getM_id());
		// NotificationIQProvider puts a bare picture name under its head URL
		assertEquals("http://static.chat.example/pic/head/a.jpg", got.getHead());
	}
}
