package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.seen;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.elderen.client.Constants;
import cn.elderen.client.IQType;
import cn.elderen.client.NotificationIQ;
import cn.elderen.client.NotificationService;
import cn.elderen.client.XmppManager;
import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.ChatPersonActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.widget.ChatRecordVoiceView;
import stubs.server.BackendServer;
import stubs.server.PushRelay;

/**
 * A text typed in ChatActivity goes over XMPP (prosody on 127.0.0.1:5222) to the other account,
 * here a second smack session, and that account's answer shows in the open chat. A text sent while the friend is
 * logged out reaches the friend's chat (ChatPersonActivity) when the friend logs in, and so do a voice and a picture
 * (their uploads are their messages), a location, a truth question and a gift: in his chat the voice plays on a tap, the picture opens large,
 * the location opens its map, the question shows with its answers and the gift with its name. A voice whose
 * upload finds no network is marked failed in the sender's chat, and 重新发送 on the mark sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * A stand-in account under a uid of its own: prosody keeps its accounts from run to run, so the
	 * stand-in's next uids would meet last run's XMPP accounts (whose passwords this run does not know).
	 */
	private static String[] user(String name) throws Exception {
		BackendServer.start();
		String uid = String.valueOf(1000000000L + System.nanoTime() % 900000000L);
		BackendServer.state().table("users").put(new JSONObject().put("uid", uid)
				.put("static", new JSONObject().put("uid", uid).put("name", name)));
		return new String[] { uid, BackendServer.state().newLoginKey(uid) };
	}

	/** Takes the accounts out again, so that the stand-in's next uids stay as they were. */
	@After
	public void dropUsers() {
		JSONArray users = BackendServer.state().table("users");
		for (int i = users.length() - 1; i >= 0; i--) {
			if (users.optJSONObject(i).optLong("uid") >= 1000000000L)
				users.remove(i);
		}
	}

	@Test
	public void aTextReachesTheOtherAccountAndTheAnswerShowsInTheChat() throws Exception {
		final String[] me = user("聊天甲");
		String[] friend = user("聊天乙");
		JobTestSupport.loggedInAs(me[0], me[1]);
		ServiceController<NotificationService> push = Robolectric.buildService(NotificationService.class).create();
		awaitConnected();
		// the other account's phone
		XMPPConnection peer = session(friend[0], friend[1], true);
		final List<NotificationIQ> got = new CopyOnWriteArrayList<NotificationIQ>();
		peer.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				got.add((NotificationIQ) packet);
			}
		}, new PacketTypeFilter(NotificationIQ.class));

		final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("uid", friend[0]).putExtra("name", "聊天乙")).setup().get();
		((EditText) chat.findViewById(R.id.message_et)).setText("今晚一起吃饭吗");
		chat.findViewById(R.id.btn_send_msg).performClick();
		assertTrue("the other account got the text", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				for (NotificationIQ iq : got) {
					if ("今晚一起吃饭吗".equals(iq.getBody()) && me[0].equals(iq.getFromUid()))
						return true;
				}
				return false;
			}
		}));

		NotificationIQ answer = new NotificationIQ();
		answer.setId("a1");
		answer.setMsgType(IQType.TYPE_MESSAGE_TEXT);
		answer.setFromUid(friend[0]);
		answer.setFromUsername("聊天乙");
		answer.setToUid(me[0]);
		answer.setBody("好呀，七点见");
		answer.setM_id("peer-" + System.nanoTime());
		answer.setTo(me[0] + "@" + XmppManager.SERVICE_NAME + "/" + XmppManager.RESOURCE);
		peer.sendPacket(answer);
		boolean shown = JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return shows(chat, "好呀，七点见");
			}
		});
		assertTrue("the answer shows in the chat", shown);

		// a built-in face picked in the face panel (默认, its fourth) goes as its code and shows as its image
		chat.findViewById(R.id.img_chat_face).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		chat.findViewById(R.id.face_defatult_ll).performClick();
		ViewPager pages = (ViewPager) chat.findViewById(R.id.myImageScrollView);
		assertEquals("45 faces on three pages", 3, pages.getAdapter().getCount());
		GridView faces = (GridView) pages.getChildAt(0).findViewById(R.id.message_facebar_gv_emotes);
		faces.performItemClick(faces.getChildAt(3), 3, 3);
		chat.findViewById(R.id.sent_btn).performClick();
		assertTrue("the other account got the face", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				for (NotificationIQ iq : got) {
					if ("[f003]".equals(iq.getBody()))
						return true;
				}
				return false;
			}
		}));
		answer.setBody("[e002]");
		answer.setM_id("peer-" + System.nanoTime());
		peer.sendPacket(answer);
		shown = JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return showsFace(chat, "[e002]");
			}
		});
		// a bought face (萌萌兔's 开心) comes with its picture's address and shows as that picture
		answer.setBody("[开心]");
		answer.setImageSmall("http://img.service.example/face/1/1s.png");
		answer.setM_id("peer-" + System.nanoTime());
		peer.sendPacket(answer);
		final ListView rows = (ListView) chat.findViewById(R.id.chatting_lv);
		boolean bought = JobTestSupport.await(() -> seen(rows, R.id.img_face) != null);
		peer.disconnect();
		push.destroy();
		assertTrue("the face shows as its image in both bubbles", shown && showsFace(chat, "[f003]"));
		assertTrue("the bought face shows as its picture", bought);
		View faceRow = seen(rows, R.id.img_face);
		while (faceRow.getParent() != rows)
			faceRow = (View) faceRow.getParent();
		int text = 0;
		while (!JobTestSupport.shows(rows.getAdapter().getView(text, null, rows), "好呀，七点见"))
			text++;
		assertFalse("its row drawn again for a text shows no face", JobTestSupport.seen(rows.getAdapter().getView(text, faceRow, rows).findViewById(R.id.img_face)));
		// both lines were stored (MessageDao): a chat opened again reads them back; married 3 days ago, its header
		// counts their days
		JSONArray marriages = BackendServer.state().table("worlds_marriages");
		marriages.put(new JSONObject().put("hid", me[0]).put("wid", friend[0]).put("level", 1).put("marryTime",
				new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - 3 * 86400000L)));
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("uid", friend[0]).putExtra("name", "聊天乙")).setup().get();
		assertTrue(shows(again, "今晚一起吃饭吗") && shows(again, "好呀，七点见"));
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(again.findViewById(R.id.marry_value_fm), "3天")));
		marriages.remove(marriages.length() - 1);
		// a sent picture's card stands at the right, by one's head
		java.io.File png = java.io.File.createTempFile("sent", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(80, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		again.sendImageMessage(png.getPath());
		final ListView list = (ListView) again.findViewById(R.id.chatting_lv);
		assertTrue(JobTestSupport.await(() -> {
			View row = list.getChildAt(list.getChildCount() - 1);
			View card = row.findViewById(R.id.msg_upload_img);
			android.graphics.Rect at = new android.graphics.Rect();
			return card != null && JobTestSupport.seen(card) && card.getGlobalVisibleRect(at) && at.left > list.getWidth() / 2;
		}));
	}

	/**
	 * The sender: a text sent from the app carries the saved profile's name and head, so that on the
	 * receiving phone (here the app again, logged in as the friend, the text coming from the sender's
	 * account) the conversation row and the chat opened from it show who wrote.
	 */
	@Test
	public void theReceiverSeesTheSendersName() throws Exception {
		final String[] me = user("聊天丁");
		String[] friend = user("聊天戊");
		JobTestSupport.loggedInAs(me[0], me[1]);
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("user", 0).edit().putString("username", "聊天丁").putString("Head", "d.jpg").commit();
		ServiceController<NotificationService> push = Robolectric.buildService(NotificationService.class).create();
		awaitConnected();
		XMPPConnection peer = session(friend[0], friend[1], true);
		final List<NotificationIQ> got = new CopyOnWriteArrayList<NotificationIQ>();
		peer.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				if ("你好".equals(((NotificationIQ) packet).getBody()))
					got.add((NotificationIQ) packet);
			}
		}, new PacketTypeFilter(NotificationIQ.class));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("uid", friend[0]).putExtra("name", "聊天戊")).setup().get();
		((EditText) chat.findViewById(R.id.message_et)).setText("你好");
		chat.findViewById(R.id.btn_send_msg).performClick();
		assertTrue("the other account got the text", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return !got.isEmpty();
			}
		}));
		assertTrue(got.get(0).getHead().endsWith("/d.jpg"));
		peer.disconnect();
		push.destroy();

		// the friend's phone: the app logged in as the friend, the text sent again from the sender's account
		SharedPreferences xmpp = app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, 0);
		String myPassword = xmpp.getString(Constants.XMPP_PASSWORD, "");
		xmpp.edit().putString(Constants.XMPP_USERNAME, friend[0]).putString(Constants.XMPP_PASSWORD, friend[1]).commit();
		JobTestSupport.loggedInAs(friend[0], friend[1]);
		push = Robolectric.buildService(NotificationService.class).create();
		awaitConnected();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JobTestSupport.find(main.getWindow().getDecorView(), "消息").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		peer = session(me[0], myPassword, false);
		NotificationIQ text = got.get(0);
		text.setTo(friend[0] + "@" + XmppManager.SERVICE_NAME + "/" + XmppManager.RESOURCE);
		peer.sendPacket(text);
		final ListView rows = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView()
				.findViewById(R.id.listview);
		assertTrue("the conversation row shows the sender", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return shows(rows, "聊天丁");
			}
		}));
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		rows.performItemClick(null, 1, rows.getAdapter().getItemId(1));
		ChatActivity opened = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("聊天丁", ((TextView) opened.findViewById(R.id.title_tv)).getText().toString());
		peer.disconnect();
		push.destroy();
	}

	@Test
	public void aTextSentWhileTheFriendIsOutReachesThemAtLogIn() throws Exception {
		String[] me = user("离线甲");
		String[] friend = user("离线乙");
		JobTestSupport.loggedInAs(me[0], me[1]);
		ServiceController<NotificationService> push = Robolectric.buildService(NotificationService.class).create();
		awaitConnected();
		SharedPreferences xmpp = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, 0);
		String myPassword = xmpp.getString(Constants.XMPP_PASSWORD, "");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("uid", friend[0]).putExtra("name", "离线乙")).setup().get();
		((EditText) chat.findViewById(R.id.message_et)).setText("明早八点出发");
		chat.findViewById(R.id.btn_send_msg).performClick();
		// the line has reached the server (kept there, as the friend is not connected)
		assertTrue(JobTestSupport.await(() -> BackendServer.state().table("push_offline").toString().contains("明早八点出发")));
		final ListView myRows = (ListView) chat.findViewById(R.id.chatting_lv);
		assertTrue("the sender's row turns from sending to sent", JobTestSupport.await(() -> JobTestSupport.seen(myRows, R.id.state_img) != null
				&& JobTestSupport.seen(myRows, R.id.progressbar) == null));
		push.destroy();

		JobTestSupport.loggedInAs(friend[0], friend[1]);
		ChatPersonActivity mine = Robolectric.buildActivity(ChatPersonActivity.class,
				new Intent().putExtra("uid", me[0]).putExtra("name", "离线甲")).setup().get();
		push = Robolectric.buildService(NotificationService.class).create();
		awaitConnected();
		String hisPassword = xmpp.getString(Constants.XMPP_PASSWORD, "");
		ListView rows = (ListView) mine.findViewById(R.id.chatting_lv);
		boolean shown = JobTestSupport.await(() -> shows(rows, "明早八点出发"));
		push.destroy();
		assertTrue("the friend's chat shows the text", shown);
		assertFalse("a received line offers no copy or delete", shows(rows, "复制"));
		assertTrue("the face and send buttons show their pictures", JobTestSupport.seen(mine.findViewById(R.id.img_chat_face))
				&& JobTestSupport.seen(mine.findViewById(R.id.img_send_msg)));

		// friends (each follows the other) send voices and pictures: their uploads are their messages
		BackendServer.state().table("follows").put(new JSONObject().put("uid", me[0]).put("tid", friend[0]))
				.put(new JSONObject().put("uid", friend[0]).put("tid", me[0]));
		JobTestSupport.loggedInAs(me[0], me[1]);
		// my phone's push account again: 重新发送 needs the connection
		xmpp.edit().putString(Constants.XMPP_USERNAME, me[0]).putString(Constants.XMPP_PASSWORD, myPassword).commit();
		push = Robolectric.buildService(NotificationService.class).create();
		awaitConnected();
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("uid", friend[0]).putExtra("name", "离线乙")).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		View hold = again.findViewById(R.id.btn_send_voice_msg);
		assertTrue(JobTestSupport.await(() -> {
			again.findViewById(R.id.img_chat_voice).performClick();
			return hold.isShown();
		}));
		assertTrue("按住说话 is written on it before a press", JobTestSupport.shows(hold, "按住说话"));
		// the voice's upload (its token, its file) finds no network: the app lives on and marks the row failed
		ProxySelector network = ProxySelector.getDefault();
		List<Throwable> died = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
		ListView sent = (ListView) again.findViewById(R.id.chatting_lv);
		try (ServerSocket down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					while (true)
						down.accept().close();
				} catch (IOException e) {
				}
			}).start();
			ProxySelector.setDefault(new ProxySelector() {
				public List<Proxy> select(URI uri) {
					return uri.toString().contains("qiniu") ? Collections.singletonList(new Proxy(Proxy.Type.HTTP,
							down.getLocalSocketAddress())) : network.select(uri);
				}

				public void connectFailed(URI uri, SocketAddress at, IOException e) {
				}
			});
			hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			Thread.sleep(2200);
			hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			shown = JobTestSupport.await(() -> "3".equals(((NotificationIQ) sent.getAdapter().getItem(sent.getAdapter().getCount() - 1)).getState()));
		} finally {
			ProxySelector.setDefault(network);
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		assertTrue("the app died: " + died, died.isEmpty() && shown);
		// its failed mark offers 重新发送, which sends it
		View mark = sent.getChildAt(sent.getChildCount() - 1).findViewById(R.id.state_img);
		assertTrue(JobTestSupport.seen(mark));
		mark.performClick();
		View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.find(menu, "重新发送") != null));
		View resend = JobTestSupport.find(menu, "重新发送");
		while (!(resend.getParent() instanceof ListView))
			resend = (View) resend.getParent();
		ListView items = (ListView) resend.getParent();
		items.performItemClick(resend, items.indexOfChild(resend), items.getItemIdAtPosition(items.indexOfChild(resend)));
		String length = ((ChatRecordVoiceView) again.findViewById(R.id.chat_record_voice_view)).getTime() + "''";
		java.io.File png = java.io.File.createTempFile("sent", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(80, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		again.sendImageMessage(png.getPath());
		System.setProperty("baidu.location", "31.23,121.47"); // 更多 → 位置 sends the phone's fix
		try {
			more(again, "位置");
			more(again, "真心话"); // its question reaches him too, and a gift (红玫瑰, 10 diamonds) sent from the gift screen
			BackendServer.state().table("accounts").put(new JSONObject().put("uid", me[0]).put("jewel", 10));
			android.app.Activity gifts = Robolectric.buildActivity(GiftSendActivity.class, new Intent().putExtra("uid", friend[0]).putExtra("name", "离线乙")).setup().get();
			assertTrue(JobTestSupport.await(() -> JobTestSupport.find(gifts.getWindow().getDecorView(), "红玫瑰") != null));
			View rose = JobTestSupport.find(gifts.getWindow().getDecorView(), "红玫瑰");
			while (rose.getId() != R.id.gift_ll1 && rose.getId() != R.id.gift_ll2 && rose.getId() != R.id.gift_ll3)
				rose = (View) rose.getParent();
			rose.performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
			// kept for him, and the gift's answer heard on my side (its row in my chat): it writes to my database, which his
			// log-in below closes
			assertTrue(JobTestSupport.await(() -> kept(friend[0], "2") && kept(friend[0], "4") && kept(friend[0], "3") && kept(friend[0], "7") && kept(friend[0], "16")
					&& shows(again, "红玫瑰")));
		} finally {
			System.clearProperty("baidu.location");
		}
		push.destroy();
		// he logs in: his chat with me shows the voice, which plays on a tap, and the picture, which opens large on a tap
		JobTestSupport.loggedInAs(friend[0], friend[1]);
		xmpp.edit().putString(Constants.XMPP_USERNAME, friend[0]).putString(Constants.XMPP_PASSWORD, hisPassword).commit();
		push = Robolectric.buildService(NotificationService.class).create();
		MessageDao dao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
		shown = JobTestSupport.await(() -> dao.getImageMessageByUid(me[0]).size() == 1 && dao.getMessagePageByUid(me[0], 0).stream()
				.anyMatch(m -> "4".equals(m.getMsgType())) && dao.getMessagePageByUid(me[0], 0).stream().anyMatch(m -> "3".equals(m.getMsgType())));
		shadowOf(Looper.getMainLooper()).idle();
		push.destroy();
		assertTrue(shown);
		ChatActivity his = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("uid", me[0]).putExtra("name", "离线甲")).setup().get();
		ListView list = (ListView) his.findViewById(R.id.chatting_lv);
		assertTrue(JobTestSupport.await(() -> scrolledTo(list, "4") && seen(list, R.id.msg_voice_ll) != null));
		View voice = seen(list, R.id.msg_voice_box_ll);
		assertTrue("the voice's seconds, seen beside it", JobTestSupport.seen(JobTestSupport.find((View) voice.getParent(), length)));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		voice.performClick();
		assertTrue(JobTestSupport.await(() -> his.voiceChatOperation.isPlaying()));
		assertTrue(JobTestSupport.await(() -> scrolledTo(list, "2") && seen(list, R.id.msg_img) != null));
		seen(list, R.id.msg_img).performClick();
		ChatImageActivity large = Robolectric.buildActivity(ChatImageActivity.class, shadowOf(his).getNextStartedActivity()).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(large, "1/1")));
		// the location opens its map at the sender's fix
		assertTrue(JobTestSupport.await(() -> scrolledTo(list, "3") && seen(list, R.id.msg_location_img) != null));
		seen(list, R.id.msg_location_img).performClick();
		assertEquals(31.23, shadowOf(his).getNextStartedActivity().getDoubleExtra("lat", 0), 1e-6);
		assertTrue(JobTestSupport.await(() -> scrolledTo(list, "7") && JobTestSupport.shows(seen(list, R.id.question_main_ll), "海边")));
		assertTrue(JobTestSupport.await(() -> scrolledTo(list, "16") && JobTestSupport.shows(seen(list, R.id.msg_gift_ll), "红玫瑰")));
	}

	/** A system notice (type 13) kept before a text in the offline list: the text still reaches him at log-in. */
	@Test
	public void aTextAfterASystemNoticeInTheOfflineListStillArrives() throws Exception {
		String[] me = user("离线丙");
		String[] friend = user("离线丁");
		BackendServer.state().table("push_offline")
				.put(new JSONObject().put("to", friend[0]).put("type", "13").put("from", "10000").put("id", "notice-" + friend[0])
						.put("body", "系统通知").put("sendTime", "2026-01-01 08:00:00"))
				.put(new JSONObject().put("to", friend[0]).put("type", "1").put("from", me[0]).put("fromUserName", "离线丙")
						.put("id", "chat-" + friend[0]).put("mobileId", "m" + friend[0]).put("body", "周末见").put("sendTime", "2026-01-01 08:01:00"));
		JobTestSupport.loggedInAs(friend[0], friend[1]);
		ServiceController<NotificationService> push = Robolectric.buildService(NotificationService.class).create();
		MessageDao dao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
		boolean came = JobTestSupport.await(() -> dao.getMessagePageByUid(me[0], 0).stream().anyMatch(m -> "周末见".equals(m.getBody())));
		push.destroy();
		assertTrue("the text after the notice came", came);
	}

	/** Scrolls the chat to its message of that type, as a finger does; false while it has none. */
	private static boolean scrolledTo(ListView list, String type) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof NotificationIQ && type.equals(((NotificationIQ) list.getItemAtPosition(i)).getMsgType())) {
				list.setSelection(i);
				return true;
			}
		return false;
	}

	/** 更多, then its item of that label, as a finger taps them. */
	private static void more(ChatActivity chat, String label) throws Exception {
		chat.findViewById(R.id.img_chat_more).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		GridView grid = (GridView) chat.findViewById(R.id.operation_gridview);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.find(grid, label) != null && JobTestSupport.seen(JobTestSupport.find(grid, label))));
		View item = JobTestSupport.find(grid, label);
		while (item.getParent() != grid)
			item = (View) item.getParent();
		grid.performItemClick(item, grid.indexOfChild(item), grid.getItemIdAtPosition(grid.indexOfChild(item)));
	}

	/** Whether the stand-in keeps a push of that type for the absent uid. */
	private static boolean kept(String uid, String type) {
		JSONArray kept = BackendServer.state().table("push_offline");
		for (int i = 0; i < kept.length(); i++)
			if (uid.equals(kept.optJSONObject(i).optString("to")) && type.equals(kept.optJSONObject(i).optString("type")))
				return true;
		return false;
	}

	private static void awaitConnected() throws Exception {
		assertTrue("logged in to the XMPP server", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return NotificationService.getXmpp() != null && NotificationService.getXmpp().isConnected();
			}
		}));
	}

	/**
	 * Another phone's session of the account (made first when create), through the relay with its login key as the
	 * app's.
	 */
	private static XMPPConnection session(String uid, String password, boolean create) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", PushRelay.port(), XmppManager.SERVICE_NAME);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection peer = new XMPPConnection(config);
		peer.connect();
		if (create)
			peer.getAccountManager().createAccount(uid, password);
		peer.login(uid, password, XmppManager.RESOURCE);
		return peer;
	}

	/** What sending rests on: a blank text sends nothing; without the push connection a text stays in the chat marked failed. */
	@Test
	public void blankTextsAreNotSentAndOfflineTextsFail() throws Exception {
		String[] me = user("聊天丙");
		JobTestSupport.loggedInAs(me[0], me[1]);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("uid", "10002").putExtra("name", "周文")).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.chatting_lv);
		int rows = list.getAdapter().getCount();
		((EditText) chat.findViewById(R.id.message_et)).setText("   ");
		chat.findViewById(R.id.btn_send_msg).performClick();
		assertEquals(rows, list.getAdapter().getCount());
		((EditText) chat.findViewById(R.id.message_et)).setText("在吗");
		chat.findViewById(R.id.btn_send_msg).performClick();
		NotificationIQ last = (NotificationIQ) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
		assertEquals("在吗", last.getBody());
		assertEquals("3", last.getState());
	}

	/** 更多 → 真心话 asks truth.get and the question shows in the chat with its answers; 求婚 to one who blacklisted me is refused. */
	@Test
	public void aTruthQuestionShowsInTheChat() throws Exception {
		String[] me = user("聊天己");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("uid", "10002").putExtra("name", "周文")).setup().get();
		chat.findViewById(R.id.img_chat_more).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		final GridView grid = (GridView) chat.findViewById(R.id.operation_gridview);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.find(grid, "真心话") != null && JobTestSupport.seen(JobTestSupport.find(grid, "真心话"))));
		assertTrue("收起 shows in 更多's place", JobTestSupport.seen(chat.findViewById(R.id.img_chat_hide)));
		View item = JobTestSupport.find(grid, "真心话");
		while (item.getParent() != grid)
			item = (View) item.getParent();
		grid.performItemClick(item, grid.indexOfChild(item), grid.getItemIdAtPosition(grid.indexOfChild(item)));
		assertTrue(JobTestSupport.await(() -> shows(chat, "你最难忘的一次旅行是哪里？") && shows(chat, "海边")));
		// 求婚 to one who has blacklisted me is refused at once
		JSONArray blacks = BackendServer.state().table("blacks");
		blacks.put(new JSONObject().put("uid", "10002").put("tid", me[0]));
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("uid", "10002").putExtra("name", "周文")).setup().get();
		boolean refused = JobTestSupport.await(() -> { // tapped until the chat knows the relation
			more(again, "求婚");
			return "你在对方的黑名单，无法发起求婚".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		});
		blacks.remove(blacks.length() - 1);
		assertTrue(refused);
	}

	/** 状态 (a married couple's quick states): one saved from 添加 is listed (mobileMarry.action 15, 17). */
	@Test
	public void aSavedQuickStateIsListed() throws Exception {
		String[] me = user("聊天庚");
		JobTestSupport.loggedInAs(me[0], me[1]);
		ChatStateAddActivity add = Robolectric.buildActivity(ChatStateAddActivity.class).setup().get();
		((EditText) add.findViewById(R.id.name_et)).setText("在忙，晚点聊");
		assertTrue(JobTestSupport.seen(add.findViewById(R.id.title_right_tv)));
		add.findViewById(R.id.title_right_tv).performClick();
		assertTrue(JobTestSupport.await(() -> add.isFinishing()));
		ChatStateActivity states = Robolectric.buildActivity(ChatStateActivity.class).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(states, "在忙，晚点聊")));
	}

	/** Whether a row of the chat list, as its adapter draws it, shows the text (the rows are taller than the screen). */
	private static boolean shows(ChatActivity chat, String text) {
		return shows((ListView) chat.findViewById(R.id.chatting_lv), text);
	}

	/** Whether a row of the chat shows the face code as an image (an ImageSpan over the code). */
	private static boolean showsFace(ChatActivity chat, String code) {
		return shows((ListView) chat.findViewById(R.id.chatting_lv), row -> faceIn(row, code));
	}

	private static boolean faceIn(View v, String code) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
			Spanned text = (Spanned) ((TextView) v).getText();
			int at = text.toString().indexOf(code);
			if (at >= 0 && text.getSpans(at, at + code.length(), ImageSpan.class).length > 0)
				return true;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (faceIn(((ViewGroup) v).getChildAt(i), code))
					return true;
		return false;
	}

	private static boolean shows(ListView list, String text) {
		return shows(list, row -> JobTestSupport.shows(row, text));
	}

	/** Whether a row of the list, as its adapter draws it, passes the check. */
	private static boolean shows(ListView list, java.util.function.Predicate<View> check) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null && check.test(list.getAdapter().getView(i, null, list)))
				return true;
		}
		return false;
	}
}
