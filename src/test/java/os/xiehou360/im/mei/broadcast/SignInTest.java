package os.xiehou360.im.mei.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.MainActivity;
import os.xiehou360.im.mei.activity.SignActivity;
import os.xiehou360.im.mei.activity.SignAwardActivity;
import os.xiehou360.im.mei.activity.SignAwardResultActivity;
import os.xiehou360.im.mei.activity.TaskAdvancedActivity;
import os.xiehou360.im.mei.activity.TaskDailyActivity;
import os.xiehou360.im.mei.activity.TaskTypeListActivity;

/**
 * Job 37 (daily sign-in and tasks) through its screens: MainActivity's start finds today's award open and raises
 * SignAwardActivity, which claims it (task.doCheckinReward) and shows today's and tomorrow's awards in
 * SignAwardResultActivity; the 我 tab then reads signed in and its sign-in row is refused (你今天已签到).
 * SignActivity shows the day's state and signs in the same way; the daily task list then has the sign-in task
 * finished, and its reward is taken once; another group of the task list opens its own screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/** Waits until a screen of the class is started (by a screen or by SignInBroadcast) and builds it. */
	private static <T extends Activity> T started(final Class<T> cls) throws Exception {
		final Intent[] found = new Intent[1];
		assertTrue(cls.getSimpleName() + " was not started", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				Intent next;
				while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
						found[0] = next;
					}
				}
				return found[0] != null;
			}
		}));
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	private static void awaitShows(final Activity a, final String text) throws Exception {
		assertTrue(text, JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(a, text);
			}
		}));
	}

	/** The row of the list that shows the text, or null. */
	private static android.view.View row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (row != null && JobTestSupport.shows(row, text)) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void todaysAwardIsClaimedOnceAndShown() throws Exception {
		String[] me = JobTestSupport.freshUser("签到的人");
		JobTestSupport.loggedInAs(me[0], me[1]);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		started(SignAwardActivity.class);
		SignAwardResultActivity award = started(SignAwardResultActivity.class);
		assertTrue(JobTestSupport.shows(award, "签到成功，今天获得10星豆"));
		assertTrue(JobTestSupport.shows(award, "明天签到可获得20星豆"));

		JobTestSupport.find(main.getWindow().getDecorView(), "我").performClick();
		awaitShows(main, "本月已签到1天");
		main.findViewById(R.id.me_signin_ll).performClick();
		awaitShows(started(SignAwardActivity.class), "你今天已签到");
	}

	@Test
	public void signingInOnItsScreenFinishesTheDailyTaskWhoseRewardIsTakenOnce() throws Exception {
		String[] me = JobTestSupport.freshUser("做任务的人");
		JobTestSupport.loggedInAs(me[0], me[1]);
		SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		awaitShows(sign, "今日未签到");
		JobTestSupport.find(sign.getWindow().getDecorView(), "签到").performClick();
		started(SignAwardActivity.class);
		awaitShows(started(SignAwardResultActivity.class), "今天获得10星豆");
		awaitShows(Robolectric.buildActivity(SignActivity.class).setup().get(), "你今天已签到");

		TaskTypeListActivity tasks = Robolectric.buildActivity(TaskTypeListActivity.class).setup().get();
		awaitShows(tasks, "每日任务");
		// a group of the list opens its own screen, not the daily one
		ListView groups = (ListView) tasks.findViewById(R.id.my_listview);
		awaitShows(tasks, "新手任务");
		groups.performItemClick(row(groups, "新手任务"), 0, 0);
		TaskAdvancedActivity beginner = started(TaskAdvancedActivity.class);
		awaitShows(beginner, "新手任务");
		assertTrue(!JobTestSupport.shows(beginner, "每日任务"));
		tasks.findViewById(R.id.task_ll).performClick();
		final TaskDailyActivity daily = started(TaskDailyActivity.class);
		final ListView list = (ListView) daily.findViewById(R.id.listview);
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return row(list, "每日签到") != null;
			}
		}));
		// the sign-in task is finished and offers its reward; the post tasks are in progress
		row(list, "每日签到").findViewById(R.id.operation_btn).performClick();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return "领取成功，获得10星豆".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				android.view.View signed = row(list, "每日签到");
				return signed != null && JobTestSupport.shows(signed, "已领取");
			}
		}));
		assertEquals(android.view.View.GONE, row(list, "每日签到").findViewById(R.id.operation_btn).getVisibility());
		assertTrue(JobTestSupport.shows(row(list, "发一条动态"), "进行中"));
	}
}
