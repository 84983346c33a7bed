package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * RankListMainActivityNew opened on the charm board (id 1, as RankActivity opens it) ranks today's
 * glamour (today's gifts), its 女神 tab all of a user's glamour; its 名人 tab names the famous; its 恩爱 tab lists the couples in their two-head
 * cells, the default head where a partner has no picture.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

	private static void awaitShows(final Activity a, final String text) throws Exception {
		assertTrue("shows " + text, JobTestSupport.await(() -> JobTestSupport.shows(a, text)));
	}

	@Test
	public void theCharmBoardFollowsGlamourAndTheCouplesTabListsCouples() throws Exception {
		String[] user = JobTestSupport.freshUser("万人迷");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", user[0]).put("jewel", 0)
				.put("bean", 0).put("glamour", 99999));
		// today's charm counts the glamour of today's gifts: 99 钻戒 (100 each) to a newcomer
		String[] today = JobTestSupport.freshUser("今日之星");
		BackendServer.state().table("worlds_gifts_sent").put(new JSONObject().put("fromUid", user[0])
				.put("toUid", today[0]).put("giftCode", 302).put("num", 99)
				.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
		JobTestSupport.loggedInAs(user[0], user[1]);

		final Activity board = Robolectric.buildActivity(RankListMainActivityNew.class, new Intent().putExtra("id", 1))
				.setup().get();
		awaitShows(board, "9900");
		assertFalse(JobTestSupport.shows(board, "99999"));

		board.findViewById(R.id.radiobutton_nvsheng).performClick();
		android.widget.PopupWindow types = org.robolectric.Shadows.shadowOf(board.getApplication()).getLatestPopupWindow();
		types.getContentView().findViewById(R.id.tyle_enai).performClick(); // 女神: all time
		awaitShows(board, "99999");
		board.findViewById(R.id.radiobutton_mingren).performClick(); // the famous cells name their users
		awaitShows(board, "林小雨");
		assertFalse(board.findViewById(R.id.iv_bottom_left).isShown()); // the top row's cells only

		// a couple without pictures: both halves of its cell show the default head
		String[] wife = JobTestSupport.freshUser("无图新娘");
		BackendServer.state().table("worlds_marriages").put(new JSONObject().put("hid", user[0]).put("wid", wife[0])
				.put("level", 1).put("value", 5201).put("time", "2025-06-01 10:00:00"));
		board.findViewById(R.id.radiobutton_enai).performClick();
		awaitShows(board, "1314");
		awaitShows(board, "5201");
		View cell = JobTestSupport.find(board.getWindow().getDecorView(), "5201");
		while (cell.findViewById(R.id.ranklist_img1) == null)
			cell = (View) cell.getParent();
		for (int id : new int[] { R.id.ranklist_img1, R.id.ranklist_img2 }) {
			Drawable head = ((ImageView) cell.findViewById(id)).getDrawable();
			assertEquals(R.drawable.commhead, head == null ? 0 : shadowOf(head).getCreatedFromResId());
		}
	}

	/** The encounter tab (MainActivity's first) heads its list with the charm list's first heads; a tap opens the 魅力 board. */
	@Test
	public void theEncounterTabsStripOpensTheCharmBoard() throws Exception {
		String[] user = JobTestSupport.freshUser("找榜人");
		JobTestSupport.loggedInAs(user[0], user[1]);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final android.view.ViewGroup strip = (android.view.ViewGroup) main.findViewById(R.id.pic_ll);
		assertTrue(JobTestSupport.await(() -> strip.isShown() && strip.getChildCount() > 1 && JobTestSupport.seen(strip.getChildAt(1))));
		// its first cell marks the list: 魅力's mark, not 财富's
		assertEquals(R.drawable.ic_charm_circle_tag, shadowOf(((ImageView) strip.getChildAt(0)).getDrawable()).getCreatedFromResId());
		strip.getChildAt(1).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		while (!RankListMainActivityNew.class.getName().equals(next.getComponent().getClassName()))
			next = shadowOf(main).getNextStartedActivity(); // today's sign-in award opens too
		assertEquals(1, next.getIntExtra("id", 0));
	}

	/** The hot list that activityJump opens (RankListActivity) has its tags in one row; 魅力榜 turns to its page, headed by today's and yesterday's first. */
	@Test
	public void theHotListsTagsTurnItsPages() throws Exception {
		String[] user = JobTestSupport.freshUser("看榜人");
		// today's charm heads the page with today's gifts (7 钻戒), its other header names yesterday's first
		java.text.SimpleDateFormat at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String[] today = JobTestSupport.freshUser("今日榜首"), yesterday = JobTestSupport.freshUser("昨日榜首");
		BackendServer.state().table("worlds_gifts_sent").put(new JSONObject().put("fromUid", user[0])
				.put("toUid", today[0]).put("giftCode", 302).put("num", 7).put("time", at.format(new java.util.Date())));
		BackendServer.state().table("worlds_gifts_sent").put(new JSONObject().put("fromUid", user[0]).put("toUid",
				yesterday[0]).put("giftCode", 302).put("num", 1).put("time", at.format(new java.util.Date(System.currentTimeMillis() - 30L * 3600 * 1000))));
		JobTestSupport.loggedInAs(user[0], user[1]);
		Activity hot = Robolectric.buildActivity(os.xiehou360.im.mei.newincrease.actvitity.RankListActivity.class).setup()
				.get();
		View rich = hot.findViewById(R.id.tv_top_tag1), charm = hot.findViewById(R.id.tv_top_tag2);
		assertTrue(JobTestSupport.seen(charm) && charm.getTop() == rich.getTop());
		assertFalse(JobTestSupport.shows(hot, "暂无内容")); // the lists' empty text is never shown by the code
		charm.performClick();
		assertEquals(1, ((android.support.v4.view.ViewPager) hot.findViewById(R.id.vp_top_list)).getCurrentItem());
		awaitShows(hot, "700");
		awaitShows(hot, "今日榜首");
		awaitShows(hot, "昨日榜首");
		hot.findViewById(R.id.tv_top_tag3).performClick(); // 恩爱: the seeded couple heads today's couples
		awaitShows(hot, "1314");
	}

	/** 热榜: a tab tapped while the last tab's list is still loading shows its own list, not the last tab's. */
	@Test
	public void aTabTappedWhileTheLastOneLoadsShowsItsOwnList() throws Exception {
		String[] user = JobTestSupport.freshUser("急性子");
		// today a giver spends 2100 on 21 钻戒, 1700 of them to one user and 400 to another
		String[] giver = JobTestSupport.freshUser("豪爽人");
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		for (int num : new int[] { 17, 4 })
			BackendServer.state().table("worlds_gifts_sent").put(new JSONObject().put("fromUid", giver[0])
					.put("toUid", JobTestSupport.freshUser("受宠人" + num)[0]).put("giftCode", 302).put("num", num)
					.put("time", now));
		JobTestSupport.loggedInAs(user[0], user[1]);

		final Activity board = Robolectric.buildActivity(RankListMainActivityNew.class, new Intent().putExtra("id", 1))
				.setup().get();
		awaitShows(board, "1700");
		board.findViewById(R.id.radiobutton_mingren).performClick();
		awaitShows(board, "林小雨");
		board.findViewById(R.id.radiobutton_nvsheng).performClick();
		board.findViewById(R.id.radiobutton_caifu).performClick(); // before the 魅力 list is in
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(board, "2100") && !JobTestSupport.shows(board, "1700")));
		board.findViewById(R.id.radiobutton_nvsheng).performClick();
		board.findViewById(R.id.radiobutton_mingren).performClick(); // before the 魅力 list is in
		awaitShows(board, "林小雨");
	}

	/**
	 * 每日热榜 (CharmRankActivity, on the women's list): switched to the men and back before the men's list is in,
	 * it goes on showing the women's list, and each gender's list stays its own.
	 */
	@Test
	public void theDailyListSwitchedBackBeforeTheMensListIsInKeepsTheWomens() throws Exception {
		String[] user = JobTestSupport.freshUser("换榜人");
		String[] man = JobTestSupport.freshUser("今日财男"), woman = JobTestSupport.freshUser("今日美女");
		BackendServer.state().user(man[0]).getJSONObject("static").put("gender", 1);
		BackendServer.state().user(woman[0]).getJSONObject("static").put("gender", 2);
		// today the man spends 1300 (13 钻戒 to the user) and the woman gets 2900 (29 钻戒 from the user)
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		BackendServer.state().table("worlds_gifts_sent").put(new JSONObject().put("fromUid", man[0])
				.put("toUid", user[0]).put("giftCode", 302).put("num", 13).put("time", now));
		BackendServer.state().table("worlds_gifts_sent").put(new JSONObject().put("fromUid", user[0])
				.put("toUid", woman[0]).put("giftCode", 302).put("num", 29).put("time", now));
		JobTestSupport.loggedInAs(user[0], user[1]);

		final Activity charm = Robolectric.buildActivity(CharmRankActivity.class).setup().get();
		final os.xiehou360.im.mei.widget.ScrollImage banner = charm.findViewById(R.id.charm_scrollimage);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(charm, "2900")
				&& (banner.getList() != null || banner.getVisibility() == View.GONE))); // the list and the banner are in
		View gender = charm.findViewById(R.id.title_left_btn);
		gender.performClick(); // 筛选(男): the men's list is asked for
		gender.performClick(); // 筛选(女) before it is in
		final View spinner = charm.findViewById(R.id.pull_to_refresh_progress);
		assertEquals(View.VISIBLE, spinner.getVisibility()); // the men's list is loading
		assertTrue(JobTestSupport.await(() -> spinner.getVisibility() != View.VISIBLE)); // and is in
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(JobTestSupport.shows(charm, "2900"));
		assertFalse(JobTestSupport.shows(charm, "1300"));
		gender.performClick();
		awaitShows(charm, "1300");
		gender.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(JobTestSupport.shows(charm, "2900"));
		assertFalse(JobTestSupport.shows(charm, "1300"));
	}

	/**
	 * 每日热榜 (CharmRankActivity, on the women's list): a page asked for with 加载更多, then the men and back before it
	 * is in, is added to the women's list, not put in its place.
	 */
	@Test
	public void aPageAskedForBeforeAGenderSwitchIsAddedToTheDailyList() throws Exception {
		String[] user = JobTestSupport.freshUser("翻页人");
		// today 22 women get 钻戒 from the user: 77 to the first (7700), one to each of the others
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		for (int i = 0; i < 22; i++) {
			String[] woman = JobTestSupport.freshUser("女嘉宾" + i);
			BackendServer.state().user(woman[0]).getJSONObject("static").put("gender", 2);
			BackendServer.state().table("worlds_gifts_sent").put(new JSONObject().put("fromUid", user[0])
					.put("toUid", woman[0]).put("giftCode", 302).put("num", i == 0 ? 77 : 1).put("time", now));
		}
		JobTestSupport.loggedInAs(user[0], user[1]);

		final Activity charm = Robolectric.buildActivity(CharmRankActivity.class).setup().get();
		final View more = charm.findViewById(R.id.load_more_btn);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(charm, "7700") && more.getVisibility() == View.VISIBLE)); // a full first page
		final android.widget.ListView list = charm.findViewById(R.id.pullToRefreshListView);
		assertTrue(JobTestSupport.await(() -> { // scrolled down to 加载更多
			list.scrollListBy(400);
			return more.isShown();
		}));
		more.performClick();
		View gender = charm.findViewById(R.id.title_left_btn);
		gender.performClick(); // 筛选(男) before the page is in
		gender.performClick(); // 筛选(女)
		final android.widget.GridView grid = charm.findViewById(R.id.charm_gridview);
		assertTrue(JobTestSupport.await(() -> grid.getAdapter().getCount() > 21));
		assertTrue(JobTestSupport.shows(charm, "7700"));
	}
}
