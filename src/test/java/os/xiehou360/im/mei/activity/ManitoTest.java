package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elderen.client.NotificationService;

import com.cn.nortenex.andengine.entity.ManitoRequest;
import com.cn.nortenex.andengine.model.ManitoData;

import java.io.Serializable;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import stubs.server.BackendServer;

/**
 * ManitoPublishActivity publishes a god post (god.publishGod) and keeps the kind's place as great_icon,
 * another user finds it in ManitoMainActivity and visits it (god.takeReward): ManitoReciveActivity shows the
 * diamonds taken, the list row then offers only "查看", which opens ManitoVisitActivity (god.getRewardUser) with
 * the visitor. A refusal for too few diamonds (600) opens the recharge dialog. The orphan ManitoCardActivity
 * turns the tapped card (god.takeReward) and "再买一次" deals a new round (god.getCardList).
 */
@RunWith(RobolectricTestRunner.class)
public class ManitoTest {

	/** A fresh logged-in user with that many diamonds: {uid, loginKey}. */
	private static String[] loggedIn(String name, int jewel) throws Exception {
		String[] u = JobTestSupport.freshUser(name);
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", u[0]).put("jewel", jewel).put("bean", 0));
		JobTestSupport.loggedInAs(u[0], u[1]);
		return u;
	}

	/** Opens the publish screen, waits for the kinds and confirms the one at that place. */
	private static ManitoPublishActivity publish(int place) throws Exception {
		ManitoPublishActivity screen = Robolectric.buildActivity(ManitoPublishActivity.class).setup().get();
		final GridView grid = (GridView) screen.findViewById(R.id.manito_gv_publish);
		assertTrue(await(() -> grid.getAdapter().getCount() == 4 && grid.getChildCount() == 4));
		// two kinds a row
		assertTrue(grid.getChildAt(1).getTop() == grid.getChildAt(0).getTop() && grid.getChildAt(2).getTop() > 0);
		grid.getAdapter().getView(place, null, grid).findViewById(R.id.manito_tv_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		return screen;
	}

	/** The first row of the screen's list (after the pull-to-refresh head). */
	private static View firstRow(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
	}

	private static String text(View row, int id) {
		// null while the list has not got its rows yet (the row shown then has no such view)
		TextView t = (TextView) row.findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	private static boolean dialogShows(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text);
	}

	@Test
	public void aPublishedGodIsVisitedFromTheListAndShowsItsVisitor() throws Exception {
		String[] god = loggedIn("大神甲", 150);
		final ManitoPublishActivity publish = publish(1);
		assertTrue(await(() -> shows(publish, "钻石余额：50")));
		assertEquals(2, new UserconfigShareprefence(publish).getIntValue("great_icon", 0));

		String[] visitor = loggedIn("参拜乙", 0);
		ActivityController<ManitoMainActivity> controller = Robolectric.buildActivity(ManitoMainActivity.class).setup();
		final ManitoMainActivity main = controller.get();
		assertTrue(await(() -> "大神甲".equals(text(firstRow(main), R.id.manito_tv_name))));
		// the first visit's guide tells what the page is for and goes at a tap
		View guide = main.findViewById(R.id.manito_rl);
		assertTrue(JobTestSupport.seen(guide) && shows(guide, "关注并参拜即可领取"));
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		firstRow(main).findViewById(R.id.manito_tv_btn).performClick();
		assertTrue(await(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent got = shadowOf(main).getNextStartedActivity();
		assertEquals(ManitoReciveActivity.class.getName(), got.getComponent().getClassName());
		Activity recive = Robolectric.buildActivity(ManitoReciveActivity.class, got).setup().get();
		assertEquals("10钻石", ((TextView) recive.findViewById(R.id.manito_tv)).getText().toString());
		// @大神广播 opens the square with the god named: the visitor thanks him there
		BackendServer.state().find("accounts", "uid", visitor[0]).put("jewel", 100);
		recive.findViewById(R.id.manito_tv_buyagain).performClick();
		final Activity square = Robolectric.buildActivity(SquareActivity.class, shadowOf(recive).getNextStartedActivity()).setup().get();
		assertTrue(await(() -> ((TextView) square.findViewById(R.id.price_tv)).getText().length() > 0));
		((TextView) square.findViewById(R.id.broadcast_et)).append(" 谢谢大神");
		square.findViewById(R.id.btn_send_msg).performClick();
		assertTrue(await(() -> BackendServer.state().table("broadcasts").toString().contains("@大神甲 谢谢大神")));

		// Back on the list the post offers only its visitors ("查看").
		controller.pause().resume();
		assertTrue(await(() -> "查看".equals(text(firstRow(main), R.id.manito_tv_btn))));
		firstRow(main).findViewById(R.id.manito_tv_btn).performClick();
		Intent visits = shadowOf(main).getNextStartedActivity();
		assertEquals(ManitoVisitActivity.class.getName(), visits.getComponent().getClassName());
		final Activity list = Robolectric.buildActivity(ManitoVisitActivity.class, visits).setup().get();
		assertTrue(await(() -> shows(list, "参拜乙") && shows(list, "领取了10钻石")));
		// the god finds the thanks in his square's @我的
		JobTestSupport.loggedInAs(god[0], god[1]);
		final Activity his = Robolectric.buildActivity(SquareActivity.class).setup().get();
		// its first list is in before the kind changes (its loading flag can clear on another answer, the price list's)
		assertTrue(await(() -> ((SquareActivity) his).friendDinamicInfos.size() > 0));
		his.findViewById(R.id.operation_rl).performClick();
		java.lang.reflect.Field menu = SquareActivity.class.getDeclaredField("broadcastPopMenu"), rows = menu.getType().getDeclaredField("listView");
		menu.setAccessible(true);
		rows.setAccessible(true);
		ListView types = (ListView) rows.get(menu.get(his));
		types.performItemClick(types.getChildAt(1), 1, 1);
		assertTrue(await(() -> shows(his, "@我的") && shows(his, "@大神甲 谢谢大神")));
	}

	/** Another user's phone, online, plays the 大神降临 (push 11) with the god's name and diamonds; its head opens the list. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void aPublishedGodPlaysOnAnotherOnlinePhone() throws Exception {
		String[] fan = JobTestSupport.pushUser("在线己");
		try {
			JobTestSupport.loggedInAs(fan[0], fan[1]);
			ServiceController<NotificationService> push = Robolectric.buildService(NotificationService.class).create();
			assertTrue(await(() -> NotificationService.getXmpp() != null && NotificationService.getXmpp().isConnected()));
			String[] god = loggedIn("降临大神", 150);
			BackendServer.state().user(god[0]).getJSONObject("static").put("head", "http://img.example/head/god.png");
			publish(0);
			Application app = RuntimeEnvironment.getApplication();
			assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
			push.destroy();
			Intent played = shadowOf(app).getNextStartedActivity();
			assertEquals(AnimationGodActivity.class.getName(), played.getComponent().getClassName());
			ActivityController<AnimationGodActivity> shown = Robolectric.buildActivity(AnimationGodActivity.class, played).setup();
			final Activity anim = shown.get();
			final View decor = anim.getWindow().getDecorView(), head = anim.findViewById(R.id.head_img);
			// head, name and count show over the falling diamonds, within the screen, once the head has landed
			assertTrue(await(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return JobTestSupport.seen(head) && shows(anim, "发大神") && shows(anim, "50钻石");
			}));
			assertTrue(text(decor, R.id.name_tv).matches("降临大神\\s+发大神"));
			int[] at = new int[2], count = new int[2];
			head.getLocationInWindow(at);
			anim.findViewById(R.id.count_tv).getLocationInWindow(count);
			assertTrue(at[1] > 0 && count[1] + anim.findViewById(R.id.count_tv).getHeight() <= decor.getHeight());
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
				decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + head.getWidth() / 2, at[1] + head.getHeight() / 2, 0));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(ManitoMainActivity.class.getName(), shadowOf(anim).getNextStartedActivity().getComponent().getClassName());
			shown.pause().stop().destroy();
			assertFalse("a later gift animation may play", XiehouApplication.getInstance().showGiftAnimation);
		} finally {
			JobTestSupport.dropPushUsers();
		}
	}

	@Test
	public void tooFewDiamondsOpenTheRechargeDialog() throws Exception {
		loggedIn("穷大神丙", 30);
		publish(0);
		assertTrue(await(() -> dialogShows("你的钻石余额不足，是否充值？")));
	}

	@Test
	public void theTappedCardTurnsToItsPrizeAndBuyingAgainDealsANewRound() throws Exception {
		String[] u = loggedIn("抽卡庚", 60);
		// Nothing in the program opens the card screen: its first draw is the free one its caller would ask.
		JobTestSupport.Reply cards = new JobTestSupport.Reply();
		new ManitoRequest(RuntimeEnvironment.getApplication(), cards, 2002).requestCard(u[0], true);
		List<?> drawn = (List<?>) cards.answer().object;
		final String prize = ((ManitoData) drawn.get(0)).getName();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ManitoCardActivity.class).putExtra("info",
				(Serializable) drawn).putExtra("other_msg", true);
		final Activity screen = Robolectric.buildActivity(ManitoCardActivity.class, it).setup().get();
		screen.findViewById(R.id.manito_iv_card2).performClick();
		assertTrue(await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shows(screen, "恭喜获得" + prize);
		}));

		screen.findViewById(R.id.manito_tv_buyagain).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		final TextView result = (TextView) screen.findViewById(R.id.manito_iv_card_info);
		assertTrue(await(() -> result.getText().length() == 0));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.manito_tv_buyagain).getVisibility());
	}
}
