package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * The people nearby through XiehouActivity: the Baidu fix, then mobileChance.user (XiehouRequest 1613) lists the people near
 * it; 确定 on DiscoveryFilterActivity sends the picked gender and conditions back (com.xiehou.near.filter) and the
 * list reloads (认证 shows 真实认证: only verified women); the located city 浙江-杭州 (Baidu's code 179) lists those of 杭州;
 * the tab's filter pop-up (XiehouFiterPop) marks the sex tapped.
 * The city picker scrolls under a finger to a province or city below the fold, and its province table is built once.
 * NearUserActivity (mobile.nearUser) lists who logged in near the fix and keeps the list for the next opening.
 */
@RunWith(RobolectricTestRunner.class)
public class EncounterTest {

	@After
	public void clearLocation() {
		for (String k : new String[] { "", ".province", ".city", ".cityCode" }) {
			System.clearProperty("baidu.location" + k);
		}
	}

	@Test
	public void thePeopleNearbyAreListedAndTheFilterChangesTheList() throws Exception {
		System.setProperty("baidu.location", "30.27,120.15");
		String[] me = JobTestSupport.freshUser("邂逅者戊");
		// a woman of 杭州 without verification
		String[] her = JobTestSupport.freshUser("未认证的杭州姑娘");
		BackendServer.state().user(her[0]).getJSONObject("static").put("gender", 0).put("cityCode", 29001)
				.put("loginTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		JobTestSupport.loggedInAs(me[0], me[1]);
		final XiehouActivity screen = Robolectric.buildActivity(XiehouActivity.class).setup().get();
		// with no sex of one's own saved, the list starts with the men
		assertTrue("nobody listed", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(screen, "周文");
			}
		}));
		assertFalse(JobTestSupport.shows(screen, "林小雨"));

		System.setProperty("baidu.location.province", "浙江省");
		System.setProperty("baidu.location.city", "杭州市");
		System.setProperty("baidu.location.cityCode", "179");
		final XiehouSelectProvince city = Robolectric.buildActivity(XiehouSelectProvince.class).setup().get();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(city.findViewById(R.id.location_ll), "浙江-杭州"); // in the row a tap picks
			}
		}));
		assertTrue(JobTestSupport.seen(city.findViewById(R.id.location_ll)));
		city.findViewById(R.id.location_ll).performClick();
		assertTrue("nobody of 杭州 listed", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(screen, "未认证的杭州姑娘") && !JobTestSupport.shows(screen, "周文");
			}
		}));
		// her row tells when she was last on (her log-in just now)
		assertTrue(JobTestSupport.shows((View) JobTestSupport.find(screen.getWindow().getDecorView(), "未认证的杭州姑娘").getParent(), "刚刚"));

		DiscoveryFilterActivity filter = Robolectric.buildActivity(DiscoveryFilterActivity.class).setup().get();
		filter.findViewById(R.id.fiter_user_female_ll).performClick();
		assertTrue(JobTestSupport.shows(filter, "真实认证"));
		assertTrue("女 shows as picked", filter.findViewById(R.id.fiter_user_female_ll).getBackground().getCurrent() instanceof android.graphics.drawable.GradientDrawable
				&& !(filter.findViewById(R.id.fiter_user_man_ll).getBackground().getCurrent() instanceof android.graphics.drawable.GradientDrawable));
		filter.findViewById(R.id.title_right_tv).performClick();
		assertTrue(filter.isFinishing());
		assertTrue("the filter did not reach the list", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(screen, "林小雨") && !JobTestSupport.shows(screen, "未认证的杭州姑娘");
			}
		}));
		assertTrue(JobTestSupport.shows(screen, "已筛选"));

		// the tab's own filter pop-up marks the sex tapped
		assertTrue(JobTestSupport.seen(screen.findViewById(R.id.title_right_tv)));
		screen.findViewById(R.id.title_right_tv).performClick();
		android.view.View pop = org.robolectric.Shadows.shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(JobTestSupport.seen(pop.findViewById(R.id.gender_rb_2)));
		pop.findViewById(R.id.gender_rb_2).performClick();
		assertTrue("男 shows as picked", pop.findViewById(R.id.gender_rb_2).getBackground().getCurrent() instanceof android.graphics.drawable.GradientDrawable
				&& !(pop.findViewById(R.id.gender_rb_3).getBackground().getCurrent() instanceof android.graphics.drawable.GradientDrawable));
	}

	@Test
	public void nearUserListsThoseLoggedInNearbyAndKeepsThemForTheNextOpening() throws Exception {
		System.setProperty("baidu.location", "30.27,120.15");
		String[] near = JobTestSupport.freshUser("附近的人丁");
		BackendServer.state().user(near[0]).getJSONObject("static").put("lat", 30.28).put("lon", 120.15).put("loginTime",
				new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		String[] man = JobTestSupport.freshUser("附近的男人");
		BackendServer.state().user(man[0]).getJSONObject("static").put("gender", 1).put("lat", 30.28).put("lon", 120.15)
				.put("loginTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		String[] me = JobTestSupport.freshUser("邂逅者己");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final NearUserActivity screen = Robolectric.buildActivity(NearUserActivity.class).setup().get();
		assertTrue("nobody near listed", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(screen, "附近的人丁") && JobTestSupport.shows(screen, "1.11km");
			}
		}));
		// the list is kept: opened again, it shows before the server answers
		NearUserActivity again = Robolectric.buildActivity(NearUserActivity.class).setup().get();
		assertTrue(JobTestSupport.shows(again, "附近的人丁"));

		// 筛选 → 男 → 确定: the list reloads with the men only
		android.view.View filterButton = screen.findViewById(R.id.title_left_btn);
		assertTrue(filterButton.isShown() && filterButton.getWidth() > 0);
		filterButton.performClick();
		android.view.View filter = org.robolectric.Shadows.shadowOf(screen.getApplication()).getLatestPopupWindow()
				.getContentView();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		android.widget.TextView men = JobTestSupport.find(filter, "男");
		assertTrue("男 unseen", JobTestSupport.shows(filter, "男") && men.getWidth() > 0 && men.getHeight() > 0);
		men.performClick();
		filter.findViewById(R.id.ok_btn).performClick();
		assertTrue("the filter did not reach the list", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(screen, "附近的男人") && !JobTestSupport.shows(screen, "附近的人丁");
			}
		}));
	}

	/** The filter's 年龄 (a member's) lists 不限 and the bands; the band tapped is the one the filter shows. */
	@Test
	public void theAgeTappedIsTheAgeFiltered() throws Exception {
		os.xiehou360.im.mei.model.FilterCriteria c = new os.xiehou360.im.mei.model.FilterCriteria();
		c.setLevel(1);
		DiscoveryFilterActivity filter = Robolectric.buildActivity(DiscoveryFilterActivity.class, new Intent(
				org.robolectric.RuntimeEnvironment.getApplication(), DiscoveryFilterActivity.class).putExtra("info", c)).setup().get();
		filter.findViewById(R.id.filter_rl_age).performClick();
		Intent next = shadowOf(filter).getNextStartedActivity();
		Activity age = Robolectric.buildActivity(os.xiehou360.im.mei.activity.userinfo.SetAgeActivity.class, next).setup().get();
		ListView list = (ListView) age.findViewById(R.id.my_listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(filter).receiveResult(next, shadowOf(age).getResultCode(), shadowOf(age).getResultIntent());
		assertTrue(JobTestSupport.shows(age, "不限") && JobTestSupport.shows(filter.findViewById(R.id.filter_tv_age_detail), "31岁以上"));
	}

	/**
	 * On a new install with a fix, the picker's province list (35 provinces) and the fix both reach the province table:
	 * a drag brings 浙江 on screen, its tap opens its cities, each listed once; 广东's 东莞, past the 12th, is picked.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void theCityPickerScrollsToEveryProvinceAndCity() throws Exception {
		System.setProperty("baidu.location", "30.27,120.15");
		System.setProperty("baidu.location.province", "浙江省");
		System.setProperty("baidu.location.city", "杭州市");
		System.setProperty("baidu.location.cityCode", "179");
		final XiehouSelectProvince page = Robolectric.buildActivity(XiehouSelectProvince.class).setup().get();
		final ListView provinces = (ListView) page.findViewById(R.id.my_listview);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(page, "浙江-杭州") && provinces.getAdapter() != null));
		assertEquals(35, provinces.getAdapter().getCount());
		dragToAndTap(page, "浙江");
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(29, next.getIntExtra("provinceCode", 0));
		final ListView zhejiang = (ListView) Robolectric.buildActivity(XiehouSelectCity.class, next).setup().get().findViewById(R.id.my_listview);
		assertTrue(JobTestSupport.await(() -> zhejiang.getAdapter() != null));
		assertEquals(page.getResources().getStringArray(R.array.zhejiang_province_item).length, zhejiang.getAdapter().getCount());

		final XiehouSelectCity guangdong = Robolectric.buildActivity(XiehouSelectCity.class,
				next.putExtra("provinceCode", 7).putExtra("provinceName", "广东")).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(guangdong, "东莞")));
		dragToAndTap(guangdong, "东莞");
		assertEquals(1323, shadowOf(guangdong).getResultCode());
		assertEquals(7017, shadowOf(guangdong).getResultIntent().getIntExtra("cityCode", 0));
	}

	/** A fix that names its city code but neither city nor province still opens the picker on its provinces. */
	@Test
	public void aFixWithACityCodeButNoNamesStillListsTheProvinces() throws Exception {
		System.setProperty("baidu.location", "30.27,120.15");
		System.setProperty("baidu.location.cityCode", "179");
		final XiehouSelectProvince page = Robolectric.buildActivity(XiehouSelectProvince.class).setup().get();
		final ListView provinces = (ListView) page.findViewById(R.id.my_listview);
		assertTrue(JobTestSupport.await(() -> provinces.getAdapter() != null && JobTestSupport.shows(page, "浙江")));
		assertFalse(JobTestSupport.shows(page, "定位中"));
	}

	/** Drags the page up as a finger does until the row showing the text is wholly on screen, then taps it. */
	private static void dragToAndTap(Activity a, String text) {
		View root = a.getWindow().getDecorView(), row = JobTestSupport.find(root, text);
		Rect r = new Rect();
		int drags = 0;
		while (!(row.getGlobalVisibleRect(r) && r.height() == row.getHeight()) && drags++ < 10)
			touch(root, 500, 450, 400, 350, 300, 250);
		assertTrue(text + " never came on screen", drags <= 10);
		int[] xy = new int[2];
		row.getLocationInWindow(xy);
		touch(root, xy[1] + row.getHeight() / 2);
	}

	/** A finger down at the first height, moved through the others and held still at the last before it lifts. */
	private static void touch(View root, int... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= ys.length + 1; i++)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + (i < ys.length ? 20 * i : 200 + 20 * i), i == 0 ? MotionEvent.ACTION_DOWN
					: i > ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 180, ys[Math.min(i, ys.length - 1)], 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
