/*
 * Each test seeds a fresh account in the stub backend with userWithCoins, then opens
 * ProfitActivity and walks from screen to screen through next. Screens load their figures
 * asynchronously, so every check of shown text goes through awaitShows or awaitText, which poll
 * with JobTestSupport.await. The first test checks that a coin balance spent on one screen comes
 * back on the earlier one. The second checks the withdrawal dialog, the balance and the history
 * screen's layout.
 */
package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import stubs.server.BackendServer;

/**
 * ProfitActivity shows the user's coins (魅点) and what they are worth. Exchanging coins for diamonds on
 * ProfitExchangeStoneActivity shows and stores the coins left, which ProfitActivity shows again; a withdrawal to
 * the bound WeChat account on ProfitExchangeCashActivity is confirmed in a dialog, the screen shows the coins left
 * and its history (ProfitExchangeHistotyActivity) the amount.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfitTest {

	/**
	 * The accounts row is written before log-in and before any screen is built. Only coin varies
	 * between the tests; jewel and bean stay fixed at 5 and 0.
	 */
	private static void userWithCoins(int coin, boolean wechatBound) throws Exception {
		String[] user = JobTestSupport.freshUser("profit");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", user[0]).put("jewel", 5).put("bean", 0)
				.put("coin", coin));
		// Only with this row does the cash screen show its bound panel (ll_bind) instead of
		// ll_no_bind.
		if (wechatBound)
			BackendServer.state().table("money_wechat_bound").put(new JSONObject().put("uid", user[0]).put("openId", "o" + user[0]));
		JobTestSupport.loggedInAs(user[0], user[1]);
	}

	/** Waits until the screen shows a TextView with exactly this text and returns it. */
	private static View awaitText(final Activity a, final String text) throws Exception {
		// The message names the missing text, so a timeout fails with that text instead of passing
		// null on to the caller.
		assertTrue("shows " + text, JobTestSupport.await(() -> JobTestSupport.find(a.getWindow().getDecorView(), text) != null));
		return JobTestSupport.find(a.getWindow().getDecorView(), text);
	}

	private static void awaitShows(final Activity a, final String text) throws Exception {
		assertTrue("shows " + text, JobTestSupport.await(() -> JobTestSupport.shows(a, text)));
	}

	/**
	 * Building the activity from the started intent hands the new screen any extras the tapping
	 * screen put in it.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	@Test
	public void exchangingCoinsForDiamonds() throws Exception {
		userWithCoins(600, false);
		ActivityController<ProfitActivity> controller = Robolectric.buildActivity(ProfitActivity.class).setup();
		ProfitActivity profit = controller.get();
		awaitShows(profit, "魅点：600");
		// 600 coins shown as ￥6 means 100 coins per yuan on this screen; the withdrawal test below
		// agrees (￥2 costs 200 coins).
		assertTrue(JobTestSupport.shows(profit, "￥6"));
		assertTrue(JobTestSupport.shows(profit, "今日可提现："));

		profit.findViewById(R.id.btn_exchange_stone).performClick();
		ProfitExchangeStoneActivity stone = next(profit, ProfitExchangeStoneActivity.class);
		awaitText(stone, "500魅点").performClick();
		// btn_dialog2 is the confirming button of the exchange dialog; the balance changes only
		// after it is tapped.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		awaitShows(stone, "魅点余额 : 100 魅点");
		// 600 minus the 500-coin option leaves 100, which must be both shown and stored under
		// me_coin_data.
		assertEquals(100, new UserconfigShareprefence(stone).getIntValue("me_coin_data", 0));

		// Pausing and resuming the first screen makes it load the balance again, so it must change
		// from 600 to 100.
		controller.pause().resume();
		awaitShows(profit, "魅点：100");
	}

	@Test
	public void withdrawingToTheBoundWechatAccount() throws Exception {
		userWithCoins(500, true);
		ProfitActivity profit = Robolectric.buildActivity(ProfitActivity.class).setup().get();
		awaitShows(profit, "魅点：500");
		profit.findViewById(R.id.btn_exchange_wechat).performClick();
		final ProfitExchangeCashActivity cash = next(profit, ProfitExchangeCashActivity.class);
		awaitShows(cash, "魅点：500");
		assertEquals(View.VISIBLE, cash.findViewById(R.id.ll_bind).getVisibility());
		assertEquals(View.GONE, cash.findViewById(R.id.ll_no_bind).getVisibility());

		final EditText money = (EditText) cash.findViewById(R.id.et_money);
		money.setText("2");
		cash.findViewById(R.id.btn_exchange_cash).performClick();
		assertTrue(JobTestSupport.await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing()
					&& JobTestSupport.shows(d.getWindow().getDecorView(), "你的提现申请已收到，红包将于24小时内发放到你的微信账号中");
		}));
		// Once the request is confirmed, the amount field is emptied.
		assertEquals("", money.getText().toString());
		// Withdrawing ￥2 at 100 coins per yuan takes 500 down to 300.
		awaitShows(cash, "魅点：300");

		cash.findViewById(R.id.title_right_tv).performClick();
		ProfitExchangeHistotyActivity history = next(cash, ProfitExchangeHistotyActivity.class);
		awaitShows(history, "￥2");
		View sum = history.findViewById(R.id.tv_notice), total = history.findViewById(R.id.tv_total),
				amount = history.findViewById(R.id.tv_money), time = history.findViewById(R.id.tv_time);
		// The total must sit on the same line as its label and to its right, and the record's
		// amount must be left of its time and overlap it vertically.
		assertTrue("累计提现 ￥2 on one line, the record's ￥2 beside its time", total.getTop() == sum.getTop()
				&& total.getLeft() >= sum.getRight() && amount.getRight() <= time.getLeft() && amount.getBottom() > time.getTop());
	}
}
