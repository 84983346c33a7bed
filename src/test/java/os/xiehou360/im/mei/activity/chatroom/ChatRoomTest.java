package os.xiehou360.im.mei.activity.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.elderen.client.NotificationService;
import cn.elderen.client.XmppManager;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.widget.ChatRoomSeatView;

/**
 * The nearby chat room: ChatRoomMainActivity asks mobileChance.handler (type 3) for its room and shows its
 * seats (ChatRoomSeatView) and messages; leaving (type 10) closes the screen once the answer is in. A text sent
 * while the push connection is down stays in the room's list marked failed (" !") and the input clears. One who
 * enters is announced in the open room of another, and a text typed there (发送 shows once there is text) and a
 * voice held on 按住说话 show in it (PushRelay, Notifier); the voice row shows its seconds and plays on a tap, and
 * the sender's own voice row shows its seconds unmarked. A face picked in the face panel goes out with its 发送.
 * 收起 closes the more grid; 礼物 opens the gift panel (gift.chatGift), and a gift picked there goes to the one
 * picked among those in the room (gift.sendChat), and the panel closes. A tap on a seated person shows his card,
 * whose 送礼 opens the gift panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

	private static ChatRoomMainActivity enter(String name, String roomId) throws Exception {
		return enter(JobTestSupport.freshUser(name), roomId);
	}

	private static ChatRoomMainActivity enter(String[] u, String roomId) throws Exception {
		JobTestSupport.loggedInAs(u[0], u[1]);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomMainActivity.class);
		intent.putExtra("roomId", roomId);
		return Robolectric.buildActivity(ChatRoomMainActivity.class, intent).setup().get();
	}

	/** Whether the room's message list shows the text in one of its rows. */
	private static boolean listShows(ChatRoomMainActivity a, String text) {
		ListView list = (ListView) a.findViewById(R.id.chatting_lv);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), text))
				return true;
		}
		return false;
	}

	private static android.widget.PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the view once the user can see and reach it. */
	private static void tap(final View v) throws Exception {
		assertTrue(await(() -> v.isShown() && v.getWidth() > 0 && v.getHeight() > 0));
		v.performClick();
	}

	@Test
	public void enteringShowsTheSeatsAndMessagesAndLeavingClosesTheRoom() throws Exception {
		final ChatRoomMainActivity a = enter("聊吧来客", "301");
		final ChatRoomSeatView seats = (ChatRoomSeatView) a.findViewById(R.id.chatroom_seat_view);
		assertTrue(await(() -> seats.getSeatPosition("10002") != null && listShows(a, "欢迎来到聊吧")));
		assertNotNull(seats.getSeatPosition("20011"));

		tap(a.findViewById(R.id.head_image1));
		assertTrue("a tap on a seated person shows his card", await(() -> latestPopup() != null && latestPopup().isShowing()
				&& JobTestSupport.find(latestPopup().getContentView(), "10002") != null));
		tap(latestPopup().getContentView().findViewById(R.id.chatroom_user_gift_btn));
		final View panel = a.findViewById(R.id.chatroom_gift_view);
		assertTrue("his card's 送礼 opens the gift panel", await(() -> JobTestSupport.find(panel, "玫瑰") != null && panel.isShown()));

		a.findViewById(R.id.title_left_tv).performClick();
		assertTrue(await(() -> a.isFinishing()));
	}

	@Test
	public void aTextSentWithoutThePushConnectionIsMarkedFailed() throws Exception {
		final ChatRoomMainActivity a = enter("聊吧过客", "301");
		assertTrue(await(() -> listShows(a, "欢迎来到聊吧")));
		assertFalse(a.findViewById(R.id.btn_send_msg).isShown());
		((EditText) a.findViewById(R.id.message_et)).setText("大家好");
		tap(a.findViewById(R.id.btn_send_msg));
		assertTrue(listShows(a, "大家好 !"));
		assertEquals("", ((EditText) a.findViewById(R.id.message_et)).getText().toString());
	}

	@Test
	public void theGiftButtonOpensTheGiftPanelAndAGiftGoesToOneInTheRoom() throws Exception {
		String[] a = JobTestSupport.freshUser("聊吧收礼");
		enter(a, "301");
		String[] b = JobTestSupport.freshUser("聊吧送礼");
		stubs.server.BackendServer.state().table("accounts").put(new org.json.JSONObject().put("uid", b[0]).put("jewel", 30));
		final ChatRoomMainActivity room = enter(b, "301");
		assertTrue(await(() -> listShows(room, "欢迎来到聊吧")));
		tap(room.findViewById(R.id.img_chat_more));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		tap(room.findViewById(R.id.img_chat_hide));
		assertFalse("收起 hides the more grid", room.findViewById(R.id.operation_gridview).isShown());
		assertTrue(room.findViewById(R.id.img_chat_more).isShown());

		tap(room.findViewById(R.id.btn_chatroom_gift));
		final View panel = room.findViewById(R.id.chatroom_gift_view);
		assertTrue("the gift panel shows 玫瑰", await(() -> JobTestSupport.find(panel, "玫瑰") != null
				&& JobTestSupport.seen(JobTestSupport.find(panel, "玫瑰"))));
		View cell = JobTestSupport.find(panel, "玫瑰");
		while (!(cell.getParent() instanceof GridView))
			cell = (View) cell.getParent();
		((GridView) cell.getParent()).performItemClick(cell, 0, 0);
		android.widget.PopupWindow users = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(await(() -> users.isShowing() && JobTestSupport.find(users.getContentView(), a[0]) != null));
		View row = JobTestSupport.find(users.getContentView(), a[0]);
		assertTrue(await(() -> JobTestSupport.seen(row)));
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.indexOfChild(row), 0);
		assertTrue(await(() -> "赠送成功，余额20钻石".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
		assertFalse("the gift panel closes once a gift is sent", panel.isShown());
	}

	@After
	public void dropUsers() {
		JobTestSupport.dropPushUsers();
	}

	@Test
	public void anEntryATextAndAVoiceShowLiveInAnotherMembersRoom() throws Exception {
		String[] a = JobTestSupport.pushUser("聊吧甲");
		String[] b = JobTestSupport.pushUser("聊吧乙");
		JobTestSupport.loggedInAs(b[0], b[1]);
		final XmppManager bPush = new XmppManager(RuntimeEnvironment.getApplication());
		bPush.regist();
		assertTrue(await(() -> bPush.isConnected()));
		final ChatRoomMainActivity bRoom = enter(b, "302");
		JobTestSupport.loggedInAs(a[0], a[1]);
		ServiceController<NotificationService> aPush = Robolectric.buildService(NotificationService.class).create();
		assertTrue(await(() -> NotificationService.getXmpp() != null && NotificationService.getXmpp().isConnected()));
		final ChatRoomMainActivity aRoom = enter(a, "302");
		try {
			assertTrue("B's room tells A came in", await(() -> shows(bRoom, "聊吧甲进入聊吧")));
			((EditText) aRoom.findViewById(R.id.message_et)).setText("有人一起聊吗");
			tap(aRoom.findViewById(R.id.btn_send_msg));
			assertTrue("B's room shows A's text", await(() -> listShows(bRoom, "有人一起聊吗")));

			tap(aRoom.findViewById(R.id.img_chat_voice));
			View hold = aRoom.findViewById(R.id.btn_send_voice_msg);
			assertTrue("按住说话 shows", await(() -> shows(hold, "按住说话") && hold.isShown() && hold.getWidth() > 0));
			hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			Thread.sleep(1100);
			hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			final String length = aRoom.voiceRecorder.getTime() + "\"";
			final ListView bList = (ListView) bRoom.findViewById(R.id.chatting_lv);
			assertTrue("B's room shows A's voice with its length", await(() -> JobTestSupport.find(bList, length) != null));
			// Robolectric's player plays only what it is told of: any file, for a second
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
			tap(JobTestSupport.find(bList, length));
			assertTrue("B's room plays A's voice", await(() -> bRoom.voiceManager.isPlaying()));
			final ListView aList = (ListView) aRoom.findViewById(R.id.chatting_lv);
			assertTrue("A's own voice shows its length, not failed", await(() -> JobTestSupport.find(aList, length) != null));

			tap(aRoom.findViewById(R.id.img_chat_face));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			final ViewPager pages = (ViewPager) aRoom.findViewById(R.id.myImageScrollView);
			assertTrue("the face panel opens", await(() -> pages.isShown() && pages.getChildCount() > 0));
			final GridView faces = (GridView) pages.getChildAt(0).findViewById(R.id.message_facebar_gv_emotes);
			assertTrue(await(() -> faces.getChildCount() > 3 && faces.getChildAt(3).isShown() && faces.getChildAt(3).getWidth() > 0));
			faces.performItemClick(faces.getChildAt(3), 3, 3);
			tap(aRoom.findViewById(R.id.sent_btn));
			assertTrue("B's room shows A's face", await(() -> listShows(bRoom, "[f003]")));

			tap(aRoom.findViewById(R.id.img_chat_face));
			assertFalse("a second tap closes the face panel", pages.isShown());
		} finally {
			aPush.destroy();
			bPush.disconnect();
		}
	}
}
