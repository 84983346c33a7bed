package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserInfo;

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
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import stubs.server.BackendServer;

/**
 * Who visited me. A visitor opens my profile (UserInfoOtherActivity); VisitListActivity (mobileUser.infoSelf)
 * then lists the visitor with the count in its title, and its 清空 (mobileUser.update) clears and closes the
 * screen. A refusal 780 (no VIP) shows the banner with the count of visitors instead of a list. The focus board
 * (FocusActivity) shows when each bid was made; exposure (ExposureActivity) offers its three packages and one is
 * bought with beans.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {

	/** A fresh user with that VIP level who was visited by a fresh user of that name, logged in: {uid, loginKey}. */
	private static String[] visited(String name, int vipLevel, String visitor) throws Exception {
		String[] me = JobTestSupport.freshUser(name);
		BackendServer.state().user(me[0]).put("dynamic", new JSONObject().put("vipLevel", vipLevel));
		String[] other = JobTestSupport.freshUser(visitor);
		JobTestSupport.loggedInAs(other[0], other[1]);
		UserInfo info = new UserInfo();
		info.setUid(me[0]);
		final UserInfoOtherActivity profile = Robolectric.buildActivity(UserInfoOtherActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserInfoOtherActivity.class).putExtra("userInfo", info))
				.setup().get();
		assertTrue(await(() -> shows(profile, name)));
		JobTestSupport.loggedInAs(me[0], me[1]);
		return me;
	}

	@Test
	public void aVisitorOfMyProfileShowsInWhoVisitedMeAndClearingClosesTheList() throws Exception {
		visited("被访者甲", 1, "来访者甲");
		final VisitListActivity a = Robolectric.buildActivity(VisitListActivity.class).setup().get();
		assertTrue(await(() -> shows(a, "来访者甲")));
		assertEquals("谁看过我(1)", a.title_tv.getText().toString());
		assertTrue("the row tells when he came", shows(a, "刚刚来访"));

		a.findViewById(R.id.title_right_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		assertTrue(await(() -> a.isFinishing()));
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
	}

	/** 21 visitors: a second tap on the footer while its page is on the way lists no visitor twice. */
	@Test
	public void aSecondTapOnTheFooterListsEachVisitorOnce() throws Exception {
		String[] me = JobTestSupport.freshUser("被访者丙");
		BackendServer.state().user(me[0]).put("dynamic", new JSONObject().put("vipLevel", 1));
		for (int i = 1; i <= 21; i++) {
			BackendServer.state().table("visits").put(new JSONObject().put("uid", me[0])
					.put("vid", JobTestSupport.freshUser(String.format("翻页访客%02d", i))[0]).put("time", System.currentTimeMillis()));
		}
		JobTestSupport.loggedInAs(me[0], me[1]);
		final VisitListActivity a = Robolectric.buildActivity(VisitListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listview);
		assertTrue(await(() -> rows(list) == 20));
		for (int drags = 0; drags < 20 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; drags++) {
			long t = android.os.SystemClock.uptimeMillis(); // a finger drags the list up
			int[] ys = { 400, 350, 300, 250, 200, 150, 150 };
			for (int i = 0; i <= ys.length; i++)
				a.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i + (i == ys.length ? 200 : 0),
						i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == ys.length ? android.view.MotionEvent.ACTION_UP
								: android.view.MotionEvent.ACTION_MOVE, 160, ys[Math.min(i, ys.length - 1)], 0));
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		}
		View more = list.findViewById(R.id.foot_ll);
		more.performClick();
		more.performClick();
		assertTrue(await(() -> shows(a, "翻页访客01")));
		for (int i = 0; i < 50; i++) { // the answer to a second request comes as soon as the first
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(21, rows(list));
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void withoutVipTheBannerShowsHowManyCame() throws Exception {
		visited("被访者乙", 0, "来访者乙");
		final VisitListActivity a = Robolectric.buildActivity(VisitListActivity.class).setup().get();
		final TextView count = (TextView) a.findViewById(R.id.count_tv);
		assertTrue(await(() -> count.getText().toString().contains("有1人来看过你")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.toast_ll).getVisibility());
	}

	@Test
	public void theFocusBoardShowsWhenEachBidWasMade() throws Exception {
		String[] me = JobTestSupport.freshUser("焦点甲");
		BackendServer.state().table("focus_bids").put(new JSONObject().put("uid", me[0]).put("gold", 999999)
				.put("addtime", "2026-01-02 03:04:05"));
		JobTestSupport.loggedInAs(me[0], me[1]);
		final FocusActivity a = Robolectric.buildActivity(FocusActivity.class).setup().get();
		assertTrue(await(() -> shows(a, "2026-01-02 03:04:05")));
		assertFalse("no empty button lies over 返回", a.findViewById(R.id.title_left_btn).isShown());
		assertTrue(JobTestSupport.seen(a.findViewById(R.id.title_left_imgbtn)));
		assertFalse("no blank button lies over 展示我", a.findViewById(R.id.title_right_imgbtn).isShown());
	}

	@Test
	public void exposureIsBoughtWithBeans() throws Exception {
		String[] me = JobTestSupport.freshUser("曝光甲");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", me[0]).put("jewel", 0).put("bean", 70));
		JobTestSupport.loggedInAs(me[0], me[1]);
		final ExposureActivity a = Robolectric.buildActivity(ExposureActivity.class).setup().get();
		assertTrue(await(() -> shows(a, "曝光3小时花费") && shows(a, "曝光8小时花费") && shows(a, "魔豆余额:  70")));
		a.findViewById(R.id.fifty_rl).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		assertTrue(await(() -> shows(a, "魔豆余额:  20")));
		// paid on the server: opened again, the balance it answers is the same
		final ExposureActivity again = Robolectric.buildActivity(ExposureActivity.class).setup().get();
		assertTrue(await(() -> shows(again, "曝光1小时花费") && shows(again, "魔豆余额:  20")));
	}
}
