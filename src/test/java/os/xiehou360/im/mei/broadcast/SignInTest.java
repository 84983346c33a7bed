package os.xiehou360.im.mei.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.cn.nortenex.andengine.entity.TaskRequest;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.MainActivity;
import os.xiehou360.im.mei.activity.SignActivity;
import os.xiehou360.im.mei.activity.SignAwardActivity;
import os.xiehou360.im.mei.activity.SignAwardResultActivity;
import os.xiehou360.im.mei.activity.TaskAdvancedActivity;
import os.xiehou360.im.mei.activity.TaskDailyActivity;
import os.xiehou360.im.mei.activity.TaskTypeListActivity;
import stubs.server.BackendServer;

/**
 * Daily sign-in and tasks through their screens: MainActivity's start finds today's award open and raises
 * SignAwardActivity, which claims it (task.doCheckinReward) and shows today's and tomorrow's awards in
 * SignAwardResultActivity; the 我 tab then reads signed in and its sign-in row is refused (你今天已签到).
 * SignActivity shows the day's state and signs in the same way; the daily task list then has the sign-in task
 * finished, and its reward is taken once; another group of the task list opens its own screen, where a finished
 * task's reward is taken on its row and the group's own award once all its tasks are done.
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

	/** The shown row of the list that shows the text, or null. */
	private static android.view.View shownRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (JobTestSupport.shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps a control that the user can see and reach. */
	private static void tap(android.view.View v) {
		assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
		v.performClick();
	}

	private static void awaitToast(final String text) throws Exception {
		assertTrue(text, JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	/** The group's own award asked for as TaskAdvancedActivity's head does (2023, the group's id, type 0). */
	private static JobTestSupport.Reply claimGroup(String[] me, String id) throws Exception {
		JobTestSupport.Reply reply = new JobTestSupport.Reply();
		new TaskRequest(RuntimeEnvironment.getApplication(), reply, 2023).request(me[0], me[1], id, 0);
		return reply.answer();
	}

	@Test
	public void todaysAwardIsClaimedOnceAndShown() throws Exception {
		String[] me = JobTestSupport.freshUser("签到的人");
		JobTestSupport.loggedInAs(me[0], me[1]);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		started(SignAwardActivity.class);
		SignAwardResultActivity award = started(SignAwardResultActivity.class);
		assertTrue(JobTestSupport.shows(award, "签到成功，今天获得10魔豆"));
		assertTrue(JobTestSupport.shows(award, "明天签到可获得20魔豆"));
		// a panel in the middle of the screen: the two lines, 关闭 under them
		android.view.View panel = (android.view.View) award.findViewById(R.id.today_tv).getParent(), close = award.findViewById(R.id.close_btn);
		assertTrue(panel.getTop() > 0 && panel.getLeft() > 0 && close.getParent() == panel && close.getTop() > award.findViewById(R.id.nextday_tv).getBottom());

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
		awaitShows(started(SignAwardResultActivity.class), "今天获得10魔豆");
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
		// its finished task's reward is taken on its row; the group's own award waits until all its tasks are done
		assertTrue(JobTestSupport.shows(beginner, "进度1/2"));
		assertTrue(!beginner.findViewById(R.id.task_ll).findViewById(R.id.operation_btn).isShown());
		final ListView steps = (ListView) beginner.findViewById(R.id.my_listview);
		assertTrue(JobTestSupport.await(() -> shownRow(steps, "第一次签到") != null));
		tap(shownRow(steps, "第一次签到").findViewById(R.id.operation_btn));
		awaitToast("领取成功，获得30魔豆");
		assertTrue(JobTestSupport.await(() -> shownRow(steps, "第一次签到") != null && JobTestSupport.shows(shownRow(steps, "第一次签到"), "已领取")));
		BackendServer.state().find("topics", "topicId", "900001").getJSONArray("members").put(me[0]);
		groups.performItemClick(row(groups, "新手任务"), 0, 0);
		final TaskAdvancedActivity done = started(TaskAdvancedActivity.class);
		final android.view.View award = done.findViewById(R.id.task_ll).findViewById(R.id.operation_btn);
		assertTrue(JobTestSupport.await(() -> award.isShown()));
		tap(award);
		awaitToast("领取成功，获得20魔豆");
		awaitShows(done, "已完成");
		assertTrue(!award.isShown());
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
				return "领取成功，获得10魔豆".equals(ShadowToast.getTextOfLatestToast());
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

	@Test
	public void aGroupsAwardIsPaidOnlyWhenAllItsTasksAreDoneAndOnce() throws Exception {
		String[] me = JobTestSupport.freshUser("领任务组奖励的人");
		BackendServer.state().find("topics", "topicId", "900002").getJSONArray("members").put(me[0]);
		assertEquals("任务还没有完成", claimGroup(me, "2").error);
		BackendServer.state().find("task_checkins", "uid", me[0]).put("days", 1)
				.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		assertEquals("领取成功，获得20魔豆", claimGroup(me, "2").object);
		assertEquals("奖励已经领取过了", claimGroup(me, "2").error);
		assertEquals(20, BackendServer.state().find("accounts", "uid", me[0]).optInt("bean"));
	}
}
