package os.xiehou360.im.mei.activity.chatgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.seen;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.cn.nortenex.andengine.entity.ChatGroupOperation;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

import cn.elderen.client.NotificationService;
import cn.elderen.client.XmppManager;
import os.xiehou360.im.mei.activity.MainActivity;
import os.xiehou360.im.mei.activity.SquareImageActivity;
import os.xiehou360.im.mei.wxapi.WXPayEntryActivity;
import os.xiehou360.im.mei.JobTestSupport;
import os.android.alipay.Alipay;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * A group made as AddMemberActivity makes it (mobileGroup.handler 3) shows in ChatGroupListActivity
 * (mobileGroup.get 6); opened from there, a text sent in ChatGroupMainActivity reaches the other member's open
 * chat of the group over XMPP (prosody, the stand-in's PushRelay handing it on) and shows to a member who opens
 * the group later (mobileGroup.get 1); a voice and a picture (their uploads) show there too, the voice plays on a tap
 * and the picture opens large; a voice still uploading while another is tapped to play ends as sent on its own row. A red packet paid through Alipay or WeChat (the stand-ins' switches) is posted
 * to the group, one the user did not pay is not; another member grabs a share and sees it in the packet's details.
 * The maker's 举报 of his group is kept; a group its maker dissolves leaves a member's 消息 tab (push 21).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	private static final String HANDLER = "http://api.groupchat.example/call.do?cmd=mobileGroup.handler";

	private static JobTestSupport.Reply call(String url, int requestType, Map<String, Object> map) throws Exception {
		JobTestSupport.Reply r = new JobTestSupport.Reply();
		new ChatGroupOperation(RuntimeEnvironment.getApplication(), r, url, requestType).requestActions(map, 1, null);
		return r.answer();
	}

	private static Map<String, Object> ask(String uid, String key, int type) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("loginKey", key);
		map.put("type", type);
		return map;
	}

	@After
	public void dropUsers() {
		JobTestSupport.dropPushUsers();
	}

	/** The logged-in user's group chat, opened from the group list. */
	private static ChatGroupMainActivity openChat(String groupName) throws Exception {
		final ChatGroupListActivity list = Robolectric.buildActivity(ChatGroupListActivity.class).setup().get();
		assertTrue(await(() -> shows(list, groupName)));
		ListView rows = (ListView) list.findViewById(R.id.listview);
		ListAdapter adapter = rows.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItemId(i) >= 0)
				rows.performItemClick(adapter.getView(i, null, rows), i, adapter.getItemId(i));
		Intent chat = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(ChatGroupMainActivity.class, chat).setup().get();
	}

	/** 我在本群的昵称, set from the chat's 设置. */
	private static void nickname(ChatGroupMainActivity chat, String name) throws Exception {
		chat.findViewById(R.id.title_right_tv).performClick();
		Activity settings = Robolectric.buildActivity(ChatGroupSettingActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		assertTrue(await(() -> shows(settings, "全部群聊成员(") && seen(settings.findViewById(R.id.ll_group_me))));
		settings.findViewById(R.id.ll_group_me).performClick();
		Activity edit = Robolectric.buildActivity(ChatGroupNameSettingActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.et_input_name)).setText(name);
		edit.findViewById(R.id.title_right_tv).performClick();
		assertTrue(await(() -> edit.isFinishing()));
	}

	/** Whether a row of the chat, as its adapter draws it, shows the text. */
	private static boolean chatShows(Activity chat, String text) {
		ListView list = (ListView) chat.findViewById(R.id.chatting_lv);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) != null && shows(list.getAdapter().getView(i, null, list), text))
				return true;
		return false;
	}

	@Test
	public void aTextInTheGroupShowsInTheOtherMembersChat() throws Exception {
		String[] a = JobTestSupport.pushUser("群友甲");
		String[] b = JobTestSupport.pushUser("群友乙");
		String[] c = JobTestSupport.freshUser("群友丙");
		Map<String, Object> create = ask(a[0], a[1], 3);
		create.put("uids", new JSONArray().put(b[0]).put(c[0]));
		assertNull(call(HANDLER, 6011, create).error);
		// B's phone: its push connection and the group's chat
		JobTestSupport.loggedInAs(b[0], b[1]);
		final XmppManager bPush = new XmppManager(RuntimeEnvironment.getApplication());
		bPush.regist();
		assertTrue(await(() -> bPush.isConnected()));
		ChatGroupMainActivity bChat = openChat("群友甲、群友乙、群友丙");
		// A's phone sends
		JobTestSupport.loggedInAs(a[0], a[1]);
		ServiceController<NotificationService> aPush = Robolectric.buildService(NotificationService.class).create();
		assertTrue(await(() -> NotificationService.getXmpp() != null && NotificationService.getXmpp().isConnected()));
		nickname(openChat("群友甲、群友乙、群友丙"), "爬山队长"); // his name in the group, kept for the chat opened next
		ChatGroupMainActivity aChat = openChat("群友甲、群友乙、群友丙");
		assertTrue(await(() -> !aChat.loading && !ShadowDialog.getLatestDialog().isShowing())); // its messages are loaded
		((EditText) aChat.findViewById(R.id.message_et)).setText("周末一起爬山吧");
		aChat.findViewById(R.id.btn_send_msg).performClick();
		boolean shown = await(() -> chatShows(bChat, "周末一起爬山吧") && chatShows(bChat, "爬山队长"));
		// a bought face (萌萌兔's 开心) shows as its picture in both chats; its row drawn again for the text shows none
		com.cn.nortenex.andengine.model.FaceInfo face = new com.cn.nortenex.andengine.model.FaceInfo();
		face.setFaceName("开心");
		face.setFaceImageUrl("http://img.service.example/face/1/1.png");
		aChat.sendFaceInfo(face);
		ListView aList = (ListView) aChat.findViewById(R.id.chatting_lv), bList = (ListView) bChat.findViewById(R.id.chatting_lv);
		shown = shown && await(() -> seen(aList, R.id.img_face) != null && seen(bList, R.id.img_face) != null);
		View faceRow = seen(aList, R.id.img_face);
		while (faceRow != null && faceRow.getParent() != aList)
			faceRow = (View) faceRow.getParent();
		int text = 0;
		while (!shows(aList.getAdapter().getView(text, null, aList), "周末一起爬山吧"))
			text++;
		assertFalse(faceRow != null && JobTestSupport.seen(aList.getAdapter().getView(text, faceRow, aList).findViewById(R.id.img_face)));
		// a voice held on 按住说话 and a picture: their uploads are their messages
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		aChat.findViewById(R.id.img_chat_voice).performClick();
		holdToSpeak(aChat);
		java.io.File png = java.io.File.createTempFile("group", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(80, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		aChat.sendImageMessage(png.getPath());
		shown = shown && await(() -> { // B scrolls down to them
			bList.setSelection(bList.getCount() - 1);
			return seen(bList, R.id.msg_voice_ll) != null && seen(bList, R.id.msg_img) != null;
		});
		aPush.destroy();
		bPush.disconnect();
		assertTrue("B's chat shows A's text, face, voice and picture", shown);
		// there the voice plays on a tap, and the picture opens large
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		seen(bList, R.id.msg_voice_box_ll).performClick();
		assertTrue(await(() -> bChat.voiceBroadcastOperation.isPlaying()));
		seen(bList, R.id.msg_img).performClick();
		assertEquals(SquareImageActivity.class.getName(), shadowOf(bChat).getNextStartedActivity().getComponent().getClassName());
		// C opens the group later: its earlier text is there (mobileGroup.get 1), the title counts three
		JobTestSupport.loggedInAs(c[0], c[1]);
		ChatGroupMainActivity cChat = openChat("群友甲、群友乙、群友丙");
		assertTrue(await(() -> chatShows(cChat, "周末一起爬山吧")));
		assertTrue(shows(cChat, "群友甲、群友乙、群友丙(3)"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Holds 按住说话 for a voice of three counted seconds and lets go. */
	private static void holdToSpeak(ChatGroupMainActivity chat) throws Exception {
		View hold = chat.findViewById(R.id.btn_send_voice_msg);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(2200);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** How many voice rows the chat's list has, and whether one of them, as its adapter draws it, still shows its upload. */
	private static int[] voices(ListView list) {
		int[] n = new int[2];
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (list.getAdapter().getItem(i) != null && row.findViewById(R.id.msg_voice_ll).getVisibility() == View.VISIBLE) {
				n[0]++;
				if (row.findViewById(R.id.progressbar).getVisibility() == View.VISIBLE)
					n[1]++;
			}
		}
		return n;
	}

	@Test
	public void aVoiceSentWhileAnotherIsTappedToPlayEndsItsOwnUpload() throws Exception {
		ownerOfAGroupWithZhouWen("录语音的群主");
		ChatGroupMainActivity chat = openChat("录语音的群主、周文");
		assertTrue(await(() -> !chat.loading && !ShadowDialog.getLatestDialog().isShowing()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		chat.findViewById(R.id.img_chat_voice).performClick();
		ListView list = (ListView) chat.findViewById(R.id.chatting_lv);
		holdToSpeak(chat);
		assertTrue("the first voice is sent", await(() -> voices(list)[0] == 1 && voices(list)[1] == 0 && seen(list, R.id.msg_voice_box_ll) != null));
		// a second voice, and while it uploads the first one is tapped to play
		holdToSpeak(chat);
		seen(list, R.id.msg_voice_box_ll).performClick();
		assertTrue(await(() -> chat.voiceBroadcastOperation.isPlaying()));
		assertTrue("the second voice is sent", await(() -> voices(list)[0] == 2 && voices(list)[1] == 0));
	}

	/** Sends a red packet of "30元红包" in 2 shares from the chat, through the Alipay screen (returns when it closed) or WeChat. */
	private static void sendRedPacket(ChatGroupMainActivity chat, boolean wechat) throws Exception {
		((GridView) chat.findViewById(R.id.operation_gridview)).performItemClick(null, 3, 3);
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(BriberyMoneySendActivity.class.getName(), next.getComponent().getClassName());
		Activity packet = Robolectric.buildActivity(BriberyMoneySendActivity.class, next).setup().get();
		assertEquals("选择", ((android.widget.TextView) packet.findViewById(R.id.diamond_count_tv)).getHint().toString()); // the empty row offers its choice
		assertTrue(await(() -> {
			packet.findViewById(R.id.diamond_count_ll).performClick();
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "30元红包");
		}));
		View choice = JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "30元红包");
		while (!(choice.getParent() instanceof AdapterView))
			choice = (View) choice.getParent();
		AdapterView<?> choices = (AdapterView<?>) choice.getParent();
		choices.performItemClick(choice, choices.getPositionForView(choice), choices.getPositionForView(choice));
		((EditText) packet.findViewById(R.id.bribery_money_count_et)).setText("2");
		assertTrue(JobTestSupport.seen(packet.findViewById(R.id.alipay_pay_img)));
		if (wechat)
			packet.findViewById(R.id.wechat_pay_ll).performClick();
		packet.findViewById(R.id.btn_send).performClick();
		Intent[] pay = new Intent[1];
		assertTrue(await(() -> (pay[0] = shadowOf(packet).getNextStartedActivity()) != null));
		if (wechat) { // WeChat answers with the pay result screen, whose paid answer closes the packet screen
			Robolectric.buildActivity(WXPayEntryActivity.class, pay[0]).setup();
			assertTrue(await(() -> packet.isFinishing()));
			return;
		}
		Activity alipay = Robolectric.buildActivity(Alipay.class, pay[0]).setup().get();
		assertTrue(await(() -> alipay.isFinishing()));
	}

	/** A new user who makes a group with 周文 (10002) and is logged in. */
	private static String[] ownerOfAGroupWithZhouWen(String name) throws Exception {
		String[] me = JobTestSupport.freshUser(name);
		Map<String, Object> create = ask(me[0], me[1], 3);
		create.put("uids", new JSONArray().put("10002"));
		assertNull(call(HANDLER, 6011, create).error);
		JobTestSupport.loggedInAs(me[0], me[1]);
		return me;
	}

	@Test
	public void aPaidRedPacketReachesTheGroupAndAnotherMemberGrabsAShare() throws Exception {
		String[] me = ownerOfAGroupWithZhouWen("发红包的群主");
		sendRedPacket(openChat("发红包的群主、周文"), false); // the user leaves the payment: nothing reaches the group
		PayTask.setPaidForTest(true);
		try {
			sendRedPacket(openChat("发红包的群主、周文"), false);
		} finally {
			PayTask.setPaidForTest(false);
		}
		ChatGroupMainActivity mine = openChat("发红包的群主、周文");
		assertTrue(await(() -> chatShows(mine, "恭喜发财，大吉大利！")));
		assertEquals(1, packets(mine));

		// 周文 opens the group, taps the packet and takes his share
		JobTestSupport.loggedInAs("10002", BackendServer.state().newLoginKey("10002"));
		ChatGroupMainActivity his = openChat("发红包的群主、周文");
		assertTrue(await(() -> packets(his) == 1));
		View close = tapPacket(his).findViewById(R.id.close_btn); // he closes it first
		assertTrue("关闭 shows", JobTestSupport.seen(close));
		close.performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		View open = tapPacket(his).findViewById(R.id.open_img); // 拆
		assertTrue("拆 shows", JobTestSupport.seen(open));
		open.performClick();
		Intent[] detail = new Intent[1];
		assertTrue(await(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && BriberyMoneyMainActivity.class.getName().equals(next.getComponent().getClassName()))
				detail[0] = next;
			return detail[0] != null;
		}));
		Activity shares = Robolectric.buildActivity(BriberyMoneyMainActivity.class, detail[0]).setup().get();
		assertTrue(await(() -> shows(shares, "150") && shows(shares, "周文") && shows(shares, "已领取1/2个")));

		// a packet paid through WeChat (the stand-in's switch) reaches the group as well
		JobTestSupport.loggedInAs(me[0], me[1]);
		WXAPIFactory.setPaidForTest(true);
		try {
			sendRedPacket(openChat("发红包的群主、周文"), true);
		} finally {
			WXAPIFactory.setPaidForTest(false);
		}
		ChatGroupMainActivity again = openChat("发红包的群主、周文");
		assertTrue(await(() -> packets(again) == 2));
	}

	/** Taps the chat's red packet row; returns the packet's dialog once it shows. */
	private static android.app.Dialog tapPacket(Activity chat) throws Exception {
		ListView list = (ListView) chat.findViewById(R.id.chatting_lv);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (shows(row, "恭喜发财，大吉大利！"))
				row.findViewById(R.id.msg_bribery_money_ll).performClick();
		}
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.open_img) != null));
		return ShadowDialog.getLatestDialog();
	}

	/** How many red packet rows the chat shows. */
	private static int packets(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chatting_lv);
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) != null && shows(list.getAdapter().getView(i, null, list), "恭喜发财，大吉大利！"))
				n++;
		return n;
	}

	@Test
	public void aNewGroupIsInTheGroupList() throws Exception {
		String[] me = ownerOfAGroupWithZhouWen("群主丙");
		final ChatGroupListActivity a = Robolectric.buildActivity(ChatGroupListActivity.class).setup().get();
		assertTrue("the group is listed", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(a, "群主丙、周文");
			}
		}));
		assertTrue("the maker's mark shows", JobTestSupport.seen(a.findViewById(R.id.owner_img)));
		// its maker's settings (mobileGroup.get 4): the name, both members, the maker's 删除并退出
		ChatGroupMainActivity chat = openChat("群主丙、周文");
		chat.findViewById(R.id.title_right_tv).performClick();
		Activity settings = Robolectric.buildActivity(ChatGroupSettingActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		assertTrue(await(() -> shows(settings, "全部群聊成员(2)") && shows(settings, "群主丙、周文") && shows(settings, "删除并退出")));
		GridView heads = (GridView) settings.findViewById(R.id.gv_group_members); // a member's cell is no taller than 添加's
		assertEquals(heads.getChildAt(2).getHeight(), heads.getChildAt(0).getHeight());
		assertTrue("a member without a picture shows the plain head", seen(heads.getChildAt(0).findViewById(R.id.iv_head)));
		heads.performItemClick(heads.getChildAt(2), 2, 2); // 添加 opens AddMemberActivity under the app's title bar: 添加成员, 确定, and 返回 closes it
		Activity adding = Robolectric.buildActivity(AddMemberActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertTrue(shows(adding.findViewById(R.id.rl_title), "添加成员") && seen(adding.findViewById(R.id.title_right_tv)) && seen(adding.findViewById(R.id.title_left_tv)));
		adding.findViewById(R.id.title_left_tv).performClick();
		assertTrue(adding.isFinishing());
		settings.findViewById(R.id.tv_all_members).performClick(); // the member list's 返回 reads once: its picture, no text beside it
		android.widget.TextView back = Robolectric.buildActivity(ChatGroupMemberOptActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get().findViewById(R.id.title_left_tv);
		assertTrue(back.getCompoundDrawables()[0] != null && back.getTextSize() == 0);
		// 群头像 from the album, cropped and sent, is the group's head when its settings open again
		java.io.File picture = java.io.File.createTempFile("group", ".jpg");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400, 400, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		settings.findViewById(R.id.ll_group_head).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView from = (ListView) JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").getParent();
		from.performItemClick(from.getChildAt(0), 0, 0);
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
		Intent cropping = shadowOf(settings).getNextStartedActivity();
		Activity crop = Robolectric.buildActivity(os.xiehou360.im.mei.image.CropAndSendImg.class, cropping).setup().get();
		crop.findViewById(R.id.cropimg_btn_send).performClick();
		assertTrue(await(() -> crop.isFinishing()));
		shadowOf(settings).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		chat.findViewById(R.id.title_right_tv).performClick();
		Activity reopened = Robolectric.buildActivity(ChatGroupSettingActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		assertTrue("the group's head is kept", await(() -> seen(reopened.findViewById(R.id.iv_chatgroup))));
		heads.performItemClick(heads.getChildAt(2), 2, 2); // 添加 again, the members' pages read to their end: each member once
		assertEquals(2, ((java.util.List<?>) shadowOf(settings).getNextStartedActivity().getSerializableExtra("list")).size());
		// 举报 (mobileReport.add 17, the group's id as tid): a reason and 确定 send it; it is kept, nobody is blacklisted
		assertTrue(JobTestSupport.seen(settings.findViewById(R.id.ll_report)));
		settings.findViewById(R.id.ll_report).performClick();
		Activity report = Robolectric.buildActivity(ChatGroupUpdateActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView reasons = (ListView) report.findViewById(R.id.listview);
		reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
		assertTrue(JobTestSupport.seen(report.findViewById(R.id.title_right_tv)));
		report.findViewById(R.id.title_right_tv).performClick();
		assertTrue(await(() -> report.isFinishing()));
		assertEquals("举报成功，我们将尽快核实处理。", ShadowToast.getTextOfLatestToast());
		assertNull(BackendServer.state().find("blacks", "uid", me[0]));
		// 删除并退出 (mobileGroup.handler 3 with the group) dissolves the maker's group
		settings.findViewById(R.id.btn_delete_and_exit).performClick();
		JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除并退出").performClick();
		assertTrue(await(() -> settings.isFinishing()));
		assertTrue(((java.util.List<?>) call("http://api.groupchat.example/call.do?cmd=mobileGroup.get", 6003, ask(me[0], me[1], 6)).object).isEmpty());
	}

	@Test
	public void aDissolvedGroupLeavesTheMembersMessageTab() throws Exception {
		String[] maker = JobTestSupport.freshUser("散群的群主");
		String[] me = JobTestSupport.pushUser("散群的群员");
		Map<String, Object> create = ask(maker[0], maker[1], 3);
		create.put("uids", new JSONArray().put(me[0]));
		assertNull(call(HANDLER, 6011, create).error);
		// the member says a line in the group and leaves its chat: the group is a row of his 消息 tab
		JobTestSupport.loggedInAs(me[0], me[1]);
		ServiceController<NotificationService> push = Robolectric.buildService(NotificationService.class).create();
		assertTrue(await(() -> NotificationService.getXmpp() != null && NotificationService.getXmpp().isConnected()));
		ChatGroupMainActivity chat = openChat("散群的群主、散群的群员");
		assertTrue(await(() -> !chat.loading && !ShadowDialog.getLatestDialog().isShowing())); // its messages are loaded
		((EditText) chat.findViewById(R.id.message_et)).setText("大家好");
		chat.findViewById(R.id.btn_send_msg).performClick();
		assertTrue(await(() -> chatShows(chat, "大家好")));
		chat.backAction();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(JobTestSupport.seen(main.findViewById(R.id.main_tab_message_tv)));
		main.findViewById(R.id.main_tab_message_tv).performClick();
		assertTrue(await(() -> shows(main, "散群的群主、散群的群员")));
		// a finger on the group's row (its last line, whose links make it clickable) opens the group's chat, as a private row opens its chat
		View row = JobTestSupport.find(main.getWindow().getDecorView(), "散群的群主、散群的群员");
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		row = row.findViewById(R.id.content_tv);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the list's click follows the pressed state
		Intent opened;
		while ((opened = shadowOf(main).getNextStartedActivity()) != null && !ChatGroupMainActivity.class.getName().equals(opened.getComponent().getClassName())) {
		}
		assertTrue("a finger on the group's row opens its chat", opened != null);
		// the maker's 删除并退出 (mobileGroup.handler 3 with the group): push 21 takes the row out
		Map<String, Object> dissolve = ask(maker[0], maker[1], 3);
		dissolve.put("groupId", BackendServer.state().find("chat_groups", "createUid", maker[0]).getString("chatGroupId"));
		assertNull(call(HANDLER, 6011, dissolve).error);
		boolean gone = await(() -> !shows(main, "散群的群主、散群的群员"));
		push.destroy();
		assertTrue("the dissolved group leaves the 消息 tab", gone);
	}

	/** 群公告 opened from the settings and left by 返回 lets go of its receiver. */
	@Test
	public void theNoticeScreenLeftByBackLeavesNoReceiver() throws Exception {
		String[] me = ownerOfAGroupWithZhouWen("发公告的群主");
		Map<String, Object> notice = ask(me[0], me[1], 8);
		notice.put("groupId", BackendServer.state().find("chat_groups", "createUid", me[0]).getString("chatGroupId"));
		notice.put("about", "周末聚餐");
		assertNull(call(HANDLER, 6011, notice).error);
		ChatGroupMainActivity chat = openChat("发公告的群主、周文");
		chat.findViewById(R.id.title_right_tv).performClick();
		Activity settings = Robolectric.buildActivity(ChatGroupSettingActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		assertTrue(await(() -> seen(settings.findViewById(R.id.ll_group_notice))));
		settings.findViewById(R.id.ll_group_notice).performClick();
		org.robolectric.android.controller.ActivityController<ChatGroupNoticeActivity> page = Robolectric.buildActivity(ChatGroupNoticeActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup();
		assertTrue(await(() -> shows(page.get(), "周末聚餐")));
		page.get().findViewById(R.id.title_left_tv).performClick();
		assertTrue(page.get().isFinishing());
		page.pause().stop().destroy();
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			assertFalse(w.getIntentFilter().hasAction("publish_need_close"));
	}

	@Test
	public void groupActionsWithoutASessionAreRefused() throws Exception {
		String[] me = JobTestSupport.freshUser("群主丁");
		assertEquals(401, call(HANDLER, 6001, ask(me[0], "wrongkey", 1)).code);
		assertEquals(401, call(HANDLER, 6011, ask(me[0], "wrongkey", 3)).code);
	}
}
