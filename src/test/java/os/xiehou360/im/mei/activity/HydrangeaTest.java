package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import cn.elderen.client.NotificationService;
import stubs.server.BackendServer;

/**
 * HydrangeaActivity lists the balls of gift.ballGift; a ball thrown (mobileBall.send) shows the user it
 * reached and the diamonds left, and HydrangeaMineActivity (mobileBall.list) lists the throw; the receiver gets the
 * ball in his chat. A refusal 600 (too few diamonds) opens the recharge dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class HydrangeaTest {

	/** A fresh logged-in user with that many diamonds. */
	private static String loggedIn(String name, int jewel) throws Exception {
		String[] u = JobTestSupport.freshUser(name);
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", u[0]).put("jewel", jewel).put("bean", 0));
		JobTestSupport.loggedInAs(u[0], u[1]);
		return u[0];
	}

	/** Opens the ball screen, waits for its list and throws the first ball (红绣球, 20 diamonds; the dialog prices it at shown). */
	private static HydrangeaActivity throwFirstBall(String shown) throws Exception {
		final HydrangeaActivity screen = Robolectric.buildActivity(HydrangeaActivity.class).setup().get();
		final GridView grid = (GridView) screen.findViewById(R.id.gd_hydrangea);
		assertTrue(await(() -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2));
		// the balls stand side by side
		assertTrue(JobTestSupport.seen(grid.getChildAt(1)) && grid.getChildAt(1).getTop() == grid.getChildAt(0).getTop());
		// the user a ball reached shows only in its row, which opens his profile
		assertFalse(screen.findViewById(R.id.age_tv).isShown());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// the grid and the dialog name the currency the ball is paid in
		assertTrue(shows(dialog.getWindow().getDecorView(), "红绣球") && shown.equals(((TextView) dialog.findViewById(R.id.price_tv)).getText().toString())
				&& shows(grid, "20钻石"));
		// its 抛出 stands under the price
		final int[] price = new int[2], button = new int[2];
		assertTrue(await(() -> {
			dialog.findViewById(R.id.price_tv).getLocationInWindow(price);
			dialog.findViewById(R.id.btn_dialog2).getLocationInWindow(button);
			return JobTestSupport.seen(dialog.findViewById(R.id.btn_dialog2)) && button[1] > price[1];
		}));
		dialog.findViewById(R.id.btn_dialog2).performClick();
		return screen;
	}

	private static String diamonds(Activity screen) {
		return ((TextView) screen.findViewById(R.id.diamond_tv_hydrangea)).getText().toString();
	}

	@Test
	public void aThrownBallShowsTheUserItReachedAndShowsInMyBalls() throws Exception {
		String uid = loggedIn("抛绣球甲", 100);
		final HydrangeaActivity screen = throwFirstBall("20钻石");
		assertTrue(await(() -> screen.findViewById(R.id.rl_userinfo).getVisibility() == View.VISIBLE));
		assertEquals("绣球成功抛出", ShadowToast.getTextOfLatestToast());
		assertEquals("80", diamonds(screen));
		// the stand-in picks the receiver: the name shown is the one it stored for this throw
		JSONObject thrown = BackendServer.state().find("worlds_ball_throws", "uid", uid);
		String receiver = BackendServer.state().user(thrown.getString("tid")).getJSONObject("static").getString("name");
		receiver = receiver.length() > 7 ? receiver.substring(0, 7) : receiver;
		assertTrue(((TextView) screen.findViewById(R.id.username_tv)).getText().toString().contains(receiver));
		assertTrue(screen.findViewById(R.id.username_tv).isShown()
				&& screen.findViewById(R.id.username_tv).getParent() == screen.findViewById(R.id.rl_userinfo));

		screen.findViewById(R.id.title_right_tv).performClick();
		Intent mine = shadowOf(screen).getNextStartedActivity();
		assertEquals(HydrangeaMineActivity.class.getName(), mine.getComponent().getClassName());
		final Activity list = Robolectric.buildActivity(HydrangeaMineActivity.class, mine).setup().get();
		assertTrue(await(() -> shows(list, "红绣球")));
		assertTrue(shows(list, receiver));
	}

	/** A next page of 我的绣球 that fails (no network) comes with the next scroll to the bottom. */
	@Test
	public void aFailedPageOfMyBallsComesWithTheNextScroll() throws Exception {
		String uid = loggedIn("抛过十六个", 0);
		for (int i = 0; i < 16; i++) // 15 a page, the newest first
			BackendServer.state().table("worlds_ball_throws").put(new JSONObject().put("uid", uid)
					.put("tid", JobTestSupport.freshUser("接球" + i)[0]).put("giftCode", 1).put("ballName", "红绣球")
					.put("time", "2026-12-13 10:00:00"));
		final HydrangeaMineActivity mine = Robolectric.buildActivity(HydrangeaMineActivity.class).setup().get();
		final ListView list = (ListView) mine.findViewById(R.id.listview);
		assertTrue(await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 15));
		String[] proxy = { System.getProperty("http.proxyPort"), System.getProperty("https.proxyPort") };
		System.setProperty("http.proxyPort", "1");
		System.setProperty("https.proxyPort", "1");
		try {
			scrollToTheBottom(mine, list);
			assertTrue("no next page asked", mine.loading);
			assertTrue(await(() -> !mine.loading));
		} finally {
			System.setProperty("http.proxyPort", proxy[0]);
			System.setProperty("https.proxyPort", proxy[1]);
		}
		scrollToTheBottom(mine, list);
		assertTrue(await(() -> shows(list, "接球0")));
	}

	private static void scrollToTheBottom(HydrangeaMineActivity screen, ListView list) throws Exception {
		assertTrue(await(() -> {
			list.setSelection(list.getCount() - 2); // the last row (the footer cannot be selected)
			return list.getLastVisiblePosition() == list.getCount() - 1;
		}));
		screen.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The receiver, online, gets the ball (push 50): his chat with the thrower offers 打开绣球, which shows it. */
	@Test
	public void theReceiverGetsTheBallInHisChat() throws Exception {
		String from = loggedIn("抛绣球丁", 100);
		String[] to = JobTestSupport.pushUser("接绣球戊");
		org.json.JSONArray users = BackendServer.state().table("users");
		java.util.List<Object> all = new java.util.ArrayList<Object>();
		try {
			for (int i = 0; i < users.length(); i++)
				all.add(users.get(i));
			for (int i = users.length() - 1; i >= 0; i--) // he is the only other user the ball may reach
				if (!users.getJSONObject(i).optString("uid").matches(from + "|" + to[0]))
					users.remove(i);
			JobTestSupport.loggedInAs(to[0], to[1]);
			ServiceController<NotificationService> push = Robolectric.buildService(NotificationService.class).create();
			assertTrue(await(() -> NotificationService.getXmpp() != null && NotificationService.getXmpp().isConnected()));
			JobTestSupport.loggedInAs(from, BackendServer.state().newLoginKey(from));
			throwFirstBall("20钻石");
			JobTestSupport.loggedInAs(to[0], to[1]);
			final MessageDao dao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
			boolean came = await(() -> !dao.getMessagePageByUid(from, 0).isEmpty());
			push.destroy();
			assertTrue("the ball came", came);
			final ListView rows = (ListView) Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", from))
					.setup().get().findViewById(R.id.chatting_lv);
			assertTrue(await(() -> JobTestSupport.seen(rows, R.id.msg_ball_dec_tv) != null
					&& shows(JobTestSupport.seen(rows, R.id.msg_ball_dec_tv), "打开绣球")));
			JobTestSupport.seen(rows, R.id.msg_gift_ll).performClick();
			assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "——抛绣球丁"));
		} finally {
			while (users.length() > 0)
				users.remove(0);
			for (Object u : all)
				users.put(u);
			JobTestSupport.dropPushUsers();
		}
	}

	@Test
	public void tooFewDiamondsOpenTheRechargeDialog() throws Exception {
		loggedIn("抛绣球乙", 15);
		throwFirstBall("20钻石");
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "你的钻石余额不足，是否充值？")));
	}

	/** With no balls to list, the screen still shows the diamonds left. */
	@Test
	public void anEmptyBallListStillShowsTheBalance() throws Exception {
		loggedIn("抛绣球己", 100);
		org.json.JSONArray balls = BackendServer.state().table("worlds_balls");
		java.util.List<Object> all = new java.util.ArrayList<Object>();
		try {
			while (balls.length() > 0)
				all.add(balls.remove(0));
			final HydrangeaActivity screen = Robolectric.buildActivity(HydrangeaActivity.class).setup().get();
			assertTrue(await(() -> "100".equals(diamonds(screen))));
		} finally {
			for (Object b : all)
				balls.put(b);
		}
	}

	/** A VIP is shown 红绣球 (20, discount 90) at 18 钻石 and pays the 18 shown. */
	@Test
	public void aVipPaysThePriceTheDialogShows() throws Exception {
		String uid = loggedIn("会员抛绣球", 100);
		BackendServer.state().user(uid).put("dynamic", new JSONObject().put("vipLevel", 1));
		final HydrangeaActivity screen = throwFirstBall("18钻石");
		assertTrue(await(() -> "82".equals(diamonds(screen))));
	}
}
