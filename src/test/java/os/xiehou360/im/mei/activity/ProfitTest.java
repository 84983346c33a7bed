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
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * Job 36: ProfitActivity shows the user's coins (魅点) and what they are worth; exchanging coins for
 * diamonds on ProfitExchangeStoneActivity takes the coins (shown again on ProfitActivity) and adds the
 * diamonds to the balance. Too few coins are refused; a withdrawal to the bound WeChat account past
 * today's limit is refused, one within it takes its coins and shows in the history.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfitTest {

	private String uid;

	private void userWithCoins(int coin, boolean wechatBound) throws Exception {
		String[] user = JobTestSupport.freshUser("profit");
		uid = user[0];
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", uid).put("jewel", 5).put("bean", 0)
				.put("coin", coin));
		if (wechatBound)
			BackendServer.state().table("money_wechat_bound").put(new JSONObject().put("uid", uid).put("openId", "o" + uid));
		JobTestSupport.loggedInAs(uid, user[1]);
	}

	private JSONObject account() {
		return BackendServer.state().find("accounts", "uid", uid);
	}

	static void awaitShows(final Activity a, final String text) throws Exception {
		assertTrue("shows " + text, JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(a, text);
			}
		}));
	}

	static void awaitToast(final String text) throws Exception {
		assertTrue("toast " + text, JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	/** Taps the exchange row priced at the coins on ProfitExchangeStoneActivity and confirms. */
	private ProfitExchangeStoneActivity exchange(ProfitActivity profit, String coins) throws Exception {
		profit.findViewById(R.id.btn_exchange_stone).performClick();
		Intent next = shadowOf(profit).getNextStartedActivity();
		ProfitExchangeStoneActivity stone = Robolectric.buildActivity(ProfitExchangeStoneActivity.class, next).setup().get();
		os.xiehou360.im.mei.activity.vip.VipTest.await(stone, coins).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		return stone;
	}

	@Test
	public void exchangingCoinsForDiamonds() throws Exception {
		userWithCoins(600, false);
		ActivityController<ProfitActivity> controller = Robolectric.buildActivity(ProfitActivity.class).setup();
		ProfitActivity profit = controller.get();
		awaitShows(profit, "魅点：600");
		assertTrue(JobTestSupport.shows(profit, "￥6"));

		ProfitExchangeStoneActivity stone = exchange(profit, "500魅点");
		awaitShows(stone, "魅点余额 : 100 魅点");
		assertEquals(60, account().getInt("jewel"));

		controller.pause().resume();
		awaitShows(profit, "魅点：100");
	}

	@Test
	public void tooFewCoinsAreRefused() throws Exception {
		userWithCoins(300, false);
		ProfitActivity profit = Robolectric.buildActivity(ProfitActivity.class).setup().get();
		awaitShows(profit, "魅点：300");
		exchange(profit, "500魅点");
		awaitToast("魅点不足");
		assertEquals(300, account().getInt("coin"));
		assertEquals(5, account().getInt("jewel"));
	}

	@Test
	public void withdrawingWithinTodaysLimit() throws Exception {
		userWithCoins(500, true);
		ProfitExchangeCashActivity cash = Robolectric.buildActivity(ProfitExchangeCashActivity.class).setup().get();
		awaitShows(cash, "魅点：500");
		assertEquals(View.VISIBLE, cash.findViewById(R.id.ll_bind).getVisibility());
		assertEquals(View.GONE, cash.findViewById(R.id.ll_no_bind).getVisibility());
		EditText money = (EditText) cash.findViewById(R.id.et_money);
		money.setText("9");
		cash.findViewById(R.id.btn_exchange_cash).performClick();
		awaitDialog("提现金额超出可提现额度");
		assertEquals(500, account().getInt("coin"));

		money.setText("2");
		cash.findViewById(R.id.btn_exchange_cash).performClick();
		awaitDialog("你的提现申请已收到，红包将于24小时内发放到你的微信账号中");
		assertEquals(300, account().getInt("coin"));

		cash.findViewById(R.id.title_right_tv).performClick();
		ProfitExchangeHistotyActivity history = Robolectric.buildActivity(ProfitExchangeHistotyActivity.class,
				shadowOf(cash).getNextStartedActivity()).setup().get();
		awaitShows(history, "￥2");
	}

	private static void awaitDialog(final String text) throws Exception {
		assertTrue("dialog " + text, JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && JobTestSupport.shows(d.getWindow().getDecorView(), text);
			}
		}));
	}
}
