package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.search.ContactsSearchActivity;
import stubs.server.BackendServer;

/**
 * The people one follows and one's fans, as the server lists them (ContactsRequest): in FansConcernActivity
 * (type 2 concerns, 3 fans, opened from 消息 → 好友's 我的粉丝) and in MainActivity's 好友 tab (ContactsFragment, the
 * friends who follow back, a tap on one opening his profile, whose 搜索 opens the search over the list shown); 推荐关注 (TalkRecommendFollowActivity, type 14) lists others to follow.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/** Logs in a new user who follows 周文 (10002) and has a new fan; 周文 follows back when asked. */
	private static void aUserWhoFollowsZhouWen(boolean followedBack) throws Exception {
		String[] me = JobTestSupport.freshUser("关注者甲");
		follow(me[0], "10002");
		if (followedBack) {
			follow("10002", me[0]);
		} else {
			follow(JobTestSupport.freshUser("粉丝乙")[0], me[0]);
		}
		JobTestSupport.loggedInAs(me[0], me[1]);
	}

	private static void follow(String uid, String tid) throws Exception {
		BackendServer.state().table("follows").put(new JSONObject().put("uid", uid).put("tid", tid));
	}

	private static boolean listed(final Activity screen, final String name) throws Exception {
		return JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(screen, name);
			}
		});
	}

	/**
	 * 消息 → 好友 of a user with no friend yet (its empty view's 去找好友 shown): a finger on 我的粉丝 where he sees it
	 * opens the fans; the screen it starts.
	 */
	private static Intent tapFansWithNoFriend() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_message_tv).performClick();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(main.findViewById(R.id.contacts_rb_2))));
		main.findViewById(R.id.contacts_rb_2).performClick();
		final View row = main.findViewById(R.id.fans_ll), screen = main.getWindow().getDecorView();
		final Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		final int[] at = new int[2];
		assertTrue(JobTestSupport.await(() -> { // the page slides in, frame by frame, and comes to rest
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			screen.draw(frame);
			row.getLocationInWindow(at);
			return at[0] == 0 && JobTestSupport.seen(row) && JobTestSupport.seen(JobTestSupport.find(screen, "去找好友"));
		}));
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			screen.dispatchTouchEvent(
					MotionEvent.obtain(0, 0, action, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
		final Intent[] fans = new Intent[1];
		assertTrue("the fans are not opened", JobTestSupport.await(() -> {
			for (Intent next; fans[0] == null && (next = shadowOf(main).getNextStartedActivity()) != null;)
				if (FansConcernActivity.class.getName().equals(next.getComponent().getClassName()))
					fans[0] = next;
			return fans[0] != null;
		}));
		return fans[0];
	}

	@Test
	public void theConcernsAndTheFansAreListed() throws Exception {
		aUserWhoFollowsZhouWen(false);
		// a second page of concerns (20 a page), which the screen shows once the server says the list ended
		String me = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("Uid", "");
		for (int i = 1; i <= 20; i++) {
			follow(me, JobTestSupport.freshUser("关注对象" + i)[0]);
		}
		Activity concerns = Robolectric.buildActivity(FansConcernActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FansConcernActivity.class).putExtra("type", 2))
				.setup().get();
		assertTrue("the concern is not listed", listed(concerns, "周文"));
		final ListView list = (ListView) concerns.findViewById(R.id.listview);
		assertTrue("the second page is not listed", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				// the last row above the footer, as it shows when scrolled to
				int last = list.getCount() - 1 - list.getFooterViewsCount();
				return last > 0 && JobTestSupport.shows(list.getAdapter().getView(last, null, list), "关注对象20");
			}
		}));
		Activity fans = Robolectric.buildActivity(FansConcernActivity.class, tapFansWithNoFriend()).setup().get();
		assertTrue("the fan is not listed", listed(fans, "粉丝乙"));
		// 推荐关注 (from the empty concerns' button) lists others to follow, not those followed
		Activity recommend = Robolectric.buildActivity(TalkRecommendFollowActivity.class).setup().get();
		assertTrue("nobody is recommended", listed(recommend, "林小雨"));
		assertFalse(JobTestSupport.shows(recommend, "周文"));
	}

	@Test
	public void theFriendsTabListsTheFriends() throws Exception {
		aUserWhoFollowsZhouWen(true);
		String me = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("Uid", "");
		follow(JobTestSupport.freshUser("粉丝丙")[0], me);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JobTestSupport.find(main.getWindow().getDecorView(), "好友").performClick();
		assertTrue("the friend is not listed", listed(main, "周文"));
		assertFalse(JobTestSupport.shows(main, "粉丝丙"));
		View row = JobTestSupport.find(main.findViewById(R.id.contacts_list), "周文");
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		assertNotNull("his age stands on his gender's badge", row.findViewById(R.id.age_tv).getBackground());
		// a finger on his row opens his profile
		int[] at = new int[2];
		row.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
		Intent[] profile = new Intent[1];
		assertTrue("his profile is not opened", JobTestSupport.await(() -> {
			for (Intent next; profile[0] == null && (next = shadowOf(main).getNextStartedActivity()) != null;)
				if (os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity.class.getName().equals(next.getComponent().getClassName()))
					profile[0] = next;
			return profile[0] != null;
		}));
		assertEquals("10002", ((com.cn.nortenex.andengine.model.UserInfo) profile[0].getSerializableExtra("userInfo")).getUid());
		// the tab's switch: 粉丝 lists the fan, 关注 the one followed
		View tabs = main.findViewById(R.id.contracts_rg);
		JobTestSupport.find(tabs, "粉丝").performClick();
		assertTrue("the fan is not listed", listed(main, "粉丝丙"));
		JobTestSupport.find(tabs, "关注").performClick();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(main, "周文") && !JobTestSupport.shows(main, "粉丝丙");
			}
		}));
		// 搜索 slides the list up to the bar, then opens the search over the list shown
		JobTestSupport.find(main.getWindow().getDecorView(), "搜索").performClick();
		assertTrue("the search is not opened", JobTestSupport.await(() -> {
			Intent next = shadowOf(main).getNextStartedActivity();
			return next != null && ContactsSearchActivity.class.getName().equals(next.getComponent().getClassName());
		}));
		// back from the search (1200) the bar slides down again: 添加 stands in the title bar
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 1200, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue("the title bar stays slid away", JobTestSupport.seen(JobTestSupport.find(main.getWindow().getDecorView(), "添加"))
				&& main.findViewById(R.id.contacts).getTop() == 0);
	}
}
