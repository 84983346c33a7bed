package os.xiehou360.im.mei.activity.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import cn.elderen.client.NotificationService;
import cn.elderen.client.live.NotificationIQLive;
import cn.elderen.client.live.NotificationServiceLive;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.MainActivity;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import stubs.server.BackendServer;

/**
 * A live on air opens from MainActivity's 直播 tab (its hot page or its 最新 page; EnterLive, lianlian.livePay) in LivePlayActivity with
 * its anchor, whose head opens his card (user.infoFree); a gift picked in the room's gift panel (lianlian.gift,
 * lianlian.sendGift) leaves the viewer's diamonds, and the panel shows what is left. Lines typed in the player go over the live XMPP connection (PushRelay)
 * to everybody in the live: the player shows them as they come back, and another watcher's phone gets them; so does a
 * 弹幕 (lianlian.danmaku), which flies across the player, a gift, which the player counts, and a like.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayTest {

	@Test
	public void aLiveOpensFromTheLiveTabAndAGiftLeavesTheBalance() throws Exception {
		String[] me = JobTestSupport.freshUser("送礼观众");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", me[0]).put("jewel", 250).put("bean", 0));
		JobTestSupport.loggedInAs(me[0], me[1]);
		// the diamonds the app keeps of its account (the recharge screen and the channel rooms store them)
		new UserconfigShareprefence(RuntimeEnvironment.getApplication()).setValue_int("diamond", 250);
		// opened from the tab's 最新 page (live.newList), whose lives on air open in the player, not the replay screen
		MainActivity main = liveTab();
		View newTab = main.findViewById(R.id.new_tv);
		assertTrue(JobTestSupport.seen(newTab));
		newTab.performClick();
		AdapterView<?> lives = main.findViewById(R.id.id_stickynavlayout_innerscrollview);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(lives, "周末聊聊篮球") && JobTestSupport.seen(lives.getChildAt(0))));
		View line = main.findViewById(R.id.id_tab_line_iv); // the tab's underline stands under 最新
		assertTrue(JobTestSupport.await(() -> Math.abs(centre(line) - centre(newTab)) < newTab.getWidth() / 2));
		lives.performItemClick(lives.getChildAt(0), 0, 0);
		ActivityController<LivePlayActivity> opened = Robolectric.buildActivity(LivePlayActivity.class,
				started(LivePlayActivity.class)).setup();
		final LivePlayActivity play = opened.get();
		assertEquals("周文", ((TextView) play.findViewById(R.id.name_tv)).getText().toString());
		// the anchor's card, which its 关闭 closes
		assertTrue(JobTestSupport.seen(play.findViewById(R.id.head_ll)));
		play.findViewById(R.id.head_ll).performClick();
		PopupWindow[] card = new PopupWindow[1];
		assertTrue("the card shows", JobTestSupport.await(() -> (card[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow()) != null && card[0].isShowing() && JobTestSupport.shows(card[0].getContentView(), "暖暖号:10002")));
		View close = card[0].getContentView().findViewById(R.id.iv_close);
		assertTrue(JobTestSupport.seen(close) && JobTestSupport.seen(card[0].getContentView().findViewById(R.id.releation_ll)));
		close.performClick();
		assertFalse(card[0].isShowing());

		final View[] panel = { giftPanel(play) };
		assertTrue(JobTestSupport.shows(panel[0], "余额：250"));
		sendAYacht(panel[0]);
		assertTrue("the panel shows the diamonds left", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(panel[0], "余额：50");
			}
		}));
		play.findViewById(R.id.head_ll).performClick(); // his card counts what he received
		assertTrue(JobTestSupport.await(() -> (card[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow())
				.isShowing() && card[0].getContentView().findViewById(R.id.receive_num_tv) != null
				&& "200".equals(((TextView) card[0].getContentView().findViewById(R.id.receive_num_tv)).getText().toString())));
		opened.destroy(); // its message polling ends
	}

	private static int centre(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return at[0] + v.getWidth() / 2;
	}

	/** The player's gift panel, opened by its 礼物 button. */
	private static View giftPanel(LivePlayActivity play) throws Exception {
		play.findViewById(R.id.gift_img).performClick();
		final View[] panel = new View[1];
		assertTrue("the gift panel shows", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				panel[0] = p == null || !p.isShowing() ? null : p.getContentView();
				return panel[0] != null && JobTestSupport.find(panel[0], "游艇") != null;
			}
		}));
		return panel[0];
	}

	/** Picks 游艇 (200 diamonds) in the panel and taps 赠送. */
	private static void sendAYacht(View panel) {
		View yacht = JobTestSupport.find(panel, "游艇");
		while (!(yacht.getParent() instanceof AdapterView))
			yacht = (View) yacht.getParent();
		AdapterView<?> grid = (AdapterView<?>) yacht.getParent();
		grid.performItemClick(yacht, grid.getPositionForView(yacht), 0);
		View send = JobTestSupport.find(panel, "赠送");
		assertNotNull(send);
		send.performClick();
	}

	/** The seeded live on air, opened from MainActivity's 直播 tab (EnterLive, lianlian.livePay). */
	private static ActivityController<LivePlayActivity> openLive() throws Exception {
		tapTheLive(liveTab());
		return Robolectric.buildActivity(LivePlayActivity.class, started(LivePlayActivity.class)).setup();
	}

	/** MainActivity on its 直播 tab, which lists the seeded live on air. */
	private static MainActivity liveTab() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JobTestSupport.find(main.getWindow().getDecorView(), "直播").performClick();
		// the live list and the live log-in (LianLianLoginRequest, which stores the uid EnterLive checks) come apart
		assertTrue(JobTestSupport.await(() -> onScreen(main.getWindow().getDecorView(), "周末聊聊篮球") != null && os.xiehou360.im.mei.utils.Commtool
				.isNumeric(os.xiehou360.im.mei.utils.live.SPUtils.get(main, os.xiehou360.im.mei.domain.live.SGUserInfo.uid, "").toString())));
		return main;
	}

	/** The TextView showing exactly the text where the user sees it: on the hot page, not on the 最新 page the pager keeps beside it; or null. */
	private static View onScreen(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()
				&& v.getGlobalVisibleRect(new android.graphics.Rect()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View t = onScreen(((ViewGroup) v).getChildAt(i), text);
			if (t != null)
				return t;
		}
		return null;
	}

	private static void tapTheLive(MainActivity main) {
		View live = onScreen(main.getWindow().getDecorView(), "周末聊聊篮球");
		while (!live.hasOnClickListeners())
			live = (View) live.getParent();
		live.performClick();
	}

	/**
	 * Sharing from the live screens: the user's own past live opens as a replay from his recent lives
	 * (LiveRecordActivity, EnterReplay), whose share button opens the share pop-up and its 微信 the share screen; a live that ended before
	 * the user tapped it in the list opens the end screen, whose share targets show and share it.
	 */
	@Test
	public void aReplayAndAnEndedLiveOfferTheirShares() throws Exception {
		BackendServer.start();
		JobTestSupport.loggedInAs("10001", BackendServer.state().newLoginKey("10001")); // who made the past live 900002
		MainActivity main = liveTab();
		// his recent lives (lianlian.liveInfo type 2), as his profile's 直播 row opens them
		LiveRecordActivity record = Robolectric.buildActivity(LiveRecordActivity.class,
				new Intent().putExtra("uid", "10001").putExtra("username", "李娜")).setup().get();
		AdapterView<?> pasts = record.findViewById(R.id.listview);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(pasts, "私密直播") && JobTestSupport.seen(pasts.getChildAt(0))));
		pasts.performItemClick(pasts.getChildAt(0), 0, 0);
		ActivityController<LiveRePlayActivity> replay = Robolectric.buildActivity(LiveRePlayActivity.class,
				started(LiveRePlayActivity.class)).setup();
		View share = replay.get().findViewById(R.id.share_img);
		assertTrue(JobTestSupport.seen(share));
		share.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View weixin = pop.getContentView().findViewById(R.id.weixin_tv);
		assertTrue(JobTestSupport.await(() -> pop.isShowing() && JobTestSupport.seen(weixin)));
		weixin.performClick();
		assertEquals(1, started(CommShareLiveActivity.class).getIntExtra("share_type", 0));
		replay.destroy();

		// 周文 ends his live before the user taps it in the list: the end screen opens with its share targets
		JSONObject live = BackendServer.state().find("live_list", "title", "周末聊聊篮球");
		live.put("status", 0);
		try {
			tapTheLive(main);
			LiveFinishActivity end = Robolectric.buildActivity(LiveFinishActivity.class, started(LiveFinishActivity.class))
					.setup().get();
			for (int id : new int[] { R.id.img_close, R.id.share_weixin_img, R.id.share_pyq_img, R.id.share_weibo_img, R.id.share_qq_img,
					R.id.share_qzone_img })
				assertTrue(JobTestSupport.seen(end.findViewById(id)));
			end.findViewById(R.id.share_pyq_img).performClick();
			assertEquals(2, started(CommShareLiveActivity.class).getIntExtra("share_type", 0));
		} finally {
			live.put("status", 1);
		}
	}

	/** A live that ended before the user tapped it shows its anchor's level on the end screen: level 47 its own icon. */
	@Test
	public void anEndedLiveShowsItsAnchorsLevel() throws Exception {
		String[] me = JobTestSupport.freshUser("等级观众");
		JobTestSupport.loggedInAs(me[0], me[1]);
		MainActivity main = liveTab();
		JSONObject live = BackendServer.state().find("live_list", "title", "周末聊聊篮球");
		JSONObject dynamic = BackendServer.state().user(live.getString("uid")).getJSONObject("dynamic");
		int level = dynamic.getInt("level");
		live.put("status", 0);
		dynamic.put("level", 47);
		try {
			tapTheLive(main);
			LiveFinishActivity end = Robolectric.buildActivity(LiveFinishActivity.class, started(LiveFinishActivity.class))
					.setup().get();
			ImageView icon = end.findViewById(R.id.level_img);
			assertEquals(R.drawable.ic_level47, shadowOf(icon.getDrawable()).getCreatedFromResId());
		} finally {
			live.put("status", 1);
			dynamic.put("level", level);
		}
	}

	/** The next screen of this class that the app starts. */
	private static Intent started(final Class<?> screen) throws Exception {
		final Intent[] next = new Intent[1];
		assertTrue(screen.getSimpleName() + " opens", JobTestSupport.await(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && screen.getName().equals(i.getComponent().getClassName()))
				next[0] = i;
			return next[0] != null;
		}));
		return next[0];
	}

	@After
	public void dropUsers() {
		JobTestSupport.dropPushUsers();
	}

	@Test
	public void twoLinesTypedInThePlayerShowThereAndReachAnotherWatcher() throws Exception {
		String[] a = JobTestSupport.pushUser("直播观众甲");
		String[] b = JobTestSupport.pushUser("直播观众乙");
		JobTestSupport.loggedInAs(a[0], a[1]);
		// the app's push connection (a line goes out only while it is up) and its live connection
		ServiceController<NotificationService> push = Robolectric.buildService(NotificationService.class).create();
		ServiceController<NotificationServiceLive> live = Robolectric.buildService(NotificationServiceLive.class).create();
		assertTrue(JobTestSupport.await(() -> NotificationService.getXmpp() != null && NotificationService.getXmpp().isConnected()
				&& NotificationServiceLive.getXmpp() != null && NotificationServiceLive.getXmpp().isConnected()));
		// B's phone: its live connection, in the same live
		XMPPConnection bPhone = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
		bPhone.connect();
		bPhone.getAccountManager().createAccount(b[0], "pw");
		bPhone.login(b[0], "pw", "live");
		final List<String> got = new CopyOnWriteArrayList<String>();
		bPhone.addPacketListener(p -> got.add(((NotificationIQLive) p).getBody()), new PacketTypeFilter(NotificationIQLive.class));
		String lid = BackendServer.state().find("live_list", "title", "周末聊聊篮球").getString("id");
		BackendServer.state().table("live_watchers").put(new JSONObject().put("lid", lid).put("uid", b[0]));

		ActivityController<LivePlayActivity> opened = openLive();
		final LivePlayActivity play = opened.get();
		assertTrue(JobTestSupport.seen(play.findViewById(R.id.message_img))); play.findViewById(R.id.message_img).performClick(); // 聊天 opens the input
		for (String line : new String[] { "主播晚上好", "这球传得漂亮" }) {
			((EditText) play.findViewById(R.id.message_et)).setText(line);
			play.findViewById(R.id.btn_send_msg).performClick();
		}
		boolean shown = JobTestSupport.await(() -> JobTestSupport.shows(play, "主播晚上好") && JobTestSupport.shows(play, "这球传得漂亮"));
		boolean reached = JobTestSupport.await(() -> got.toString().contains("主播晚上好") && got.toString().contains("这球传得漂亮"));
		// 弹幕 on (2 diamonds a line, lianlian.danmaku): the line flies across the player and reaches the other watcher
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", a[0]).put("jewel", 210).put("bean", 0));
		new UserconfigShareprefence(RuntimeEnvironment.getApplication()).setValue_int("diamond", 210);
		final List<String> flown = new CopyOnWriteArrayList<String>(); // what flies across (each line's view goes at its flight's end)
		((ViewGroup) play.findViewById(R.id.danmakuview)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				flown.add(((TextView) child).getText().toString());
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		boolean toggleShown = JobTestSupport.seen(play.findViewById(R.id.toggleview));
		play.findViewById(R.id.toggleview).performClick();
		((EditText) play.findViewById(R.id.message_et)).setText("弹幕来了");
		play.findViewById(R.id.btn_send_msg).performClick();
		boolean flies = JobTestSupport.await(() -> flown.toString().contains("弹幕来了"));
		boolean danmakuReached = JobTestSupport.await(() -> got.toString().contains("弹幕来了"));
		// a gift: the live's 暖币 count goes up on the player, and the other watcher's phone hears of it
		sendAYacht(giftPanel(play));
		TextView received = (TextView) play.findViewById(R.id.guoren_tv);
		boolean counted = JobTestSupport.await(() -> Integer.parseInt(received.getText().toString()) >= 200);
		boolean giftReached = JobTestSupport.await(() -> got.toString().contains("游艇"));
		// a tap on the heart (live.likeLive): the other watcher's player hears the like (type 11) and plays its hearts
		boolean heartShown = JobTestSupport.seen(play.findViewById(R.id.heart_rl));
		play.findViewById(R.id.heart_rl).performClick();
		boolean likeReached = JobTestSupport.await(() -> got.toString().contains("\"type\":11"));
		NotificationServiceLive.my_stop = true;
		opened.destroy();
		live.destroy();
		push.destroy();
		bPhone.disconnect();
		assertTrue("the player shows both lines", shown);
		assertTrue("the other watcher gets both lines", reached);
		assertTrue("the 弹幕 switch shows", toggleShown);
		assertTrue("the danmaku flies across the player", flies);
		assertTrue("the other watcher gets the danmaku", danmakuReached);
		assertTrue("the player counts the gift", counted);
		assertTrue("the other watcher hears of the gift", giftReached);
		assertTrue("the heart shows", heartShown);
		assertTrue("the other watcher hears of the like", likeReached);
	}
}
