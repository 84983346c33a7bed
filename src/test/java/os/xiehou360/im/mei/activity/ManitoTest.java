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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ManitoRequest;
import com.cn.nortenex.andengine.model.ManitoData;

import java.io.Serializable;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * Job 28: ManitoPublishActivity publishes a god post (god.publishGod takes its diamonds), another user finds it
 * in ManitoMainActivity and visits it (god.takeReward): ManitoReciveActivity shows the diamonds taken and
 * ManitoVisitActivity (god.getRewardUser) lists the visitor. The orphan ManitoCardActivity turns a bought
 * draw (god.getCardList) and pays its prize (god.takeReward).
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

	private static int jewel(String uid) {
		return BackendServer.state().find("accounts", "uid", uid).optInt("jewel");
	}

	/** Opens the publish screen, waits for the kinds and confirms the one at that place. */
	private static ManitoPublishActivity publish(int place) throws Exception {
		ManitoPublishActivity screen = Robolectric.buildActivity(ManitoPublishActivity.class).setup().get();
		final GridView grid = (GridView) screen.findViewById(R.id.manito_gv_publish);
		assertTrue(await(() -> grid.getAdapter().getCount() == 4));
		grid.getAdapter().getView(place, null, grid).findViewById(R.id.manito_tv_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(shows(dialog.getWindow().getDecorView(), "发布一次大神降临"));
		dialog.findViewById(R.id.btn_dialog2).performClick();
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

	@Test
	public void aPublishedGodPaysItsVisitorWhoShowsInItsVisitList() throws Exception {
		String author = loggedIn("大神甲", 150)[0];
		final ManitoPublishActivity publish = publish(1);
		assertTrue(await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(shows(publish, "钻石余额：50"));
		assertEquals(50, jewel(author));

		String visitor = loggedIn("参拜乙", 0)[0];
		ActivityController<ManitoMainActivity> controller = Robolectric.buildActivity(ManitoMainActivity.class).setup();
		final ManitoMainActivity main = controller.get();
		assertTrue(await(() -> "大神甲".equals(text(firstRow(main), R.id.manito_tv_name))));
		assertTrue(text(firstRow(main), R.id.manito_tv_assist).startsWith("剩余100钻石"));
		firstRow(main).findViewById(R.id.manito_tv_btn).performClick();
		assertTrue(await(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent got = shadowOf(main).getNextStartedActivity();
		assertEquals(ManitoReciveActivity.class.getName(), got.getComponent().getClassName());
		Activity recive = Robolectric.buildActivity(ManitoReciveActivity.class, got).setup().get();
		assertEquals("10钻石", ((TextView) recive.findViewById(R.id.manito_tv)).getText().toString());
		assertEquals(10, jewel(visitor));

		// Back on the list the post offers only its visitors ("查看").
		controller.pause().resume();
		assertTrue(await(() -> "查看".equals(text(firstRow(main), R.id.manito_tv_btn))));
		assertTrue(text(firstRow(main), R.id.manito_tv_assist).startsWith("剩余90钻石\n1人领取"));
		firstRow(main).findViewById(R.id.manito_tv_btn).performClick();
		Intent visits = shadowOf(main).getNextStartedActivity();
		assertEquals(ManitoVisitActivity.class.getName(), visits.getComponent().getClassName());
		final Activity list = Robolectric.buildActivity(ManitoVisitActivity.class, visits).setup().get();
		assertTrue(await(() -> shows(list, "领取了10钻石")));
		assertTrue(shows(list, "参拜乙"));
		assertTrue(shows(list, "1人参拜"));
	}

	@Test
	public void tooFewDiamondsNoKindOrABadSessionPublishNothing() throws Exception {
		JSONArray gods = BackendServer.state().table("manito_gods");
		int before = gods.length();
		String[] poor = loggedIn("穷大神丙", 30);
		publish(0);
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != null
				&& shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "你的钻石余额不足，是否充值？")));
		assertEquals(30, jewel(poor[0]));

		JobTestSupport.Reply none = new JobTestSupport.Reply();
		new ManitoRequest(RuntimeEnvironment.getApplication(), none, 2005).requestPublish(poor[0], 0, poor[1], 0);
		assertEquals("请选择要发布的大神", none.answer().error);

		String rich = loggedIn("大神丁", 100)[0];
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
				.putString("loginCode", "not-a-key").commit();
		publish(0);
		assertTrue(await(() -> "非法用户请求".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(100, jewel(rich));
		assertEquals(before, gods.length());
	}

	@Test
	public void aPostPaysEachVisitorOnceAndNeverItsAuthor() throws Exception {
		String[] author = loggedIn("大神戊", 100);
		JobTestSupport.Reply published = new JobTestSupport.Reply();
		new ManitoRequest(RuntimeEnvironment.getApplication(), published, 2005).requestPublish(author[0], 2,
				author[1], 0);
		assertEquals("发布成功", published.answer().object);
		JSONArray gods = BackendServer.state().table("manito_gods");
		int id = gods.getJSONObject(gods.length() - 1).getInt("id");
		String visitor = JobTestSupport.freshUser("参拜己")[0];

		assertEquals(10, visit(visitor, id).object);
		JobTestSupport.Reply again = visit(visitor, id);
		assertEquals(505, again.code);
		assertEquals("已领取奖励无法再次领取", again.error);
		assertEquals(501, visit(author[0], id).code);
		assertEquals(10, jewel(visitor));
		assertEquals(0, jewel(author[0]));
	}

	@Test
	public void aBoughtCardDrawCostsFiftyDiamondsAndPaysItsPrizeOnce() throws Exception {
		String[] u = loggedIn("抽卡庚", 60);
		JobTestSupport.Reply cards = new JobTestSupport.Reply();
		new ManitoRequest(RuntimeEnvironment.getApplication(), cards, 2002).requestCard(u[0], false);
		List<?> drawn = (List<?>) cards.answer().object;
		assertEquals(3, drawn.size());
		assertEquals(10, jewel(u[0]));
		ManitoData prize = (ManitoData) drawn.get(0);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ManitoCardActivity.class).putExtra("info",
				(Serializable) drawn);
		final Activity screen = Robolectric.buildActivity(ManitoCardActivity.class, it).setup().get();
		screen.findViewById(R.id.manito_iv_card2).performClick();
		assertTrue(await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shows(screen, "恭喜获得" + prize.getName());
		}));
		int paid = BackendServer.state().find("manito_cards", "id", String.valueOf(prize.getId())).getInt("jewel");
		assertEquals(10 + paid, jewel(u[0]));

		JobTestSupport.Reply again = new JobTestSupport.Reply();
		new ManitoRequest(RuntimeEnvironment.getApplication(), again, 2006).requestVisit(u[0], 2, prize.getId());
		assertEquals(505, again.answer().code);
		JobTestSupport.Reply poor = new JobTestSupport.Reply();
		new ManitoRequest(RuntimeEnvironment.getApplication(), poor, 2002).requestCard(u[0], false);
		assertEquals(600, poor.answer().code); // 10 + at most 30 left, a draw costs 50
	}

	private static JobTestSupport.Reply visit(String uid, int id) throws Exception {
		JobTestSupport.Reply r = new JobTestSupport.Reply();
		new ManitoRequest(RuntimeEnvironment.getApplication(), r, 2006).requestVisit(uid, 3, id);
		return r.answer();
	}
}
