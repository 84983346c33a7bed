package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;
import cn.elderen.client.NotificationService;
import cn.elderen.client.XmppManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.ChatMessageActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import stubs.server.BackendServer;
import stubs.server.PushRelay;

/**
 * The legacy message box: a system notice pushed over XMPP (NotificationService → Notifier) shows in the
 * open MessageActivity, and its row opens MessageDetailActivity with the notice; a live private message is unread
 * at once (the 消息 list's 忽略未读 asks). An empty box refuses the delete mode; 清空 with its dialog empties the box
 * and the stored messages. The channel's box (ChatMessageActivity) asks before 忽略未读 takes the unread marks off.
 * Two friends' lines (kept while the user was out, and live) stand in two rows; opening one leaves the other unread.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

	/** A system notice (type 9) from the system account 10000 to uid. */
	private static NotificationIQ notice(String uid, String title) throws Exception {
		NotificationIQ iq = new NotificationIQ();
		iq.setId(String.valueOf(System.nanoTime() % 1000000));
		iq.setM_id("m" + iq.getId());
		iq.setMsgType("9");
		iq.setFromUid("10000");
		iq.setFromUsername("恋恋");
		iq.setToUid(uid);
		iq.setBody(new org.json.JSONObject().put("title", title).put("content", "内容").toString());
		iq.setUnreadCount(1);
		return iq;
	}

	/** A uid that the XMPP server has not seen yet (its accounts outlive a run). */
	private static String newUid() {
		return String.valueOf(1000000000L + System.nanoTime() % 900000000L);
	}

	@Test
	public void aPushedNoticeShowsInTheBoxAndOpensItsDetail() throws Exception {
		String me = newUid();
		BackendServer.start();
		JobTestSupport.loggedInAs(me, BackendServer.state().newLoginKey(me));
		ServiceController<NotificationService> push = Robolectric.buildService(NotificationService.class).create();
		assertTrue(await(() -> NotificationService.getXmpp() != null && NotificationService.getXmpp().isConnected()));
		final MessageActivity box = Robolectric.buildActivity(MessageActivity.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JobTestSupport.find(main.getWindow().getDecorView(), "消息").performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, XmppManager.SERVICE_NAME);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection system = new XMPPConnection(config);
		system.connect();
		String account = "sys" + newUid();
		system.getAccountManager().createAccount(account, "pw");
		system.login(account, "pw", XmppManager.RESOURCE);
		NotificationIQ iq = notice(me, "你的照片未通过审核");
		iq.setTo(me + "@" + XmppManager.SERVICE_NAME + "/" + XmppManager.RESOURCE);
		system.sendPacket(iq);
		boolean shown = await(() -> shows(box, "你的照片未通过审核"));
		// a private message, live: the 消息 list shows it and its 忽略未读 asks at once, the main screen having counted it
		NotificationIQ text = notice(me, "");
		text.setMsgType("1");
		text.setFromUid("10003");
		text.setFromUsername("私信甲");
		text.setBody("在吗");
		text.setTo(iq.getTo());
		system.sendPacket(text);
		View page = main.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView();
		shown &= await(() -> shows(page, "私信甲"));
		// its unread count stands white on a red badge over the head
		android.widget.TextView badge = (android.widget.TextView) JobTestSupport.seen((ListView) page.findViewById(R.id.listview), R.id.unread_tv);
		shown &= badge != null && badge.getCurrentTextColor() == android.graphics.Color.WHITE && badge.getBackground() != null;
		page.findViewById(R.id.title_right_imagebutton).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_ignore).performClick();
		shown &= ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定忽略所有未读消息吗");
		system.disconnect();
		push.destroy();
		assertTrue(shown);

		ListView list = (ListView) box.findViewById(R.id.message_lv);
		int row = shows(list.getAdapter().getView(1, null, list), "你的照片未通过审核") ? 1 : 2; // the private message may be newer
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent next = shadowOf(box).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, next).setup().get();
		assertTrue(shows(detail, "照片审核不通过"));
		assertTrue(shows(detail, "系统管理员"));
		// the 广播 row's unread count (type 27 @s) stands apart from its time, as a badge
		os.xiehou360.im.mei.widget.MessageListHead head = new os.xiehou360.im.mei.widget.MessageListHead(box);
		head.setBroadcast("大神甲：@你 谢谢", "2024-05-20 18:30:00");
		head.setBroadcast_count(12);
		head.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), 0);
		head.layout(0, 0, 320, head.getMeasuredHeight());
		View count = head.findViewById(R.id.broadcast_unread_tv), time = head.findViewById(R.id.broadcast_time_tv);
		assertTrue(count.getLeft() >= ((View) time.getParent().getParent()).getRight() + 8 && count.getBackground() != null);
	}

	/** The visibility of the unread mark of the box's first row. */
	private static int unread(ListView rows) {
		if (rows.getCount() <= rows.getHeaderViewsCount())
			return -1;
		return rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.unread_tv).getVisibility();
	}

	@Test
	public void anEmptyBoxRefusesDeleteModeAndDeleteAllEmptiesTheBox() throws Exception {
		JobTestSupport.loggedInAs("10002", "x");
		MessageActivity empty = Robolectric.buildActivity(MessageActivity.class).setup().get();
		empty.findViewById(R.id.title_left_btn).performClick();
		assertEquals("消息列表为空", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.findViewById(R.id.clear_delete_ll).isShown());

		// a notice stored as Notifier stores one (the conversation row and the message)
		NotificationIQ iq = notice("10002", "资料待完善");
		XiehouApplication app = XiehouApplication.getInstance();
		new RemoteMessageDao(app.getSqliteInstance(), app).checkInsertOrUpdate(iq);
		new MessageDao(app.getSqliteInstance()).insertMessage(iq, false);
		// the channel's message box (ChatMessageActivity): 忽略未读 asks first, in its panel; 确认 takes the unread mark off
		// stored before the main screen opens (an offline batch at log-in): the main screen counts it
		Robolectric.buildActivity(MainActivity.class).setup();
		ChatMessageActivity channelBox = Robolectric.buildActivity(ChatMessageActivity.class).setup().get();
		ListView rows = (ListView) channelBox.findViewById(R.id.message_list);
		assertTrue(await(() -> unread(rows) == View.VISIBLE));
		android.widget.TextView badge = (android.widget.TextView) JobTestSupport.seen(rows, R.id.unread_tv);
		assertTrue(badge.getCurrentTextColor() == android.graphics.Color.WHITE && badge.getBackground() != null);
		assertTrue(JobTestSupport.seen(channelBox.findViewById(R.id.title_right_tv)));
		channelBox.findViewById(R.id.title_right_tv).performClick();
		PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		shadowOf(Looper.getMainLooper()).idle();
		View panel = prompt.getContentView().findViewById(R.id.ll_content);
		assertTrue(shows(panel, "未读数量提示会消失") && JobTestSupport.seen(panel.findViewById(R.id.btn_dialog2)));
		panel.findViewById(R.id.btn_dialog2).performClick();
		assertFalse(prompt.isShowing());
		assertTrue(await(() -> unread(rows) == View.GONE));
		MessageActivity box = Robolectric.buildActivity(MessageActivity.class).setup().get();
		box.findViewById(R.id.title_left_btn).performClick();
		assertTrue(box.findViewById(R.id.clear_delete_ll).isShown());
		box.findViewById(R.id.delete_message_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shows(box, "资料待完善"));
		assertEquals(0, new RemoteMessageDao(app.getSqliteInstance(), app).getMessages().size());
		assertEquals(0, new MessageDao(app.getSqliteInstance()).getSystemMessageList().size());

		// a master request (type 30, body 1: 拜师) in 师徒: 同意 stands in the row, at the right of the name
		iq = notice("10002", "");
		iq.setMsgType("30");
		iq.setBody("1@#");
		new MessageDao(app.getSqliteInstance()).insertMessage(iq, false);
		MessageMasterActivity master = Robolectric.buildActivity(MessageMasterActivity.class).setup().get();
		assertTrue(await(() -> shows(master, "请求拜你为师")));
		View agree = JobTestSupport.find(master.getWindow().getDecorView(), "同意"),
				name = JobTestSupport.find(master.getWindow().getDecorView(), "恋恋");
		int[] a = new int[2], n = new int[2];
		agree.getLocationInWindow(a);
		name.getLocationInWindow(n);
		assertTrue(JobTestSupport.seen(agree) && a[0] > n[0] + name.getWidth() && a[1] < n[1] + name.getHeight() * 2);
	}

	/** The unread count on the 消息 row of that name, as the user sees it ("" for none; null: no such row). */
	private static String unread(ListView rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++)
			if (shows(rows.getChildAt(i), name)) {
				TextView count = (TextView) rows.getChildAt(i).findViewById(R.id.unread_tv);
				return JobTestSupport.seen(count) ? count.getText().toString() : "";
			}
		return null;
	}

	/** The 消息 list of a main screen. */
	private static ListView messages(MainActivity main) {
		JobTestSupport.find(main.getWindow().getDecorView(), "消息").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView().findViewById(R.id.listview);
	}

	@Test
	public void openingOneConversationLeavesTheOthersUnread() throws Exception {
		String[] me = JobTestSupport.pushUser("收信甲"), names = { "寄信乙", "寄信丙" };
		String[][] from = { JobTestSupport.pushUser(names[0]), JobTestSupport.pushUser(names[1]) };
		XMPPConnection[] phones = new XMPPConnection[2];
		for (int i = 0; i < 2; i++) { // their phones, through the stand-in's relay as the app's own
			ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", PushRelay.port(), XmppManager.SERVICE_NAME);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			phones[i] = new XMPPConnection(config);
			phones[i].connect();
			phones[i].getAccountManager().createAccount(from[i][0], from[i][1]);
			phones[i].login(from[i][0], from[i][1], XmppManager.RESOURCE);
		}
		ServiceController<NotificationService> push = null;
		for (int i = 0; i < 4; i++) { // one line each while the user is out (kept for his offline list), one each live
			if (i == 2) {
				assertTrue(await(() -> BackendServer.state().table("push_offline").toString().contains("不在时寄信乙")
						&& BackendServer.state().table("push_offline").toString().contains("不在时寄信丙")));
				JobTestSupport.loggedInAs(me[0], me[1]);
				push = Robolectric.buildService(NotificationService.class).create();
				assertTrue(await(() -> NotificationService.getXmpp() != null && NotificationService.getXmpp().isConnected()));
			}
			NotificationIQ line = notice(me[0], "");
			line.setId(null); // the app sends none
			line.setMsgType("1");
			line.setFromUid(from[i % 2][0]);
			line.setFromUsername(names[i % 2]);
			line.setBody((i < 2 ? "不在时" : "在时") + names[i % 2]);
			line.setTo(me[0] + "@" + XmppManager.SERVICE_NAME + "/" + XmppManager.RESOURCE);
			phones[i % 2].sendPacket(line);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView rows = messages(main);
		assertTrue(await(() -> "2".equals(unread(rows, "寄信乙")) && "2".equals(unread(rows, "寄信丙"))));
		// a finger on 寄信乙's row opens his chat; on the 消息 list again, 寄信丙's row still reads 2
		View row = JobTestSupport.find(rows, "寄信乙");
		while (row.getParent() != rows)
			row = (View) row.getParent();
		int[] at = new int[2];
		row.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the list's click follows the pressed state
		Intent chat;
		while ((chat = shadowOf(main).getNextStartedActivity()) != null && !ChatActivity.class.getName().equals(chat.getComponent().getClassName())) {
		}
		assertEquals(from[0][0], chat.getStringExtra("uid"));
		ListView later = messages(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertTrue(await(() -> "".equals(unread(later, "寄信乙")) && "2".equals(unread(later, "寄信丙"))));
		for (XMPPConnection phone : phones)
			phone.disconnect();
		push.destroy();
		JobTestSupport.dropPushUsers();
	}
}
