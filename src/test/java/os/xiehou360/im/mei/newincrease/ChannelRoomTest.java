package os.xiehou360.im.mei.newincrease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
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
import org.robolectric.shadows.ShadowToast;

import cn.elderen.client.NotificationIQ;
import cn.elderen.client.NotificationService;
import cn.elderen.client.XmppManager;

import com.cn.nortenex.andengine.model.ChannelInfo;
import com.cn.nortenex.andengine.model.FaceInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.ChannelActivity;
import os.xiehou360.im.mei.activity.channel.ChannelContributionListActivity;
import os.xiehou360.im.mei.activity.channel.ChatPersonActivity;
import os.xiehou360.im.mei.activity.channel.model.GuestLiveApplyInfo;
import os.xiehou360.im.mei.activity.face.FaceDetailActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.newincrease.mqtt.managers.MqttManager;
import stubs.server.BackendServer;
import stubs.server.PushRelay;

/**
 * NewChannelActivity, the room joined over mosquitto (127.0.0.1:1883): a line typed in the room comes
 * back on the room's topic; the host who takes the mic and the listeners see him on it, a listener the owner invites too, a guest on a seat too; a listener's gift to the
 * host leaves his diamonds and puts him on the channel's contribution board, one past his diamonds prompts a top-up, a loop gift sent
 * again by 连发 is counted in the room's gift banner and ends when its countdown runs out; the host opens a listener's card
 * from his chat line and mutes or kicks him from it, and the listener's room shows the mute and closes on the
 * kick; he speaks again after the mute's 3 minutes and comes in again after the kick's 10. The other user's side is sent by his app's own request (ChannelRequest) in each test's own channel.
 * The older room (ChannelActivity) hears its chat and its mic over XMPP (prosody behind the stand-in's PushRelay).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelRoomTest {

	/** Logs in (uid, key) and lets the app join MQTT as SplashActivity's startService() does. */
	private static void connected(String uid, String key) throws Exception {
		JobTestSupport.loggedInAs(uid, key);
		final boolean[] up = new boolean[1]; // heard as the app's screens hear it (the list of sent broadcasts grows on MQTT's thread)
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				up[0] = true;
			}
		}, new IntentFilter("com.xiehou360.im.mei.mqtt.connectSuccess"));
		XiehouApplication.getInstance().startService();
		joined = true;
		assertTrue("MQTT connected", JobTestSupport.await(() -> up[0]));
	}

	private static String[] connected(String name) throws Exception {
		String[] me = JobTestSupport.freshUser(name);
		connected(me[0], me[1]);
		return me;
	}

	/** A channel of its own for the test, made by a fresh owner's app (channel.addInfo): {uid, key, channelId}. */
	private static String[] ownChannel(String owner) throws Exception {
		String[] o = JobTestSupport.freshUser(owner);
		JobTestSupport.Reply r = new JobTestSupport.Reply();
		new ChannelRequest(RuntimeEnvironment.getApplication(), r, 6040).uploadCreateData(o[0], o[1], 1, owner + "的频道",
				"http://img.example/channel/cover.jpg");
		return new String[] { o[0], o[1], (String) r.answer().object1 };
	}

	/** What another user's app sends: a ChannelRequest of that type with his session and the params (not awaited). */
	private static JobTestSupport.Reply other(String[] user, int type, String channelId, Object... params) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", Long.valueOf(user[0]));
		map.put("loginKey", user[1]);
		map.put("channelId", Long.valueOf(channelId));
		for (int i = 0; i < params.length; i += 2) {
			map.put((String) params[i], params[i + 1]);
		}
		JobTestSupport.Reply r = new JobTestSupport.Reply();
		new ChannelRequest(RuntimeEnvironment.getApplication(), r, type).sendRequest(map, 0, null);
		return r;
	}

	/** Opens NewChannelActivity on a channel and waits until the room's entry answer is shown. */
	private static NewChannelActivity enter(String channelId) throws Exception {
		final NewChannelActivity a = Robolectric.buildActivity(NewChannelActivity.class,
				new Intent().putExtra("channelId", channelId)).setup().get();
		assertTrue("entered", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(a.findViewById(R.id.tv_channel_hot), "热");
			}
		}));
		return a;
	}

	private static boolean chatShows(final NewChannelActivity a, final String text) throws Exception {
		return JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(a.findViewById(R.id.rv_chat), text);
			}
		});
	}

	private static void say(NewChannelActivity a, String text) throws Exception {
		((EditText) a.findViewById(R.id.broadcast_et)).setText(text);
		assertTrue("the send button shows its picture", JobTestSupport.seen(a.findViewById(R.id.img_broadcast_send)));
		a.findViewById(R.id.img_broadcast_send).performClick();
		assertTrue("the line came back over MQTT and shows in the room", chatShows(a, text));
	}

	private static boolean toasted(final String text) throws Exception {
		return JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Taps the head of the chat line that shows the text (found again each time: the list rebinds its rows as
	 * messages arrive) until the room shows the card that names the user; returns the card.
	 */
	private static View cardOf(final NewChannelActivity a, final String text, final String name) throws Exception {
		final View[] card = new View[1];
		final long[] tapped = { 0 };
		assertTrue("a card shows " + name, JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				if (p != null && p.isShowing() && JobTestSupport.find(p.getContentView(), name) != null) {
					card[0] = p.getContentView();
					return true;
				}
				View line = JobTestSupport.find(a.findViewById(R.id.rv_chat), text);
				while (line != null && ((View) line.getParent()).getId() != R.id.rv_chat)
					line = (View) line.getParent();
				if (line != null && System.currentTimeMillis() - tapped[0] > 1000) {
					tapped[0] = System.currentTimeMillis();
					line.findViewById(R.id.rl_head).performClick();
				}
				return false;
			}
		}));
		return card[0];
	}

	/**
	 * The content of the last popup on the screen that shows the text (a text field's own floating toolbar may have
	 * come up after it).
	 */
	private static View popupShowing(final String text) throws Exception {
		final View[] content = new View[1];
		assertTrue("a pop-up shows " + text, JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
				for (int i = windows.size() - 1; i >= 0; i--) {
					content[0] = windows.get(i);
					while (content[0].getClass().getName().startsWith("android.widget.PopupWindow$")) // its decor and background
						content[0] = ((android.view.ViewGroup) content[0]).getChildAt(0);
					if (content[0] != windows.get(i) && content[0].isShown() && JobTestSupport.find(content[0], text) != null)
						return true;
				}
				return false;
			}
		}));
		return content[0];
	}

	/** A line said in the room shows there; the room's share (index_v3.getShareLink) sends the channel to WeChat. */
	@Test
	public void aMessageSentInTheRoomShowsThereAndTheRoomIsShared() throws Exception {
		connected("听众甲");
		NewChannelActivity a = enter("800003");
		say(a, "大家晚上好");
		assertFalse("the room stays open", a.isFinishing());

		View share = a.findViewById(R.id.title_right_share);
		assertTrue(JobTestSupport.seen(share) && JobTestSupport.seen(a.findViewById(R.id.img_broadcast_gift)));
		assertTrue("the banner column's 展开", JobTestSupport.seen(a.findViewById(R.id.iv_banner_control)));
		share.performClick();
		View sheet = popupShowing(RuntimeEnvironment.getApplication().getString(R.string.label_ll_wechat));
		assertTrue(JobTestSupport.seen(sheet.findViewById(R.id.ll_wechat)));
		sheet.findViewById(R.id.ll_wechat).performClick();
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals("交友大厅", sent.getStringExtra("share_title"));
		assertEquals("http://img.example/channel/800003.jpg", sent.getStringExtra("share_image"));
		assertTrue(sent.getStringExtra("share_link").contains("channelId=800003"));
	}

	/**
	 * A face bought in the store (萌萌兔's 开心), sent from the room's private chat (ChatPersonActivity, as the room's 消息
	 * list opens it), shows as its picture in the chat's row.
	 */
	@Test
	public void aBoughtFaceShowsInTheRoomsPrivateChat() throws Exception {
		String[] me = JobTestSupport.freshUser("买表情听众");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", me[0]).put("jewel", 0).put("bean", 60));
		JobTestSupport.loggedInAs(me[0], me[1]);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FaceInfo pack = new FaceInfo();
		pack.setFacePackageId(1);
		final FaceDetailActivity store = Robolectric.buildActivity(FaceDetailActivity.class, new Intent().putExtra("faceInfo", pack)).setup().get();
		final Button buy = (Button) store.findViewById(R.id.operation_btn);
		assertTrue(JobTestSupport.await(() -> buy.getText().length() > 0));
		buy.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		assertTrue("bought and downloaded", JobTestSupport.await(() -> JobTestSupport.shows(store, "已拥有")));

		final ChatPersonActivity chat = Robolectric.buildActivity(ChatPersonActivity.class,
				new Intent().putExtra("uid", "10002").putExtra("name", "周文")).setup().get();
		chat.findViewById(R.id.img_chat_face).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the panel opens once the keyboard has closed
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(chat.findViewById(R.id.content_ll))));
		((LinearLayout) chat.findViewById(R.id.content_ll)).getChildAt(0).performClick();
		GridView faces = (GridView) ((ViewPager) chat.findViewById(R.id.myImageScrollView)).getChildAt(0)
				.findViewById(R.id.message_facebar_gv_emotes);
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		chat.findViewById(R.id.img_chat_face).performClick(); // the panel closes: the row shows
		final ListView rows = (ListView) chat.findViewById(R.id.chatting_lv);
		assertTrue("the bought face shows as its picture", JobTestSupport.await(() -> JobTestSupport.seen(rows, R.id.img_face) != null));
	}

	/** The app-wide topic that startService() subscribes (MqttAppManager): a server notice shows in the open room. */
	@Test
	public void anAppWideNoticeShowsInTheRoom() throws Exception {
		connected("听众丙");
		NewChannelActivity a = enter("800002");
		MqttClient server = new MqttClient("tcp://127.0.0.1:1883", "test-" + System.nanoTime(), new MemoryPersistence());
		server.connect();
		JSONObject body = new JSONObject().put("user", new JSONObject().put("uid", 10002).put("name", "系统")).put("userLabel", new JSONObject())
				.put("msg", new JSONObject().put("content", "今晚八点全服抽奖"));
		server.publish("lianai/server/broadcast/app", new JSONObject().put("action", "notice").put("data",
				new JSONObject().put("type", 20102).put("subType", 200).put("body", body)).toString().getBytes("UTF-8"), 2, false);
		server.disconnect();
		assertTrue(chatShows(a, "今晚八点全服抽奖"));
	}

	/** The host taps his place on the mic: he pushes (the gift button turns into "leave the mic") and the room names him. */
	@Test
	public void theHostTakesTheMic() throws Exception {
		String[] channel = ownChannel("麦主甲");
		connected(channel[0], channel[1]);
		final NewChannelActivity a = enter(channel[2]);
		say(a, "试音");
		assertEquals("", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
		a.findViewById(R.id.fl_channel_musicer).performClick();
		assertTrue("the room shows who is on the mic", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return "麦主甲".equals(((TextView) a.findViewById(R.id.title_tv)).getText().toString());
			}
		}));
		assertTrue("the publisher's gift button leaves the mic", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				ImageButton gift = (ImageButton) a.findViewById(R.id.img_broadcast_gift);
				return gift.getDrawable() != null
						&& shadowOf(gift.getDrawable()).getCreatedFromResId() == R.drawable.ic_channel_down_wheat;
			}
		}));
	}

	/**
	 * The owner 抱上麦 a listener (channel_v3.pubInvite): the listener's room asks him, and 开始聊天 puts him on the mic;
	 * the owner's 下麦 takes him off again.
	 */
	@Test
	public void aListenerTheOwnerInvitesTakesTheMic() throws Exception {
		String[] channel = ownChannel("抱麦房主");
		String[] me = connected("被抱听众");
		final NewChannelActivity a = enter(channel[2]);
		say(a, "在吗");
		other(channel, 6118, channel[2], "tid", Long.valueOf(me[0]));
		final View[] start = new View[1];
		assertTrue("the invitation asks him", JobTestSupport.await(() -> ShadowDialog.getLatestDialog() != null
				&& (start[0] = JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开始聊天")) != null
				&& JobTestSupport.seen(start[0])));
		start[0].performClick();
		assertTrue("he is on the mic", JobTestSupport.await(() -> "被抱听众".equals(((TextView) a.findViewById(R.id.title_tv)).getText().toString())));
		other(channel, 6117, channel[2]); // the owner's 下麦 on him (channel_v3.pubDrop): his mic is free and his gift button back
		ImageButton gift = (ImageButton) a.findViewById(R.id.img_broadcast_gift);
		assertTrue(JobTestSupport.await(() -> "".equals(((TextView) a.findViewById(R.id.title_tv)).getText().toString())
				&& shadowOf(gift.getDrawable()).getCreatedFromResId() == R.drawable.ic_channel_sendgift_bottom));
	}

	/**
	 * A listener sees the host come on the mic, sends him a gift from the gift panel (his diamonds go down as the
	 * stand-in's account says, and the gift's line comes back to the room) and finds himself on the channel's contribution board.
	 */
	@Test
	public void aGiftToTheHostShowsOnTheContributionBoard() throws Exception {
		String[] channel = ownChannel("麦主乙");
		String[] me = JobTestSupport.freshUser("送礼听众");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", me[0]).put("jewel", 150).put("bean", 0));
		connected(me[0], me[1]);
		final NewChannelActivity a = enter(channel[2]);
		say(a, "主播快上麦");
		other(channel, 6116, channel[2], "cdnId", 2); // ChannelRequest hands on no answer of 6116: the room hears it
		assertTrue("the host on the mic shows", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return "麦主乙".equals(((TextView) a.findViewById(R.id.title_tv)).getText().toString());
			}
		}));

		final ImageView top = (ImageView) a.findViewById(R.id.iv_channel_point_1); // the biggest giver's head, beside 贡献榜
		assertNull("no giver yet, though I am in the room", top.getDrawable());
		a.findViewById(R.id.img_broadcast_gift).performClick();
		final View panel = popupShowing("跑车");
		assertEquals("150", ((TextView) panel.findViewById(R.id.diamond_tv)).getText().toString());
		View car = JobTestSupport.find(panel, "跑车");
		while (!car.hasOnClickListeners())
			car = (View) car.getParent();
		car.performClick();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(panel, "100") && JobTestSupport.seen(panel.findViewById(R.id.btn_send))));
		panel.findViewById(R.id.btn_send).performClick();
		assertTrue("the panel shows the diamonds left", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return "50".equals(((TextView) panel.findViewById(R.id.diamond_tv)).getText().toString());
			}
		}));
		assertTrue("the gift's line reaches the room", chatShows(a, "送给麦主乙 跑车 x1"));
		panel.findViewById(R.id.btn_send).performClick(); // 100 more with 50 left: the top-up prompt
		assertTrue(JobTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "钻石余额不足") != null));
		View rose = JobTestSupport.find(panel, "玫瑰"); // a loop gift: 连发 sends it again in its loop, and the room counts the loop
		while (!rose.hasOnClickListeners())
			rose = (View) rose.getParent();
		rose.performClick();
		final List<String> counted = new CopyOnWriteArrayList<String>(); // what the gift banners show (one ends 1.5 s after its last gift)
		for (int row : new int[] { R.id.gift_animation_item_view1, R.id.gift_animation_item_view2 }) {
			final TextView count = (TextView) a.findViewById(row).findViewById(R.id.gift_num_tv);
			count.addTextChangedListener(new android.text.TextWatcher() {
				public void beforeTextChanged(CharSequence text, int start, int before, int after) {
				}

				public void onTextChanged(CharSequence text, int start, int before, int after) {
				}

				public void afterTextChanged(android.text.Editable text) {
					counted.add(count.isShown() ? text.toString() : "");
				}
			});
		}
		panel.findViewById(R.id.btn_send).performClick();
		for (int left = 49; left > 47; left--) {
			final String shown = String.valueOf(left);
			assertTrue(JobTestSupport.await(() -> shown.equals(((TextView) panel.findViewById(R.id.diamond_tv)).getText().toString())
					&& JobTestSupport.seen(panel.findViewById(R.id.ll_send_lianfa))));
			panel.findViewById(R.id.ll_send_lianfa).performClick();
		}
		assertTrue("the gift banner counts the loop", JobTestSupport.await(() -> counted.contains("x3")));
		// the loop's countdown runs out: the panel ends the loop (channel_v3.sendGiftLoopBreak) and shows 发送 again
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(panel.findViewById(R.id.btn_send))
				&& BackendServer.state().table("channel_trades").toString().contains("\"loopEnded\":true")));
		assertFalse("非法操作".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5)); // the room asks its value every 10 s
		assertTrue("the giver's head shows beside 贡献榜", JobTestSupport.await(() -> JobTestSupport.seen(top)));

		assertTrue(JobTestSupport.seen(a.findViewById(R.id.iv_channel_point_more)));
		a.findViewById(R.id.iv_channel_point_more).performClick();
		Intent board = shadowOf(a).getNextStartedActivity();
		assertEquals(ChannelContributionListActivity.class.getName(), board.getComponent().getClassName());
		final ChannelContributionListActivity list = Robolectric.buildActivity(ChannelContributionListActivity.class, board)
				.setup().get();
		assertTrue("the giver is on the board", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(list, "送礼听众") && JobTestSupport.shows(list, "103");
			}
		}));
		assertTrue("the board starts on 今日", ((android.widget.RadioButton) list.findViewById(R.id.day_rb)).isChecked());
	}

	/** A guest who takes seat 2 shows his head in the room's second seat, empty again when the host drops him or he leaves the room; a seat the owner locks shows closed. */
	@Test
	public void aGuestOnASeatShowsInTheRoom() throws Exception {
		String[] channel = ownChannel("房主戊");
		String[] guest = JobTestSupport.freshUser("连麦嘉宾");
		connected("看连麦听众");
		final NewChannelActivity a = enter(channel[2]);
		say(a, "等嘉宾");
		other(guest, 6109, channel[2], "seq", 2).answer();
		assertTrue("the guest's head shows on seat 2", seatShowsHead(a, 1, true));
		assertFalse(seatShowsHead(a, 0, true));
		other(channel, 6110, channel[2], "tid", Long.valueOf(guest[0])); // no answer of 6110 is handed on: the room hears it
		assertTrue("seat 2 is empty again", seatShowsHead(a, 1, false));
		other(channel, 6111, channel[2], "seq", 3, "forbid", 1); // the owner's 锁定麦位
		assertTrue("seat 3 shows it is closed", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				View seat = ((android.view.ViewGroup) a.findViewById(R.id.rv_conference_pos)).getChildAt(2);
				ImageView closed = seat == null ? null : (ImageView) seat.findViewById(R.id.iv_close_and_fend_conference);
				return closed != null && closed.getDrawable() != null
						&& shadowOf(closed.getDrawable()).getCreatedFromResId() == R.drawable.icon_fengmai;
			}
		}));
		other(guest, 6109, channel[2], "seq", 2).answer();
		assertTrue(seatShowsHead(a, 1, true));
		other(guest, 6107, channel[2]).answer(); // he leaves the room from his seat
		assertTrue("his seat is empty again", seatShowsHead(a, 1, false));
	}

	/** The host comes into his room already on its mic (the entry says so, no 20001 reaches him): a guest's seat shows. */
	@Test
	public void theHostBackOnHisMicSeesAGuestTakeASeat() throws Exception {
		String[] channel = ownChannel("回房麦主");
		String[] guest = JobTestSupport.freshUser("回房嘉宾");
		other(channel, 6116, channel[2], "cdnId", 2);
		assertTrue(JobTestSupport.await(() -> BackendServer.state().find("channel_list", "channelId", channel[2]).has("liveUid")));
		connected(channel[0], channel[1]);
		final NewChannelActivity a = enter(channel[2]);
		assertEquals("回房麦主", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
		other(guest, 6109, channel[2], "seq", 2).answer();
		assertTrue("the guest's head shows on seat 2", seatShowsHead(a, 1, true));
	}

	private static boolean seatShowsHead(final NewChannelActivity a, final int cell, final boolean head) throws Exception {
		return JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				android.view.ViewGroup seats = (android.view.ViewGroup) a.findViewById(R.id.rv_conference_pos);
				View seat = seats.getChildAt(cell);
				return seat != null && (seat.findViewById(R.id.rl_conference_head).getVisibility() == View.VISIBLE) == head;
			}
		});
	}

	/** The host taps a listener's head in the chat: the card names him, and its 管理 offers mute, 抱上麦 (then 下麦) and kick. */
	@Test
	public void theHostMutesAndKicksFromAListenersCard() throws Exception {
		String[] channel = ownChannel("房主丙");
		String[] listener = JobTestSupport.freshUser("吵闹听众");
		connected(channel[0], channel[1]);
		NewChannelActivity a = enter(channel[2]);
		other(listener, 6106, channel[2]).answer();
		other(listener, 6120, channel[2], "content", "我要捣乱");
		assertTrue(chatShows(a, "我要捣乱"));

		View card = cardOf(a, "我要捣乱", "吵闹听众");
		assertTrue(JobTestSupport.seen(card.findViewById(R.id.iv_close)) && JobTestSupport.seen(card.findViewById(R.id.tv_channel_set_mngr)));
		card.findViewById(R.id.tv_channel_set_mngr).performClick();
		View manage = managerPop();
		assertEquals(View.VISIBLE, manage.findViewById(R.id.ib_forbid).getVisibility());
		assertEquals(View.VISIBLE, manage.findViewById(R.id.ib_quit).getVisibility());
		manage.findViewById(R.id.ib_forbid).performClick();
		assertTrue(toasted("已禁言3分钟"));
		// 抱上麦 (the owner's): his app answers the invitation and the room shows him on the mic
		cardOf(a, "我要捣乱", "吵闹听众").findViewById(R.id.tv_channel_set_mngr).performClick();
		manage = managerPop();
		assertTrue(JobTestSupport.seen(manage.findViewById(R.id.ib_up_down)));
		manage.findViewById(R.id.ib_up_down).performClick();
		assertTrue(JobTestSupport.await(() -> BackendServer.state().find("channel_list", "channelId", channel[2]).has("micInvite")));
		other(listener, 6119, channel[2]); // no answer of 6119 is handed on: the room hears it
		assertTrue(JobTestSupport.await(() -> "吵闹听众".equals(((TextView) a.findViewById(R.id.title_tv)).getText().toString())));
		// 下麦 on him (the same button now shows it): the room's mic is free again
		cardOf(a, "我要捣乱", "吵闹听众").findViewById(R.id.tv_channel_set_mngr).performClick();
		ImageButton drop = (ImageButton) managerPop().findViewById(R.id.ib_up_down);
		assertTrue(JobTestSupport.seen(drop) && shadowOf(drop.getDrawable()).getCreatedFromResId() == R.drawable.selector_btn_channel_mngr_drop_publish);
		drop.performClick();
		assertTrue(JobTestSupport.await(() -> "".equals(((TextView) a.findViewById(R.id.title_tv)).getText().toString())));

		cardOf(a, "我要捣乱", "吵闹听众").findViewById(R.id.tv_channel_set_mngr).performClick();
		managerPop().findViewById(R.id.ib_quit).performClick();
		assertTrue(toasted("已踢出频道10分钟"));
	}

	/** The owner makes a listener an admin (channel_v3.visitorSetAdmin): his room hears it, drops 订阅 and his card of another offers 管理; taken back, not, and 已订阅 shows. */
	@Test
	public void aListenerTheOwnerMakesAdminManagesFromACard() throws Exception {
		String[] channel = ownChannel("设管房主");
		String[] other = JobTestSupport.freshUser("另一听众乙");
		String[] me = connected("新管理员");
		final NewChannelActivity a = enter(channel[2]);
		other(other, 6106, channel[2]).answer();
		other(other, 6120, channel[2], "content", "谁是管理");
		assertTrue(chatShows(a, "谁是管理"));
		other(channel, 6128, channel[2], "tid", Long.valueOf(me[0]), "op", 1);
		assertTrue("his room hears he is an admin", JobTestSupport.await(() -> a.mFollowType == 1));
		ImageButton sub = (ImageButton) a.findViewById(R.id.ib_subscription);
		assertEquals("an admin has no 订阅", View.GONE, sub.getVisibility());
		cardOf(a, "谁是管理", "另一听众乙").findViewById(R.id.tv_channel_set_mngr).performClick();
		View manage = managerPop();
		assertTrue(JobTestSupport.seen(manage.findViewById(R.id.ib_forbid)) && JobTestSupport.seen(manage.findViewById(R.id.ib_quit)));
		assertEquals(View.GONE, manage.findViewById(R.id.ib_set_mnger).getVisibility());
		manage.findViewById(R.id.ib_forbid).performClick();
		assertTrue(toasted("已禁言3分钟"));
		other(channel, 6128, channel[2], "tid", Long.valueOf(me[0]), "op", 0);
		assertTrue("and that he is one no more", JobTestSupport.await(() -> a.mFollowType == 0));
		assertTrue("a subscriber: 已订阅", JobTestSupport.seen(sub) && shadowOf(sub.getDrawable()).getCreatedFromResId() == R.drawable.pindao_bth_yidingyue);
		assertEquals(View.GONE, cardOf(a, "谁是管理", "另一听众乙").findViewById(R.id.tv_channel_set_mngr).getVisibility());
	}

	/** Made an admin (20007), his room's game page is handed nothing: an admin change is no penetration message. */
	@Test
	public void anAdminChangeReachesNoGamePage() throws Exception {
		String[] channel = ownChannel("设管房主丙");
		String[] me = connected("管理员丙");
		final NewChannelActivity a = enter(channel[2]);
		other(channel, 6128, channel[2], "tid", Long.valueOf(me[0]), "op", 1);
		assertTrue(JobTestSupport.await(() -> a.mFollowType == 1));
		say(a, "我是管理"); // its line comes through the same queue after the admin message
		assertNull(shadowOf((android.webkit.WebView) a.findViewById(R.id.wv_game)).getLastLoadedUrl());
	}

	private static View managerPop() throws Exception {
		final View[] content = new View[1];
		assertTrue("the manager's pop-up shows", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				content[0] = p == null || !p.isShowing() ? null : p.getContentView();
				return content[0] != null && content[0].findViewById(R.id.ib_quit) != null;
			}
		}));
		return content[0];
	}

	/** The listener's side: the host mutes him (his input closes) and kicks him (his room closes). */
	@Test
	public void aMutedListenerCannotSpeakAndAKickedOneLeaves() throws Exception {
		String[] channel = ownChannel("房主丁");
		String[] me = connected("被管听众");
		final NewChannelActivity a = enter(channel[2]);
		say(a, "我在听");
		other(channel, 6125, channel[2], "tid", Long.valueOf(me[0]), "forbid", 1);
		assertTrue(toasted("你已被禁言3分钟"));
		assertFalse(a.findViewById(R.id.broadcast_et).isEnabled());
		backdate(channel[2], me[0], "forbidTime", 3); // the 3 minutes are over: he speaks again
		other(me, 6120, channel[2], "content", "禁言过了");
		assertTrue(chatShows(a, "禁言过了"));
		other(channel, 6126, channel[2], "tid", Long.valueOf(me[0]));
		assertTrue(toasted("你已被踢出频道"));
		assertTrue("the kicked listener's room closes", a.isFinishing());
		assertEquals("你已被请出该频道", other(me, 6123, channel[2]).answer().error);
		backdate(channel[2], me[0], "kickTime", 10); // the 10 minutes are over: he comes in again
		enter(channel[2]);
	}

	/** Moves the time the stand-in keeps of a member's mute or kick that many minutes (and a second) back. */
	private static void backdate(String channelId, String uid, String field, int minutes) throws Exception {
		synchronized (BackendServer.state()) {
			org.json.JSONArray rows = BackendServer.state().table("channel_members");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject m = rows.getJSONObject(i);
				if (m.optString("channelId").equals(channelId) && m.optString("uid").equals(uid))
					m.put(field, m.getLong(field) - minutes * 60000L - 1000);
			}
		}
	}

	/** The older room (ChannelActivity) of a queue channel: a listener queues from its button, the 麦序 list names him, and he leaves it. */
	@Test
	public void aListenerQueuesForTheMicInTheOlderRoom() throws Exception {
		String[] channel = ownChannel("排麦房主");
		BackendServer.state().find("channel_list", "channelId", channel[2]).put("status", 1);
		String[] me = JobTestSupport.freshUser("排麦听众");
		JobTestSupport.loggedInAs(me[0], me[1]);
		ChannelInfo info = new ChannelInfo();
		info.setChannelId(channel[2]);
		info.setName("排麦房主的频道");
		info.setStatus(1);
		final ChannelActivity a = Robolectric.buildActivity(ChannelActivity.class, new Intent().putExtra("info", info)).setup().get();
		assertTrue("the queue button shows", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.seen(a.findViewById(R.id.iv_add_queue));
			}
		}));
		assertTrue("its 到底", JobTestSupport.seen(a.findViewById(R.id.img_to_bottom)));
		a.findViewById(R.id.iv_add_queue).performClick();
		assertTrue("the queued listener's button moves away", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
				return a.findViewById(R.id.iv_add_queue).getVisibility() == View.GONE;
			}
		}));
		assertTrue(JobTestSupport.seen(a.findViewById(R.id.img_broadcast_list_queue)));
		a.findViewById(R.id.img_broadcast_list_queue).performClick();
		final View queue = popupShowing("排麦听众");
		assertTrue(JobTestSupport.shows(queue.findViewById(R.id.title_tv), "1"));
		queue.findViewById(R.id.ib_channel_queue_dont).performClick();
		JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
		assertTrue("he is no longer in the list", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.find(queue, "排麦听众") == null;
			}
		}));
	}

	/**
	 * The older room (ChannelActivity) from its owner's profile: the profile's 频道 row opens his channel, which
	 * shows the line another listener said there before I came in; a line I say there reaches him (his own XMPP
	 * session) and stops sending on my side, and shows failed when the server answers that it failed; a 置顶 line
	 * reaches him too; the owner takes the mic (by his app's channel_v2.publish) and my room names him on it; I ask
	 * for a seat, his 同意 calls me up, my 确认 puts me on the mic (his list has me at status 2, mine shows 下麦) and
	 * 下麦 ends it. Another 置顶, refused (no diamonds left), leaves my next plain line plain; the owner's 禁言,
	 * 取消禁言 and 踢出 mute me, free me and close my room, and kicked I may not come in.
	 */
	@Test
	public void aListenerChatsInTheOlderRoomOpenedFromTheOwnersProfile() throws Exception {
		String[] owner = JobTestSupport.pushUser("老频道主");
		String[] me = JobTestSupport.pushUser("老频道听众");
		String[] listener = JobTestSupport.pushUser("另一听众");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", me[0]).put("jewel", 60));
		JobTestSupport.Reply made = new JobTestSupport.Reply();
		new ChannelRequest(RuntimeEnvironment.getApplication(), made, 6040).uploadCreateData(owner[0], owner[1], 1, "老频道",
				"http://img.example/channel/cover.jpg");
		String channelId = (String) made.answer().object1;
		BackendServer.state().find("channel_list", "channelId", channelId).put("heat", 5);
		ServiceController<NotificationService> push = pushConnected(me);
		final List<String> heard = new CopyOnWriteArrayList<String>();
		XMPPConnection his = listenerSession(listener, heard);
		other(listener, 6054, channelId).answer();
		hisLine(his, listener[0], "另一听众", channelId, "我先来的");
		assertTrue("his line is answered", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return !heard.isEmpty();
			}
		}));

		UserInfo info = new UserInfo();
		info.setUid(owner[0]);
		final Activity profile = Robolectric.buildActivity(UserInfoOtherActivity.class, new Intent().putExtra("userInfo", info))
				.setup().get();
		assertTrue("his profile shows his channel", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.find(profile.getWindow().getDecorView(), "频道") != null;
			}
		}));
		View row = JobTestSupport.find(profile.getWindow().getDecorView(), "频道");
		assertTrue(row.isShown() && row.getWidth() > 0);
		while (!(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		AdapterView<?> rows = (AdapterView<?>) row.getParent();
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		final ChannelActivity a = Robolectric.buildActivity(ChannelActivity.class, shadowOf(profile).getNextStartedActivity())
				.setup().get();
		final ImageView mic = (ImageView) a.findViewById(R.id.ic_channel_musicer);
		assertTrue("the free mic shows", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return mic.getDrawable() != null && shadowOf(mic.getDrawable()).getCreatedFromResId() == R.drawable.ic_channel_up_wheat;
			}
		}));
		final View list = a.findViewById(R.id.chatting_lv);
		assertTrue("the line said before I came in shows", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(list, "我先来的");
			}
		}));

		((EditText) a.findViewById(R.id.broadcast_et)).setText("主播晚上好");
		assertTrue(a.findViewById(R.id.img_broadcast_send).isShown());
		a.findViewById(R.id.img_broadcast_send).performClick();
		((AdapterView<?>) list).setSelection(((AdapterView<?>) list).getCount() - 1); // I scroll down to my line, below his
		assertTrue("the other listener hears the line", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return heard.toString().contains("主播晚上好");
			}
		}));
		assertTrue("my line is sent", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				View line = JobTestSupport.find(list, "主播晚上好");
				while (line != null && line.findViewById(R.id.broadcast_progress) == null)
					line = (View) line.getParent();
				return line != null && line.findViewById(R.id.broadcast_progress).getVisibility() == View.GONE;
			}
		}));
		String mine = a.friendDinamicInfos.get(a.friendDinamicInfos.size() - 1).getRandowId();
		PushRelay.push(me[0], "57", new JSONObject().put("mobileId", mine).put("state", "2")); // the server: it failed
		assertTrue("my line shows failed", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				View line = JobTestSupport.find(list, "主播晚上好");
				while (line != null && line.findViewById(R.id.broadcast_state_img) == null)
					line = (View) line.getParent();
				return line != null && line.findViewById(R.id.broadcast_state_img).isShown();
			}
		}));

		// 置顶 (a paid line, channel.pushChannelMessage: my 60 diamonds, the price its hint states) reaches him too
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) // a finger's tap (a lone down is a long press)
			a.findViewById(R.id.broadcast_et).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		a.findViewById(R.id.img_broadcast_top).performClick();
		((EditText) a.findViewById(R.id.broadcast_et)).setText("置顶的话");
		a.findViewById(R.id.img_broadcast_send).performClick();
		assertTrue("the other listener hears the 置顶 line", JobTestSupport.await(() -> heard.toString().contains("置顶的话")));
		assertTrue(JobTestSupport.await(() -> a.friendDinamicInfos.get(a.friendDinamicInfos.size() - 1).getBroadcastState() == 0));
		assertEquals(0, BackendServer.state().find("accounts", "uid", me[0]).optInt("jewel"));
		// another 置顶 with no diamonds left is refused (钻石余额不足); my next plain line goes out plain
		a.findViewById(R.id.img_broadcast_top).performClick();
		((EditText) a.findViewById(R.id.broadcast_et)).setText("再顶一条");
		a.findViewById(R.id.img_broadcast_send).performClick();
		assertTrue(JobTestSupport.await(() -> ShadowDialog.getLatestDialog().isShowing()
				&& JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "钻石余额不足") != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog1).performClick();
		((EditText) a.findViewById(R.id.broadcast_et)).setText("普通一句");
		a.findViewById(R.id.img_broadcast_send).performClick();
		assertTrue("the other listener hears the plain line", JobTestSupport.await(() -> heard.toString().contains("普通一句")));
		// the owner @-s me (his card's @TA: my name in his line's uids): 有人@我 shows; the other listener's 玫瑰 moves it beside its banner
		XMPPConnection owners = listenerSession(owner, new CopyOnWriteArrayList<String>());
		hisLine(owners, owner[0], "老频道主", channelId, "@老频道听众 欢迎", "@老频道听众^#" + me[0]);
		final View atMe = a.findViewById(R.id.ll_at_me);
		assertTrue("有人@我 shows", JobTestSupport.await(() -> JobTestSupport.seen(atMe)));
		final int top = atMe.getTop();
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", listener[0]).put("jewel", 1));
		other(listener, 6047, channelId, "tid", Long.valueOf(owner[0]), "giftCode", 101);
		assertTrue("his gift's banner shows, 有人@我 moves down beside it at the right", JobTestSupport.await(() -> JobTestSupport.shows(a,
				"赠送") && JobTestSupport.seen(atMe) && atMe.getTop() > top && atMe.getLeft() > ((View) atMe.getParent()).getWidth() / 2));

		assertNull(other(owner, 6088, channelId).answer().error);
		assertTrue("the room names the owner on the mic", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return "老频道主".equals(((TextView) a.findViewById(R.id.title_tv)).getText().toString());
			}
		}));
		// 连麦: I ask; the owner on the mic agrees, which calls me up; my 确认 seats me (连麦中, 下麦); 下麦 ends it
		a.findViewById(R.id.conference_notify_fl).performClick();
		final View applies = popupShowing("我要上麦");
		applies.findViewById(R.id.apply_opt_btn).performClick();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.find(applies, "取消申请上麦") != null));
		applies.performClick(); // a tap beside the list closes it
		final View button = a.findViewById(R.id.conference_notify_fl); // the 连麦 button stays a finger-sized target
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(button) && button.getWidth() >= 36 * a.getResources()
				.getDisplayMetrics().density && button.getHeight() >= 36 * a.getResources().getDisplayMetrics().density));
		java.util.concurrent.Callable<List<?>> ownersList = () -> (List<?>) other(owner, 6097, channelId).answer().object;
		other(owner, 6092, channelId, "guestApplyId", ((GuestLiveApplyInfo) ownersList.call().get(0)).getId(), "accept", 1);
		assertTrue("the owner's 同意 calls me up", JobTestSupport.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否连麦") != null));
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btn_dialog2).performClick();
		assertTrue(toasted("连麦成功"));
		assertTrue("the owner's list has me on the mic", JobTestSupport.await(() -> ((GuestLiveApplyInfo) ownersList.call().get(0)).getStatus() == 2));
		int[] at = new int[2]; // a finger's tap at its middle reopens the list
		button.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
					at[0] + button.getWidth() / 2, at[1] + button.getHeight() / 2, 0));
		View seated = popupShowing("连麦中");
		assertTrue(JobTestSupport.shows(seated.findViewById(R.id.apply_opt_btn), "下麦"));
		seated.findViewById(R.id.apply_opt_btn).performClick();
		assertTrue("下麦 ends it", JobTestSupport.await(() -> ownersList.call().isEmpty()));
		assertTrue("my seat empties (room line 107)", JobTestSupport.await(() -> !a.findViewById(R.id.iv_micro_head1).isShown()));
		// the other listener is seated (room line 106): my seats show him; he leaves (107): the seat empties
		other(listener, 6091, channelId, "seq", 0).answer();
		other(owner, 6092, channelId, "guestApplyId", ((GuestLiveApplyInfo) ownersList.call().get(0)).getId(), "accept", 1);
		assertTrue(JobTestSupport.await(() -> ((GuestLiveApplyInfo) ownersList.call().get(0)).getGuestLiveInfo() != null));
		other(listener, 6093, channelId, "guestLiveId", ((GuestLiveApplyInfo) ownersList.call().get(0)).getGuestLiveInfo().getId()).answer();
		assertTrue("his seat shows on my phone", JobTestSupport.await(() -> a.findViewById(R.id.iv_micro_head1).isShown()));
		other(listener, 6096, channelId, "tid", Long.valueOf(listener[0]));
		assertTrue("his seat empties", JobTestSupport.await(() -> !a.findViewById(R.id.iv_micro_head1).isShown()));
		for (String line : new String[] { "我先来的", "主播晚上好", "置顶的话" }) // each line shows once, after the mic and seat lines
			assertEquals(line, 1, a.friendDinamicInfos.stream().filter(f -> String.valueOf(f.getBody()).contains(line)).count());
		assertTrue("the room's 详情 shows beside 退出", JobTestSupport.seen(a.findViewById(R.id.title_right_detail)));
		a.findViewById(R.id.title_right_detail).performClick();
		assertEquals(os.xiehou360.im.mei.activity.channel.ChannelDetailActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// the owner's 禁言, 取消禁言 and 踢出 (his app's channel.updateForbid): my room mutes me, frees me, and closes
		other(owner, 6049, channelId, "tid", Long.valueOf(me[0]), "type", 1);
		assertTrue(toasted("你已被禁言3分钟") && !a.findViewById(R.id.broadcast_et).isEnabled());
		other(owner, 6049, channelId, "tid", Long.valueOf(me[0]), "type", 3);
		assertTrue(toasted("禁言3分钟已取消") && a.findViewById(R.id.broadcast_et).isEnabled());
		other(owner, 6049, channelId, "tid", Long.valueOf(me[0]), "type", 2);
		assertTrue(toasted("你已被踢出频道") && a.isFinishing());
		assertEquals("你已被请出该频道", other(me, 6054, channelId).answer().error);
		his.disconnect();
		owners.disconnect();
		push.destroy();
	}

	/**
	 * The older room's owner taps a listener's head on his line: the card names him (关注, 私聊, @, 管理), and its 管理
	 * mutes him, frees him and kicks him (channel.getForbidType, channel.updateForbid): his phone hears each
	 * (Notifier's 90, 91, 92), and kicked he may not come in.
	 */
	@Test
	public void theOwnerMutesFreesAndKicksFromAListenersCardInTheOlderRoom() throws Exception {
		String[] owner = JobTestSupport.pushUser("老房房主");
		String[] listener = JobTestSupport.pushUser("老房捣乱");
		JobTestSupport.Reply made = new JobTestSupport.Reply();
		new ChannelRequest(RuntimeEnvironment.getApplication(), made, 6040).uploadCreateData(owner[0], owner[1], 1, "老房",
				"http://img.example/channel/cover.jpg");
		String channelId = (String) made.answer().object1;
		ServiceController<NotificationService> push = pushConnected(owner);
		final List<String> heard = new CopyOnWriteArrayList<String>();
		XMPPConnection his = listenerSession(listener, heard);
		other(listener, 6054, channelId).answer();
		hisLine(his, listener[0], "老房捣乱", channelId, "我来捣乱");
		assertTrue(JobTestSupport.await(() -> heard.toString().contains("57:")));
		ChannelInfo info = new ChannelInfo();
		info.setChannelId(channelId);
		final ChannelActivity a = Robolectric.buildActivity(ChannelActivity.class, new Intent().putExtra("info", info)).setup().get();
		final View list = a.findViewById(R.id.chatting_lv);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(list, "我来捣乱")));
		int[] buttons = { R.id.ib_forbid, R.id.ib_forbid, R.id.ib_quit };
		String[] toasts = { "已禁言3分钟", "已取消禁言", "已踢出频道10分钟" };
		for (int i = 0; i < 3; i++) {
			View head = JobTestSupport.find(list, "我来捣乱");
			while (head.findViewById(R.id.head_framelayout) == null)
				head = (View) head.getParent();
			head = head.findViewById(R.id.head_framelayout);
			assertTrue(JobTestSupport.seen(head));
			head.performClick();
			View card = popupShowing("老房捣乱");
			for (int id : new int[] { R.id.bottom_tool_follow_ll, R.id.bottom_tool_chat_ll, R.id.bottom_tool_at_ll, R.id.tv_channel_set_mngr })
				assertTrue(JobTestSupport.seen(card.findViewById(id)));
			card.findViewById(R.id.tv_channel_set_mngr).performClick();
			View button = managerPop().findViewById(buttons[i]);
			assertTrue(JobTestSupport.seen(button) && JobTestSupport.seen(((View) button.getParent()).findViewById(R.id.ib_quit)));
			button.performClick();
			final String type = "9" + i + ":";
			assertTrue(toasted(toasts[i]) && JobTestSupport.await(() -> heard.toString().contains(type)));
		}
		assertEquals("你已被请出该频道", other(listener, 6054, channelId).answer().error);
		his.disconnect();
		push.destroy();
	}

	/**
	 * The older room of a queue channel: the room names who is on the mic when I come in, and its gift button opens
	 * the gift panel, whose 跑车 for him leaves my diamonds and shows its line in my room and on his phone; I queue, and when he
	 * leaves the mic the queue calls me (its head) to it: I confirm and the room names me.
	 */
	@Test
	public void theQueueCallsItsHeadToTheMicInTheOlderRoom() throws Exception {
		String[] channel = ownChannel("麦序房主");
		BackendServer.state().find("channel_list", "channelId", channel[2]).put("status", 1);
		String[] first = JobTestSupport.pushUser("先上麦的");
		String[] me = JobTestSupport.pushUser("等麦听众");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", me[0]).put("jewel", 100).put("bean", 0));
		other(first, 6054, channel[2]).answer();
		other(first, 6085, channel[2]).answer();
		assertNull(other(first, 6058, channel[2]).answer().error);
		final List<String> heard = new CopyOnWriteArrayList<String>();
		XMPPConnection his = listenerSession(first, heard);
		ServiceController<NotificationService> push = pushConnected(me);
		ChannelInfo info = new ChannelInfo();
		info.setChannelId(channel[2]);
		final ChannelActivity a = Robolectric.buildActivity(ChannelActivity.class, new Intent().putExtra("info", info)).setup().get();
		final TextView title = (TextView) a.findViewById(R.id.title_tv);
		assertTrue("the room names who is on the mic", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return "先上麦的".equals(title.getText().toString()) && JobTestSupport.seen(a.findViewById(R.id.iv_add_queue));
			}
		}));
		assertTrue(JobTestSupport.seen(a.findViewById(R.id.img_broadcast_gift)));
		java.lang.reflect.Field gifts = ChannelActivity.class.getDeclaredField("giftInfos"); // a tap before the room's gift list (6067) is in shows nothing
		gifts.setAccessible(true);
		assertTrue(JobTestSupport.await(() -> gifts.get(a) != null && !((List<?>) gifts.get(a)).isEmpty()));
		a.findViewById(R.id.img_broadcast_gift).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the room opens the panel 50 ms after the tap
		View panel = popupShowing("跑车");
		View car = JobTestSupport.find(panel, "跑车");
		while (!car.hasOnClickListeners())
			car = (View) car.getParent();
		car.performClick();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(panel.findViewById(R.id.btn_send))));
		panel.findViewById(R.id.btn_send).performClick();
		assertTrue("the gift leaves my diamonds", JobTestSupport.await(() -> BackendServer.state().find("accounts", "uid", me[0]).optInt("jewel") == 0
				&& "0".equals(((TextView) panel.findViewById(R.id.diamond_tv)).getText().toString())));
		assertTrue("its line shows in my room and reaches him", JobTestSupport.await(() -> JobTestSupport.shows(a.findViewById(R.id.chatting_lv),
				"送给先上麦的 跑车 x1") && heard.toString().contains("送给先上麦的 跑车 x1")));
		panel.findViewById(R.id.iv_close).performClick();
		a.findViewById(R.id.iv_add_queue).performClick();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return a.findViewById(R.id.iv_add_queue).getVisibility() == View.GONE;
			}
		}));

		other(first, 6100, channel[2], "liveId", 1L);
		assertTrue("the queue calls me to the mic", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				android.app.Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && JobTestSupport.find(d.getWindow().getDecorView(), "是否确认上麦") != null;
			}
		}));
		assertEquals("", title.getText().toString());
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btn_dialog2).performClick();
		assertTrue("the room names me on the mic", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return "等麦听众".equals(title.getText().toString());
			}
		}));
		his.disconnect();
		push.destroy();
	}

	/** Logs the user in and starts the app's push connection (XMPP, through the stand-in's PushRelay). */
	private static ServiceController<NotificationService> pushConnected(String[] user) throws Exception {
		JobTestSupport.loggedInAs(user[0], user[1]);
		ServiceController<NotificationService> push = Robolectric.buildService(NotificationService.class).create();
		assertTrue("push connected", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return NotificationService.getXmpp() != null && NotificationService.getXmpp().isConnected();
			}
		}));
		return push;
	}

	/**
	 * A listener's own XMPP session (user: uid and login key), through the relay as his app's (its account made
	 * first); the types and bodies of the pushes it gets go into heard ("type:body").
	 */
	private static XMPPConnection listenerSession(String[] user, final List<String> heard) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", PushRelay.port(), XmppManager.SERVICE_NAME);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		c.getAccountManager().createAccount(user[0], user[1]);
		c.login(user[0], user[1], XmppManager.RESOURCE);
		c.addPacketListener(new PacketListener() {
			public void processPacket(Packet p) {
				heard.add(((NotificationIQ) p).getMsgType() + ":" + ((NotificationIQ) p).getBody());
			}
		}, new PacketTypeFilter(NotificationIQ.class));
		return c;
	}

	/** His line (56) in the older room, as his app's XmppManager.sendChannelMessage sends it. */
	private static void hisLine(XMPPConnection his, String uid, String name, String channelId, String text, String... uids) throws Exception {
		NotificationIQ said = new NotificationIQ();
		said.setMsgType("56");
		said.setToUid(channelId);
		said.setFromUid(uid);
		said.setBody(new JSONObject().put("type", 10).put("uid", uid).put("name", name).put("body", text)
				.put("randowId", "his-line").put("uids", uids.length > 0 ? uids[0] : null).toString());
		said.setTo(his.getServiceName());
		his.sendPacket(said);
	}

	private static boolean joined;

	@After
	public void leaveBroker() {
		JobTestSupport.dropPushUsers();
		if (joined)
			MqttManager.getInstance().disconnect();
		joined = false;
	}
}
