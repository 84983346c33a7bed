package os.xiehou360.im.mei.activity.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import cn.elderen.client.NotificationService;
import stubs.server.BackendServer;

/**
 * The love tree opened as the profile opens it (LoadingTreeActivity type 1 → TreeMeActivity). Its sun
 * and water buttons each add growth, which the progress shows and which a second visit reads back, and the
 * progress tells the days cared in a row; a fertiliser bought from its 道具 grows it against the user's beans, and
 * the level it reaches is pushed to the open tree. A visitor's worm, of which the owner is told, crawls on both trees
 * until the owner taps it away; the fruits in the 仓库 trade for a gift.
 */
@RunWith(RobolectricTestRunner.class)
public class LoveTreeTest {

	/** Opens the user's tree through LoadingTreeActivity and returns TreeMeActivity once the tree arrived. */
	private static TreeMeActivity openTree() throws Exception {
		// screens the last visit opened (the first visit's guide, TreeBeginActivity) are not this one's
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		final Activity loading = Robolectric.buildActivity(LoadingTreeActivity.class, new Intent().putExtra("type", 1))
				.setup().get();
		// a tip that the last visit's answer opens late (TreeTipDialog) is not this one's either
		assertTrue("tree loaded", JobTestSupport.await(() -> {
			Intent started;
			while ((started = shadowOf(loading).peekNextStartedActivity()) != null
					&& started.getComponent().getClassName().equals(TreeTipDialog.class.getName()))
				shadowOf(loading).getNextStartedActivity();
			return started != null;
		}));
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(TreeMeActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(TreeMeActivity.class, next).setup().get();
	}

	private static void awaitGrowth(final TreeMeActivity tree, final String shown) throws Exception {
		final TextView progress = (TextView) tree.findViewById(R.id.grouth_progress_tv);
		boolean ok = JobTestSupport.await(() -> shown.equals(progress.getText().toString()));
		assertTrue("growth " + shown + ", shows " + progress.getText(), ok);
	}

	/** Opens the 道具 list from the tree, picks the prop by its name and confirms 购买 on its own dialog. */
	private static void buyProp(TreeMeActivity tree, String name) throws Exception {
		tree.findViewById(R.id.bottom_operation_image3).performClick();
		final Activity props = Robolectric.buildActivity(TreeChooseDialog.class, shadowOf(tree).getNextStartedActivity())
				.setup().get();
		assertTrue("the props list shows " + name, JobTestSupport.await(() -> JobTestSupport.find(
				props.getWindow().getDecorView(), name) != null && JobTestSupport.shows(props, "账户余额")));
		((View) JobTestSupport.find(props.getWindow().getDecorView(), name).getParent()).findViewById(R.id.item_object)
				.performClick();
		Activity use = Robolectric.buildActivity(TreeChooseDialog.class, shadowOf(props).getNextStartedActivity()).setup().get();
		use.findViewById(R.id.treetip_btn_confirm).performClick();
	}

	/** A tree of the stand-in's state for uid, with this growth at level 1 and these fruits in its store. */
	private static void planted(String uid, int growth, int fruits) throws Exception {
		org.json.JSONArray trees = BackendServer.state().table("worlds_trees");
		trees.put(new JSONObject().put("id", trees.length() + 1).put("uid", uid).put("level", 1).put("growth", growth)
				.put("growthNext", 100).put("health", 100).put("fruits", fruits));
	}

	/**
	 * A fertiliser bought from the props grows the tree by its value and costs its beans; the level it reaches comes
	 * as a push, and the tree shows the new level; too poor, a second one is refused.
	 */
	@Test
	public void aFertiliserFromThePropsGrowsTheTreeAgainstTheBalance() throws Exception {
		String[] user = JobTestSupport.pushUser("施肥人");
		try {
			BackendServer.state().table("accounts").put(new JSONObject().put("uid", user[0]).put("jewel", 0).put("bean", 30));
			planted(user[0], 90, 0);
			JobTestSupport.loggedInAs(user[0], user[1]);
			os.xiehou360.im.mei.app.XiehouApplication.getInstance().startService();
			org.robolectric.android.controller.ServiceController<cn.elderen.client.NotificationService> push = Robolectric
					.buildService(cn.elderen.client.NotificationService.class).create();
			assertTrue(JobTestSupport.await(() -> cn.elderen.client.NotificationService.getXmpp() != null
					&& cn.elderen.client.NotificationService.getXmpp().isConnected()));
			final TreeMeActivity tree = openTree();
			awaitGrowth(tree, "90/100");
			assertTrue("the tree's picture", JobTestSupport.await(() -> JobTestSupport.seen(tree.findViewById(R.id.tree_state))));

			buyProp(tree, "普通化肥");
			awaitGrowth(tree, "10/100");
			// the level's push may come after the reload that shows the growth: its tip is awaited before the push stops
			assertTrue("the level was pushed", JobTestSupport.await(() -> shadowOf(tree).peekNextStartedActivity() != null
					&& TreeTipDialog.class.getName().equals(shadowOf(tree).peekNextStartedActivity().getComponent().getClassName())));
			push.destroy();
			assertEquals("2", ((TextView) tree.findViewById(R.id.tree_level_tv)).getText().toString());
			Activity tip = Robolectric.buildActivity(TreeTipDialog.class, shadowOf(tree).getNextStartedActivity()).setup().get();
			assertTrue(JobTestSupport.shows(tip, "你的爱情树升到2级啦"));
			buyProp(tree, "普通化肥");
			assertTrue("too few beans", JobTestSupport.await(() -> {
				Dialog shown = ShadowDialog.getLatestDialog();
				return shown != null && shown.isShowing() && JobTestSupport.shows(shown.getWindow().getDecorView(), "魔豆余额不足");
			}));
			awaitGrowth(openTree(), "10/100");
		} finally {
			JobTestSupport.dropPushUsers();
		}
	}

	@Test
	public void sunAndWaterGrowTheTreeAndTheGrowthIsKept() throws Exception {
		String[] user = JobTestSupport.freshUser("种树人");
		JobTestSupport.loggedInAs(user[0], user[1]);
		TreeMeActivity tree = openTree();
		awaitGrowth(tree, "0/100");

		tree.findViewById(R.id.bottom_operation_image1).performClick();
		awaitGrowth(tree, "10/100");
		tree.findViewById(R.id.bottom_operation_image2).performClick();
		awaitGrowth(tree, "20/100");

		TreeMeActivity again = openTree();
		awaitGrowth(again, "20/100");

		// the progress tells the days cared in a row
		View progress = again.findViewById(R.id.pro_rl);
		assertTrue(progress.isShown() && progress.getWidth() > 0);
		progress.performClick();
		final Activity days = Robolectric.buildActivity(TreeTipDialog.class, shadowOf(again).getNextStartedActivity())
				.setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(days, "已连续呵护1天")));
		assertTrue("a panel over the tree", days.getWindow().isFloating());

		// 排行榜 lists the tree with its growth; a tap on its row (name included) opens it
		again.findViewById(R.id.tree_title_right_img2).performClick();
		final Activity ranks = Robolectric.buildActivity(TreeListAndHistory.class, shadowOf(again).getNextStartedActivity())
				.setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(ranks, "种树人") && JobTestSupport.shows(ranks, " 20")));
		View row = JobTestSupport.find(ranks.getWindow().getDecorView(), "种树人");
		while (!row.hasOnClickListeners() && row.getParent() instanceof View)
			row = (View) row.getParent();
		assertTrue(row.performClick());
		assertEquals(TreeLoadingActivity.class.getName(), shadowOf(ranks).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A visitor's worm (放小虫, paid in beans) crawls on his view of the tree and on the owner's, below the bars, where the
	 * owner's finger clears it; the row of 记录 that tells of it opens the visitor's tree.
	 */
	@Test
	public void aVisitorsWormIsClearedByTheOwnersTap() throws Exception {
		String[] visitor = JobTestSupport.freshUser("放虫人");
		String[] owner = JobTestSupport.pushUser("树主");
		planted(owner[0], 0, 0);
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", visitor[0]).put("jewel", 0).put("bean", 10));
		JobTestSupport.loggedInAs(visitor[0], visitor[1]);
		final Activity loading = Robolectric.buildActivity(LoadingTreeActivity.class,
				new Intent().putExtra("type", 2).putExtra("uid", owner[0])).setup().get();
		assertTrue(JobTestSupport.await(() -> shadowOf(loading).peekNextStartedActivity() != null));
		final TreeOtherActivity other = Robolectric.buildActivity(TreeOtherActivity.class,
				shadowOf(loading).getNextStartedActivity()).setup().get();
		View worm = other.findViewById(R.id.bottom_operation_image3);
		assertTrue(worm.isShown() && worm.getWidth() > 0);
		worm.performClick();
		Intent ask = shadowOf(other).getNextStartedActivity();
		Activity confirm = Robolectric.buildActivity(TreeTipDialog.class, ask).setup().get();
		assertTrue(JobTestSupport.shows(confirm, "放一条小虫吗"));
		confirm.findViewById(R.id.tipdg_btn2).performClick();
		shadowOf(other).receiveResult(ask, shadowOf(confirm).getResultCode(), null);
		final ViewGroup crawling = (ViewGroup) other.findViewById(R.id.wormview);
		assertTrue("the worm crawls", JobTestSupport.await(() -> crawling.isShown() && crawling.getChildCount() == 1));

		// the owner's phone, connecting, is told of it: his tree's 记录 shows one unread
		JobTestSupport.loggedInAs(owner[0], owner[1]);
		final UserconfigShareprefence config = new UserconfigShareprefence(RuntimeEnvironment.getApplication());
		ServiceController<NotificationService> push = Robolectric.buildService(NotificationService.class).create();
		boolean told = JobTestSupport.await(() -> config.getIntConfig("tree_message_count", 0) == 1);
		push.destroy();
		assertTrue("the owner was told", told);
		TreeMeActivity tree = openTree();
		assertTrue(JobTestSupport.seen(tree.findViewById(R.id.unread_tv)) && JobTestSupport.shows(tree.findViewById(R.id.unread_tv), "1"));
		final ViewGroup worms = (ViewGroup) tree.findViewById(R.id.wormview);
		assertTrue(JobTestSupport.await(() -> worms.isShown() && worms.getChildCount() == 1));
		assertTrue(worms.getChildAt(0).getWidth() > 0);
		// the worms crawl below the bars, whose controls would take a finger on a worm under them
		for (int bar : new int[] { R.id.tree_title_rl, R.id.pro_rl, R.id.life_value_tv })
			assertTrue(screen(worms)[1] >= screen(tree.findViewById(bar))[1] + tree.findViewById(bar).getHeight());
		tap(tree, worms.getChildAt(0));
		assertTrue("the worm is cleared", JobTestSupport.await(() -> !worms.isShown()));
		assertEquals("清除了1条小虫", ShadowToast.getTextOfLatestToast());

		// 记录's row of the worm opens the visitor's tree
		while (shadowOf(tree).getNextStartedActivity() != null)
			;
		tap(tree, tree.findViewById(R.id.tree_title_right_img));
		final Activity history = Robolectric.buildActivity(TreeListAndHistory.class, shadowOf(tree).getNextStartedActivity())
				.setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(history, "放虫人放了一条小虫")));
		// the owner's own row names him too, and the close button is its picture alone (no word over it)
		assertTrue(JobTestSupport.shows(history, "树主清除了1条小虫"));
		assertEquals("", ((TextView) history.findViewById(R.id.treetip_btn_back)).getText().toString());
		tap(history, JobTestSupport.find(history.getWindow().getDecorView(), "放虫人放了一条小虫"));
		assertEquals(visitor[0], shadowOf(history).getNextStartedActivity().getStringExtra("uid"));
		JobTestSupport.dropPushUsers();
	}

	private static int[] screen(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return at;
	}

	/** A finger's tap at the middle of the view, as the screen's decor view receives it. */
	private static void tap(Activity a, View v) {
		float x = screen(v)[0] + v.getWidth() / 2f, y = screen(v)[1] + v.getHeight() / 2f;
		long now = android.os.SystemClock.uptimeMillis();
		a.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, 0, x, y, 0));
		a.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, 1, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** 仓库 → 果实 lists the gifts the fruits trade for; 兑换 on one takes its fruits from the store. */
	@Test
	public void theStoresFruitsTradeForAGift() throws Exception {
		String[] user = JobTestSupport.freshUser("摘果人");
		planted(user[0], 0, 3);
		JobTestSupport.loggedInAs(user[0], user[1]);
		TreeMeActivity tree = openTree();
		awaitGrowth(tree, "0/100");
		tree.findViewById(R.id.bottom_operation_image4).performClick();
		final Activity store = Robolectric.buildActivity(TreeChooseDialog.class, shadowOf(tree).getNextStartedActivity())
				.setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.find(store.getWindow().getDecorView(), "果实") != null));
		View fruits = ((View) JobTestSupport.find(store.getWindow().getDecorView(), "果实").getParent())
				.findViewById(R.id.item_object);
		assertTrue(fruits.isShown() && fruits.getWidth() > 0);
		fruits.performClick();
		final Activity gifts = Robolectric.buildActivity(TreeExchangeLift.class, shadowOf(store).getNextStartedActivity())
				.setup().get();
		assertTrue("the gifts listed", JobTestSupport.await(() -> JobTestSupport.shows(gifts, "红玫瑰")));
		View has = gifts.findViewById(R.id.treetip_tv_hasnum), num = gifts.findViewById(R.id.treetip_tv_num);
		assertTrue("3个 beside 拥有数量:", JobTestSupport.shows(num, "3个") && num.getTop() == has.getTop() && num.getLeft() >= has.getRight());
		View rose = (View) JobTestSupport.find(gifts.getWindow().getDecorView(), "红玫瑰").getParent();
		assertTrue(JobTestSupport.shows(rose, "2个") && rose.getWidth() > 0);
		rose.findViewById(R.id.item_object).performClick();
		Activity trade = Robolectric.buildActivity(TreeExchangeDlg.class, shadowOf(gifts).getNextStartedActivity()).setup()
				.get();
		View exchange = trade.findViewById(R.id.treetip_btn_ex_confirm);
		assertTrue(exchange.isShown() && exchange.getWidth() > 0 && trade.findViewById(R.id.treetip_btn_back).getTop() == exchange.getTop());
		exchange.performClick();
		assertTrue(JobTestSupport.await(() -> "兑换成功！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, BackendServer.state().find("worlds_trees", "uid", user[0]).getInt("fruits"));
	}

	/** A living tree spends no revive offer: the first visit after the tree has died offers its revive. */
	@Test
	public void theReviveIsOfferedOnceTheTreeHasDied() throws Exception {
		String[] user = JobTestSupport.freshUser("枯树人");
		planted(user[0], 10, 0);
		JobTestSupport.loggedInAs(user[0], user[1]);
		awaitGrowth(openTree(), "10/100"); // the first visit's guide
		awaitGrowth(openTree(), "10/100");
		BackendServer.state().find("worlds_trees", "uid", user[0]).put("health", 0);
		final TreeMeActivity dead = openTree();
		awaitGrowth(dead, "10/100");
		Intent offer = shadowOf(dead).getNextStartedActivity();
		assertTrue("the revive is offered", offer != null && TreeTipDialog.class.getName().equals(offer.getComponent().getClassName())
				&& JobTestSupport.shows(Robolectric.buildActivity(TreeTipDialog.class, offer).setup().get(), "你的爱情树已经死亡"));
	}
}
