package os.xiehou360.im.mei.activity.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.elderen.client.NotificationService;

import com.cn.nortenex.andengine.entity.MasterOperation;
import com.cn.nortenex.andengine.factory.HttpMsgMaster;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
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
import os.xiehou360.im.mei.activity.ChatActivity;
import os.xiehou360.im.mei.activity.MessageMasterActivity;
import os.xiehou360.im.mei.activity.unlogin.LoginActivity;
import os.xiehou360.im.mei.adapter.ChatOperationAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import stubs.server.BackendServer;

/**
 * MasterApprenticeMainActivity lists the masters (mobileTeacher.info); "拜师" on one opens
 * MasterOpertationActivity, whose request with a gift (mobileTeacher.handler type 1) pays the gift; once the
 * master accepts (type 3), the main screen shows him as the user's master; the master's 出师 for him (type 7)
 * takes its beans, lists him 已出师 and tells him so in his 师徒 messages. An apprentice takes each task he has done (领取, type 11) and, at 100%,
 * his own 出师 (type 10) makes him a master. The master's phone, logging in
 * later, gets the request pushed (with its offline messages) and MessageMasterActivity lists it; his 同意 there
 * reaches the apprentice's 师徒 messages in turn. The chat offers 拜师 to a user who may ask a master (just logged in,
 * its 拜师 opens the request), 收徒 to the master, and neither once they are a pair.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterTest {

	/** Records the answer of a MasterOperation. */
	static class Answer extends JobTestSupport.Reply implements HttpMsgMaster {
		@Override
		public void despatchMaster(Object object, Object object1, Object extra, String str, List<Long> uidList,
				int type, int arg1, int arg2) {
			despatch(object, object1, extra, type, arg1, arg2);
		}
	}

	@After
	public void dropUsers() {
		JobTestSupport.dropPushUsers();
	}

	private static String[] master(String name) throws Exception {
		String[] m = JobTestSupport.pushUser(name);
		BackendServer.state().table("worlds_masters").put(new JSONObject().put("uid", m[0]).put("studentNum", 0));
		return m;
	}

	private static String apprentice(String name, int beans) throws Exception {
		String[] u = JobTestSupport.pushUser(name);
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", u[0]).put("jewel", 0).put("bean", beans));
		JobTestSupport.loggedInAs(u[0], u[1]);
		return u[0];
	}

	private static int beans(String uid) throws Exception {
		return BackendServer.state().find("accounts", "uid", uid).getInt("bean");
	}

	/** The row of the list (a child of a ViewGroup) that shows the text. */
	private static View rowShowing(View v, String text) {
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View child = ((ViewGroup) v).getChildAt(i);
				if (v.getId() == R.id.my_listview && shows(child, text))
					return child;
				View row = rowShowing(child, text);
				if (row != null)
					return row;
			}
		return null;
	}

	/** The logged-in user's chat with uid, its 更多 panel open once the chat knows how the two relate. */
	private static Activity chatWith(String uid) throws Exception {
		Activity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", uid)).setup().get();
		final GridView operations = (GridView) chat.findViewById(R.id.operation_gridview);
		assertTrue(await(() -> ((ChatOperationAdapter) operations.getAdapter()).isSetData()));
		chat.findViewById(R.id.img_chat_more).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(JobTestSupport.seen(operations));
		return chat;
	}

	/** The main screen lists the master; "拜师" opens the request screen, which sends with the first gift. */
	private static Activity askMaster(String masterName) throws Exception {
		final Activity main = Robolectric.buildActivity(MasterApprenticeMainActivity.class).setup().get();
		assertTrue(await(() -> rowShowing(main.getWindow().getDecorView(), masterName) != null));
		View row = rowShowing(main.getWindow().getDecorView(), masterName);
		// the age badge is no taller than the name beside it
		assertTrue(row.findViewById(R.id.age_tv).getHeight() <= row.findViewById(R.id.username_tv).getHeight());
		row.findViewById(R.id.btn_master).performClick();
		Intent ask = shadowOf(main).getNextStartedActivity();
		assertEquals(MasterOpertationActivity.class.getName(), ask.getComponent().getClassName());
		final Activity screen = Robolectric.buildActivity(MasterOpertationActivity.class, ask).setup().get();
		final GridView gifts = (GridView) screen.findViewById(R.id.gv_master_gift);
		assertTrue(await(() -> gifts.getAdapter().getCount() == 2 && gifts.getChildCount() == 2));
		// each gift stands in its own frame, which marks the one picked
		assertTrue(JobTestSupport.seen(gifts.getChildAt(0))
				&& gifts.getChildAt(0).findViewById(R.id.fm).findViewById(R.id.tv_talk_sendgift_title) != null);
		gifts.performItemClick(gifts.getChildAt(0), 0, 0);
		((EditText) screen.findViewById(R.id.et_master_operation)).setText("师父请收下我");
		screen.findViewById(R.id.title_right_tv).performClick();
		return screen;
	}

	@Test
	public void aMasterWhoAcceptsShowsAsMyMaster() throws Exception {
		String[] master = master("收徒的师父");
		String me = apprentice("拜师的徒弟", 100);
		String key = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("loginCode", "");
		final Activity ask = askMaster("收徒的师父");
		assertTrue(await(() -> ask.isFinishing()));
		assertEquals("已发送，等待师父回应...", ShadowToast.getTextOfLatestToast());
		assertEquals(70, beans(me));

		Answer accepted = new Answer();
		new MasterOperation(RuntimeEnvironment.getApplication(), accepted, 21106).askOperation(master[0], me, master[1],
				0, 3, null);
		assertNull(accepted.answer().error);

		final Activity main = Robolectric.buildActivity(MasterApprenticeMainActivity.class).setup().get();
		assertTrue(await(() -> main.findViewById(R.id.masterview_disciple).getVisibility() == View.VISIBLE
				&& shows(main, "收徒的师父")));
		// 出师 and the title's 更多 (叛师) are seen
		assertTrue(JobTestSupport.seen(main.findViewById(R.id.btn_master_over)) && shows(main, "出师")
				&& JobTestSupport.seen(main.findViewById(R.id.title_right_imagebutton)));
		// the master's own page counts the places left
		JobTestSupport.loggedInAs(master[0], master[1]);
		final Activity mine = Robolectric.buildActivity(MasterApprenticeMainActivity.class).setup().get();
		assertTrue(await(() -> shows(mine, "还可收4个徒弟")));
		// 师父等级 opens his level page with his level and his apprentice
		assertTrue(JobTestSupport.seen(mine.findViewById(R.id.ll_to_level)));
		mine.findViewById(R.id.ll_to_level).performClick();
		final Activity level = Robolectric.buildActivity(MasterLevelActivity.class, shadowOf(mine).getNextStartedActivity())
				.setup().get();
		assertTrue(await(() -> shows(level, "Lv.1") && shows(level, "拜师的徒弟")));
		// 未出师 → his apprentice → 帮他出师 → 立即出师: refused while he has too few beans, then paid
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", master[0]).put("jewel", 0).put("bean", 500));
		assertTrue(JobTestSupport.seen(mine.findViewById(R.id.disciple_un_ll)));
		mine.findViewById(R.id.disciple_un_ll).performClick();
		final Activity un = Robolectric.buildActivity(MasterDiscipleListActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		assertTrue(await(() -> shows(un, "拜师的徒弟")));
		ListView list = (ListView) un.findViewById(R.id.listview);
		int at = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(at), at, list.getItemIdAtPosition(at));
		final Activity practice = Robolectric.buildActivity(MasterApprenticePracticeActivity.class,
				shadowOf(un).getNextStartedActivity()).setup().get();
		// the master sees his apprentice's tasks
		assertTrue(await(() -> JobTestSupport.seen(practice.findViewById(R.id.btn_master_over)) && shows(practice, "关注师父")));
		practice.findViewById(R.id.btn_master_over).performClick();
		JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即出师").performClick();
		assertTrue(await(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "你的魔豆余额不足，是否充值？")));
		BackendServer.state().find("accounts", "uid", master[0]).put("bean", 1500);
		practice.findViewById(R.id.btn_master_over).performClick();
		JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即出师").performClick();
		assertTrue(await(() -> practice.isFinishing()));
		assertEquals("成功出师", ShadowToast.getTextOfLatestToast());
		assertEquals(500, beans(master[0]));
		// his page frees the place and 已出师 lists the apprentice
		final Activity after = Robolectric.buildActivity(MasterApprenticeMainActivity.class).setup().get();
		assertTrue(await(() -> shows(after, "还可收5个徒弟")));
		after.findViewById(R.id.disciple_has_ll).performClick();
		final Activity has = Robolectric.buildActivity(MasterDiscipleListActivity.class,
				shadowOf(after).getNextStartedActivity()).setup().get();
		assertTrue(await(() -> shows(has, "已出师徒弟") && shows(has, "拜师的徒弟")));
		// and the masters' rank lists him
		final Activity rank = Robolectric.buildActivity(MasterRankListActivity.class).setup().get();
		assertTrue(await(() -> shows(rank, "收徒的师父")));
		// the apprentice, logging in later, reads it in his 师徒 messages
		JobTestSupport.loggedInAs(me, key);
		final Activity news = masterMessages();
		assertTrue(await(() -> shows(news, "你已顺利出师")));
	}

	@Test
	public void anApprenticeWhoTookHisTasksGraduates() throws Exception {
		String[] master = master("教徒的师父");
		// an earlier graduate of his who took two tasks
		BackendServer.state().table("worlds_teacher_outs").put(new JSONObject().put("teacherUid", master[0])
				.put("studentUid", JobTestSupport.freshUser("早出师的徒弟")[0]).put("done1", true).put("done2", true));
		String me = apprentice("勤快的徒弟", 0);
		BackendServer.state().table("worlds_teachers").put(new JSONObject().put("teacherUid", master[0])
				.put("studentUid", me).put("time", "2026-12-13 10:00:00"));
		// he has followed his master, looked at his page and given him a gift: each task can be taken (领取)
		BackendServer.state().table("follows").put(new JSONObject().put("uid", me).put("tid", master[0]));
		BackendServer.state().table("visits").put(new JSONObject().put("uid", master[0]).put("vid", me));
		BackendServer.state().table("worlds_gifts_sent").put(new JSONObject().put("fromUid", me).put("toUid", master[0]));
		final Activity tasks = Robolectric.buildActivity(MasterApprenticeMainActivity.class).setup().get();
		for (final String task : new String[] { "关注师父", "拜访师父", "孝敬师父" }) {
			assertTrue(await(() -> rowShowing(tasks.getWindow().getDecorView(), task) != null));
			View take = rowShowing(tasks.getWindow().getDecorView(), task).findViewById(R.id.operation_btn);
			assertTrue(JobTestSupport.seen(take) && shows(take, "领取"));
			take.performClick();
			assertTrue(await(() -> shows(rowShowing(tasks.getWindow().getDecorView(), task), "完成")));
		}
		// the page opened again counts them: 100%, and 出师 is done
		final Activity done = Robolectric.buildActivity(MasterApprenticeMainActivity.class).setup().get();
		assertTrue(await(() -> shows(done, "100%") && JobTestSupport.seen(done.findViewById(R.id.btn_master_over))));
		done.findViewById(R.id.btn_master_over).performClick();
		// he is a master himself now, and the pair is 已出师
		assertTrue(await(() -> shows(done, "还可收5个徒弟")));
		assertEquals("成功出师", ShadowToast.getTextOfLatestToast());
		assertEquals(me, BackendServer.state().table("worlds_teacher_outs").getJSONObject(
				BackendServer.state().table("worlds_teacher_outs").length() - 1).getString("studentUid"));
		// his master has 2 graduates and 5 师德值 (a task taken each): Lv.2, whose bars count towards Lv.3 (4 and 10)
		JobTestSupport.loggedInAs(master[0], master[1]);
		final Activity mine = Robolectric.buildActivity(MasterApprenticeMainActivity.class).setup().get();
		assertTrue(await(() -> shows(mine, "Lv.2小有所成")));
		mine.findViewById(R.id.ll_to_level).performClick();
		final Activity level = Robolectric.buildActivity(MasterLevelActivity.class, shadowOf(mine).getNextStartedActivity())
				.setup().get();
		assertTrue(await(() -> shows(level, "Lv.2小有所成")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300)); // the bars are filled a second later
		assertTrue(shows(level, "Lv.3") && shows(level, "2/4") && shows(level, "5/10"));
		for (int bar : new int[] { R.id.myprogressview2, R.id.myprogressview3 }) {
			View fill = level.findViewById(bar).findViewById(R.id.progress_ll2);
			assertTrue(JobTestSupport.seen(fill) && fill.getWidth() < level.findViewById(bar).getWidth());
			// the rest of the bar is its track, lighter than the fill: it reads as empty
			int track = ((ColorDrawable) level.findViewById(bar).findViewById(R.id.progress_ll1).getBackground()).getColor();
			assertTrue(Color.luminance(track) > Color.luminance(((BitmapDrawable) fill.getBackground()).getBitmap().getPixel(0, 0)) + 0.1f);
		}
	}

	@Test
	public void theMasterGetsTheRequestInHisMessages() throws Exception {
		String[] master = master("远方的师父");
		String me = apprentice("求学的徒弟", 100);
		// he logs in (登录); his chat with the master offers 拜师, which opens the request to him at once (the
		// master's chat with him offers 收徒)
		BackendServer.state().user(me).put("number", "13900062001").put("pwd", "pw62");
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_edittext)).setText("13900062001");
		((EditText) login.findViewById(R.id.password_edittext)).setText("pw62");
		login.findViewById(R.id.title_right_tv).performClick();
		assertTrue(await(() -> shadowOf(login).peekNextStartedActivity() != null));
		String key = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("loginCode", "");
		Activity chat = chatWith(master[0]);
		GridView operations = (GridView) chat.findViewById(R.id.operation_gridview);
		for (int i = 0; i < operations.getChildCount(); i++)
			if (shows(operations.getChildAt(i), "拜师"))
				operations.performItemClick(operations.getChildAt(i), i, 0);
		assertEquals(MasterOpertationActivity.class.getName(),
				shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		final Activity ask = askMaster("远方的师父");
		assertTrue(await(() -> ask.isFinishing()));

		JobTestSupport.loggedInAs(master[0], master[1]);
		assertTrue(shows(chatWith(me), "收徒"));
		final Activity messages = masterMessages();
		assertTrue(await(() -> shows(messages, "求学的徒弟") && shows(messages, "请求拜你为师")));
		// his 消息列表 (MasterMsgActivity) offers 取消 and 同意 on the open ask, with the gift that came with it
		View open = msgRow("求学的徒弟");
		assertTrue(JobTestSupport.seen(open.findViewById(R.id.btn_cancel)) && JobTestSupport.seen(open.findViewById(R.id.btn_ok)));
		assertTrue(shows(open.findViewById(R.id.rl_master_gift), "拜师茶") && shows(open, "30魔豆") && shows(open, "魅力+3, 积分+30"));
		// the master agrees; the apprentice, logging in later, reads it in his 师徒 messages
		messages.findViewById(R.id.btn_agree).performClick();
		assertTrue(await(() -> shows(messages, "已同意")));
		JobTestSupport.loggedInAs(me, key);
		final Activity mine = masterMessages();
		assertTrue(await(() -> shows(mine, "远方的师父") && shows(mine, "同意了你的拜师请求")));
		// an answer is a notice: its row in 消息列表 offers neither
		View answer = msgRow("同意了你的拜师请求");
		assertTrue(!answer.findViewById(R.id.btn_cancel).isShown() && !answer.findViewById(R.id.btn_ok).isShown());
		// his chat with his master offers 拜师 no more
		assertTrue(!shows(chatWith(master[0]), "拜师"));
	}

	/** The logged-in user's 师徒 messages, once his push has brought the offline ones. */
	private static Activity masterMessages() throws Exception {
		ServiceController<NotificationService> push = Robolectric.buildService(NotificationService.class).create();
		boolean stored = await(() -> !new MessageDao(XiehouApplication.getInstance().getSqliteInstance())
				.getMasterMessageList().isEmpty());
		push.destroy();
		assertTrue("the message came with the offline messages", stored);
		return Robolectric.buildActivity(MessageMasterActivity.class).setup().get();
	}

	/** The row of the user's 消息列表 (MasterMsgActivity) that shows the text. */
	private static View msgRow(final String text) throws Exception {
		final ListView rows = (ListView) Robolectric.buildActivity(MasterMsgActivity.class).setup().get().findViewById(R.id.listview);
		final View[] row = new View[1];
		assertTrue(await(() -> {
			for (int i = 0; i < rows.getChildCount(); i++)
				if (shows(row[0] = rows.getChildAt(i), text))
					return true;
			return false;
		}));
		return row[0];
	}

	@Test
	public void tooFewBeansOrHavingAMasterAreRefused() throws Exception {
		master("贵的师父");
		String me = apprentice("没豆的徒弟", 20);
		askMaster("贵的师父");
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != null
				&& shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "你的魔豆余额不足，是否充值？")));
		assertEquals(20, beans(me));

		String[] first = master("先来的师父");
		String other = apprentice("有师父的徒弟", 100);
		BackendServer.state().table("worlds_teachers").put(new JSONObject().put("teacherUid", first[0])
				.put("studentUid", other).put("time", "2026-12-13 10:00:00"));
		Answer refused = new Answer();
		new MasterOperation(RuntimeEnvironment.getApplication(), refused, 2104).askOperation(other, "10002",
				RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("loginCode", ""), 0, 1,
				null);
		assertEquals("对方不能收你为徒", refused.answer().error);
		assertEquals(100, beans(other));
	}
}
