package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import stubs.server.BackendServer;

/**
 * From GuessMainActivity a bet (GuessSelectFistActivity, mobileMorra.handler type 4) plays the open bet
 * of another user, the animation screen opens and GuessRecordActivity (mobileMorra.list type 3) shows the win;
 * with no open bet left the next bet waits (832) and GuessMainActivity lists it.
 * The bet screen sends nothing without a bound phone or a fist in each round; a refusal 601 (too few beans)
 * that names no diamond price opens the recharge dialog (the trade-error path).
 */
@RunWith(RobolectricTestRunner.class)
public class GuessTest {

	/** A fresh user with that many beans; logged in when asked, with a bound phone (the bet screen needs it). */
	private static String[] user(String name, int beans, boolean login) throws Exception {
		String[] u = JobTestSupport.freshUser(name);
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", u[0]).put("jewel", 0).put("bean", beans));
		if (login) {
			JobTestSupport.loggedInAs(u[0], u[1]);
			new UserconfigShareprefence(RuntimeEnvironment.getApplication()).setIntConfig("bind_phone", 1);
		}
		return u;
	}

	/** GuessMainActivity's "guess" button fetches the costs and opens the bet screen. */
	private static Activity openBetScreen() throws Exception {
		final GuessMainActivity main = Robolectric.buildActivity(GuessMainActivity.class).setup().get();
		main.findViewById(R.id.guess_ll).performClick();
		assertTrue(await(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent bet = shadowOf(main).getNextStartedActivity();
		assertEquals(GuessSelectFistActivity.class.getName(), bet.getComponent().getClassName());
		return Robolectric.buildActivity(GuessSelectFistActivity.class, bet).setup().get();
	}

	/** Rock in all three rounds. */
	private static void chooseRocks(Activity bet) {
		for (int part : new int[] { R.id.guess_fl_1, R.id.guess_fl_2, R.id.guess_fl_3 })
			((RadioButton) bet.findViewById(part).findViewById(R.id.include_rb_guess1)).setChecked(true);
	}

	@Test
	public void aBetPlaysAnOpenBetAndTheRecordShowsTheWin() throws Exception {
		String[] maker = user("出剪刀的", 0, false);
		JSONArray morras = BackendServer.state().table("worlds_morras");
		morras.put(new JSONObject().put("id", morras.length() + 1).put("uid", maker[0]).put("tid", "").put("code", 1)
				.put("cost", 10).put("costType", 1).put("body", "2;2;2;").put("state", 0).put("type", 1)
				.put("time", "2026-12-13 10:00:00"));
		// five rounds he won before
		String loser = user("输五局的", 0, false)[0];
		for (int i = 0; i < 5; i++)
			morras.put(new JSONObject().put("id", morras.length() + 1).put("uid", maker[0]).put("tid", loser).put("code", 1)
					.put("cost", 10).put("costType", 1).put("state", 3).put("time", "2026-12-12 10:00:00"));
		String stone = user("出石头的", 100, true)[0];

		final Activity bet = openBetScreen();
		assertTrue("round 1 shows its picture",
				JobTestSupport.seen(bet.findViewById(R.id.guess_fl_1).findViewById(R.id.include_iv_guess_part)));
		chooseRocks(bet);
		// the stakes are cells to tap and 选好 is shown
		assertTrue(JobTestSupport.seen(bet.findViewById(R.id.guess_rl_bet2))
				&& JobTestSupport.seen(bet.findViewById(R.id.guess_iv_select_btn)));
		bet.findViewById(R.id.guess_iv_select_btn).performClick();
		assertTrue(await(() -> shadowOf(bet).peekNextStartedActivity() != null));
		Intent played = shadowOf(bet).getNextStartedActivity();
		assertEquals(GuessFistAnimationActivity.class.getName(), played.getComponent().getClassName());
		// the three rounds play out, each result beside its fist, and the result page shows the beans won on the screen
		final Activity rounds = Robolectric.buildActivity(GuessFistAnimationActivity.class, played).setup().get();
		assertTrue(await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return shadowOf(rounds).peekNextStartedActivity() != null;
		}));
		assertTrue(shows(rounds, "胜") && shows(rounds, "败"));
		Activity result = Robolectric.buildActivity(GuessResultActivity.class, shadowOf(rounds).getNextStartedActivity())
				.setup().get();
		TextView won = JobTestSupport.find(result.getWindow().getDecorView(), "+9");
		int[] at = new int[2];
		won.getLocationInWindow(at);
		assertTrue(won.isShown() && at[1] + won.getHeight() <= result.getWindow().getDecorView().getHeight());

		// the title's 更多 → 猜拳记录 lists the bet
		View more = bet.findViewById(R.id.title_right_imagebutton);
		assertTrue(JobTestSupport.seen(more));
		more.performClick();
		final View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(await(() -> JobTestSupport.find(menu, "猜拳记录") != null));
		TextView row = JobTestSupport.find(menu, "猜拳记录");
		((android.widget.ListView) row.getParent()).performItemClick(row, 0, 0);
		final Activity record = Robolectric.buildActivity(GuessRecordActivity.class, shadowOf(bet).getNextStartedActivity())
				.setup().get();
		assertTrue(await(() -> shows(record, "赢 | 10魔豆")));
		assertTrue(shows(record, "出剪刀的"));
		// the main screen's total counts the one round
		final Activity main = Robolectric.buildActivity(GuessMainActivity.class).setup().get();
		assertTrue(await(() -> shows(main, "1赢") && shows(main, "总：1局")));
		// its title's 更换手型 opens the hand market
		JobTestSupport.find(main.getWindow().getDecorView(), "更换手型").performClick();
		Intent hands = shadowOf(main).getNextStartedActivity();
		assertTrue(hands.getComponent().getClassName().endsWith("PropMarketActivity") && hands.getBooleanExtra("info", false));
		// ten more rounds he won: 竞猜排行 ranks the players with their levels (one more for every 5 wins), and the
		// own row at the top reads the own record and level, counts past 9 too
		for (int i = 0; i < 10; i++)
			morras.put(new JSONObject().put("id", morras.length() + 1).put("uid", stone).put("tid", loser).put("code", 1)
					.put("cost", 10).put("costType", 1).put("state", 3).put("time", "2026-12-12 11:00:00"));
		final Activity top = Robolectric.buildActivity(GuessTopListActivity.class).setup().get();
		assertTrue(await(() -> shows(top, "出石头的") && shows(top, "LV.2 [5胜:0平:1负]") && shows(top, "LV.1 [0胜:0平:15负]")));
		View own = JobTestSupport.find(top.getWindow().getDecorView(), "我");
		while (!(own.getParent() instanceof android.widget.ListView))
			own = (View) own.getParent();
		assertTrue(shows(own, "LV.3 [11胜:0平:0负]"));

		// no open bet is left at that stake: the next bet waits (832, no round to play) and the list shows it
		final Activity first = openBetScreen();
		chooseRocks(first);
		first.findViewById(R.id.guess_iv_select_btn).performClick();
		assertTrue(await(() -> "没有匹配到邂逅，等待别人来邂逅你".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(null, shadowOf(first).peekNextStartedActivity());
		final Activity waiting = Robolectric.buildActivity(GuessMainActivity.class).setup().get();
		assertTrue(await(() -> shows(waiting, "等待 | 10魔豆")));
	}

	/** A waiting bet of one's own shows 取消 on GuessMainActivity; tapping it cancels the bet. */
	@Test
	public void aWaitingBetIsCancelledFromTheList() throws Exception {
		String self = user("等人来的", 100, true)[0];
		JSONArray morras = BackendServer.state().table("worlds_morras");
		final int waits = morras.length();
		morras.put(new JSONObject().put("id", waits + 1).put("uid", self).put("tid", "").put("code", 1).put("cost", 10)
				.put("costType", 1).put("body", "1;1;1;").put("state", 0).put("type", 1).put("time", "2026-12-13 10:00:00"));
		try {
			final Activity main = Robolectric.buildActivity(GuessMainActivity.class).setup().get();
			assertTrue(await(() -> shows(main, "等待 | 10魔豆")));
			TextView cancel = JobTestSupport.find(main.getWindow().getDecorView(), "取消");
			assertTrue("the waiting bet has no 取消", cancel != null && JobTestSupport.seen(cancel));
			cancel.performClick();
			assertTrue(await(() -> shows(main, "已取消")));
			assertEquals(-3, morras.getJSONObject(waits).getInt("state"));
		} finally {
			morras.remove(waits); // out of the other tests' ranking
		}
	}

	/** The maker of an open bet hears that it was played (push 33, 猜了你的拳): his morra mark is set. */
	@Test
	public void theMakerOfAnOpenBetHearsItWasPlayed() throws Exception {
		String[] maker = JobTestSupport.pushUser("摆擂的");
		JSONArray morras = BackendServer.state().table("worlds_morras");
		final int played = morras.length();
		morras.put(new JSONObject().put("id", played + 1).put("uid", maker[0]).put("tid", "").put("code", 1)
				.put("cost", 10).put("costType", 1).put("body", "2;2;2;").put("state", 0).put("type", 1).put("time", "2026-12-13 10:00:00"));
		user("应擂的", 100, true);
		final Activity bet = openBetScreen();
		chooseRocks(bet);
		bet.findViewById(R.id.guess_iv_select_btn).performClick();
		assertTrue(await(() -> shadowOf(bet).peekNextStartedActivity() != null));
		try {
			JobTestSupport.loggedInAs(maker[0], maker[1]);
			org.robolectric.android.controller.ServiceController<cn.elderen.client.NotificationService> push = Robolectric
					.buildService(cn.elderen.client.NotificationService.class).create();
			assertTrue("the maker never heard", await(() -> new UserconfigShareprefence(RuntimeEnvironment.getApplication())
					.getIntConfig("morra_message_count", 0) == 1));
			push.destroy();
		} finally {
			morras.remove(played); // out of the other tests' ranking
			JobTestSupport.dropPushUsers();
		}
	}

	@Test
	public void noBoundPhoneNoFistOrTooFewBeansSendNoBet() throws Exception {
		user("没豆的", 5, true);
		new UserconfigShareprefence(RuntimeEnvironment.getApplication()).setIntConfig("bind_phone", 0);
		Activity bet = openBetScreen();
		chooseRocks(bet);
		bet.findViewById(R.id.guess_iv_select_btn).performClick();
		assertTrue(dialogShows("请先绑定手机才能进行猜拳"));

		new UserconfigShareprefence(RuntimeEnvironment.getApplication()).setIntConfig("bind_phone", 1);
		bet = openBetScreen();
		bet.findViewById(R.id.guess_iv_select_btn).performClick();
		assertEquals("请先选择出拳", ShadowToast.getTextOfLatestToast());

		chooseRocks(bet);
		bet.findViewById(R.id.guess_iv_select_btn).performClick();
		assertTrue(await(() -> dialogShows("你的魔豆余额不足，是否充值？")));
	}

	private static boolean dialogShows(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text);
	}
}
