package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.cn.nortenex.andengine.entity.LoginRegistOperation;
import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.unlogin.LoginActivity;
import os.xiehou360.im.mei.version.DownloadService;
import stubs.server.BackendServer;

/**
 * Turning message alerts off on SettingMessageActivity (opened from SettingActivity) is read
 * back by SettingActivity when it is opened again. SettingActivity shows the channel-live setting the
 * server holds (mobileUser.setting), which SettingTalkLiveActivity's switch turns on and off, and opens
 * the quiet-hours, stealth and password screens, which are declared; the hours a flick of the quiet-hours wheels
 * picks are saved and read on the settings row; stealth, turned on for a new account that
 * logs in visible, stays on through a change of its distance and the next log-in, and a user added to 隐身侦测 is listed, the contact picker ticking those already on it; AboutActivity's version check offers the server's newer version, whose 立即升级 starts the
 * download service.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static TextView text(SettingActivity s, int id) {
		return (TextView) s.findViewById(id);
	}

	/** The saved password of the log-in (a password account may change it). */
	private static void savePassword(String password) {
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
				.putString("PassWord", password).commit();
	}

	/** Taps a control that the user can see and reach. */
	private static void tap(View v) {
		assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
		v.performClick();
	}

	/** Logs in on LoginActivity and opens SettingActivity. */
	private static SettingActivity logIn(String number, String pwd) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_edittext)).setText(number);
		((EditText) login.findViewById(R.id.password_edittext)).setText(pwd);
		login.findViewById(R.id.title_right_tv).performClick();
		assertTrue(JobTestSupport.await(() -> {
			Intent next = shadowOf(login.getApplication()).getNextStartedActivity();
			return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
		}));
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/** Drags a finger on the screen from the middle of the view by dy pixels. */
	private static void flick(Activity a, View v, int dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View screen = a.getWindow().getDecorView();
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Quiet hours: a flick of each wheel picks the hour read under it, before and after 免打扰 is turned on; 返回 saves them for the settings row. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void quietHoursFlickedOnTheWheelsAreSavedAndRead() throws Exception {
		String[] user = JobTestSupport.freshUser("settings3");
		JobTestSupport.loggedInAs(user[0], user[1]);
		ActivityController<SettingActivity> page = Robolectric.buildActivity(SettingActivity.class).setup();
		tap(page.get().findViewById(R.id.me_silent_time_ll));
		SilentSettingActivity quiet = Robolectric.buildActivity(SilentSettingActivity.class,
				shadowOf(page.get()).getNextStartedActivity()).setup().get();
		page.pause();
		flick(quiet, quiet.findViewById(R.id.starttime_wv), 50);
		flick(quiet, quiet.findViewById(R.id.overtime_wv), -50);
		assertTrue(JobTestSupport.seen(quiet.findViewById(R.id.start_time)) && JobTestSupport.shows(quiet, "22:00")
				&& JobTestSupport.shows(quiet, "7:00"));
		tap(quiet.findViewById(R.id.silent_relativelayout));
		flick(quiet, quiet.findViewById(R.id.starttime_wv), 50); // 免打扰 on: the wheels still turn
		assertTrue(JobTestSupport.shows(quiet, "21:00"));
		tap(quiet.findViewById(R.id.title_left_imgbtn));
		page.resume();
		assertEquals("21:00 - 7:00", text(page.get(), R.id.me_silent_time_tv).getText().toString());
	}

	/** Quiet hours never stored: 免打扰 turned on and left as shown keeps the hours the wheels show, 23:00 to 6:00. */
	@Test
	public void quietHoursLeftAsShownAreTheWheelsDefaults() throws Exception {
		String[] user = JobTestSupport.freshUser("settings5");
		JobTestSupport.loggedInAs(user[0], user[1]);
		SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tap(page.findViewById(R.id.me_silent_time_ll));
		SilentSettingActivity quiet = Robolectric.buildActivity(SilentSettingActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		assertTrue(JobTestSupport.shows(quiet, "23:00") && JobTestSupport.shows(quiet, "6:00"));
		tap(quiet.findViewById(R.id.silent_relativelayout));
		tap(quiet.findViewById(R.id.title_left_imgbtn));
		Intent back = shadowOf(quiet).getResultIntent();
		assertEquals("23-6", back.getStringExtra("start_time") + "-" + back.getStringExtra("end_time"));
	}

	@Test
	public void messageAlertsOffIsReadBack() throws Exception {
		String[] user = JobTestSupport.freshUser("settings");
		JobTestSupport.loggedInAs(user[0], user[1]);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("开启", text(settings, R.id.me_message_alert_tv).getText().toString());
		// the avatar loading screen ticks its default choice (any network) in that choice's row
		tap(settings.findViewById(R.id.me_broadcast_head_mode_ll));
		Activity heads = Robolectric.buildActivity(SettingAutoLoadHeadActivity.class, shadowOf(settings).getNextStartedActivity())
				.setup().get();
		View tick = heads.findViewById(R.id.select_img1);
		assertTrue(JobTestSupport.seen(tick) && ((View) tick.getParent()).getId() == R.id.auto_load_head_all_ll);
		assertTrue(JobTestSupport.find(heads.getWindow().getDecorView(), "所有网络下自动加载").getLeft() > 0 && tick.getRight() < tick.getRootView().getWidth()); // rows padded
		// 仅WiFi picked on WiFi keeps the square's avatars
		android.net.ConnectivityManager net = (android.net.ConnectivityManager) settings.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
		tap(heads.findViewById(R.id.auto_load_head_wifi_ll));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(square.broadcastAdapter.isShowHead());
		// the chat background list offers the server's backgrounds after the default, which is ticked
		tap(settings.findViewById(R.id.me_chat_bg_ll));
		Activity mode = Robolectric.buildActivity(SetChatBackgroundModeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		tap(mode.findViewById(R.id.pick_picture_ll));
		final GridView grid = (GridView) Robolectric.buildActivity(SetChatBackgroundGridviewActivity.class,
				shadowOf(mode).getNextStartedActivity()).setup().get().findViewById(R.id.gridview);
		assertTrue(JobTestSupport.await(() -> grid.getChildCount() == 4));
		assertTrue(JobTestSupport.seen(grid.getChildAt(0).findViewById(R.id.background_selected))
				&& grid.getChildAt(1).getTop() == grid.getChildAt(0).getTop());

		settings.findViewById(R.id.me_message_alert_ll).performClick();
		SettingMessageActivity alerts = Robolectric.buildActivity(SettingMessageActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		// each switch in a row with its label; turning reminders off hides the sound and vibration rows
		View remind = alerts.findViewById(R.id.slideSwitch1);
		assertTrue(JobTestSupport.shows((View) remind.getParent(), "消息提醒"));
		assertTrue(JobTestSupport.shows((View) alerts.findViewById(R.id.slideSwitch2).getParent(), "声音提醒"));
		tap(remind);
		assertTrue(!alerts.findViewById(R.id.slideSwitch2).isShown() && !alerts.findViewById(R.id.slideSwitch3).isShown());
		alerts.findViewById(R.id.title_left_tv).performClick();
		assertTrue(alerts.isFinishing());

		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("关闭", text(settings, R.id.me_message_alert_tv).getText().toString());

		// night mode lays its mask over the screen, which dims the screen and lets it show through
		tap(settings.findViewById(R.id.slideSwitch1));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Bitmap mask = ((BitmapDrawable) settings.maskView.getBackground()).getBitmap();
		assertTrue(Color.alpha(mask.getPixel(mask.getWidth() / 2, mask.getHeight() / 2)) < 200);
	}

	/** Whether a contact picker row's check mark shows the red tick. */
	private static boolean ticked(View row) {
		android.graphics.drawable.Drawable mark = ((android.widget.CheckedTextView) row).getCheckMarkDrawable();
		return mark != null && ((BitmapDrawable) mark.getCurrent()).getBitmap()
				.sameAs(((BitmapDrawable) row.getContext().getDrawable(R.drawable.icon_tick_circle_red)).getBitmap());
	}

	@Test
	public void stealthStaysThroughItsDistanceAndTheNextLogIn() throws Exception {
		JobTestSupport.localServers();
		// one who never hid (no stealth kept for him) logs in visible
		BackendServer.state().addUser(new JSONObject().put("number", "13900004102").put("code", 86).put("pwd", "pw4102")
				.put("static", new JSONObject().put("name", "未隐身的人")));
		assertEquals("可见", text(logIn("13900004102", "pw4102"), R.id.me_stealth_tv).getText().toString());
		UserInfo form = new UserInfo();
		form.setPhone("13900004101");
		form.setCountryCode("86");
		form.setPassWord("pw4101");
		form.setName("隐身的人");
		new LoginRegistOperation(org.robolectric.RuntimeEnvironment.getApplication(), new JobTestSupport.Reply(), 1010)
				.regist(form, "test", null, "");
		assertTrue(JobTestSupport.await(() -> BackendServer.state().userByNumber("13900004101") != null));
		SettingActivity settings = logIn("13900004101", "pw4101");
		assertEquals("可见", text(settings, R.id.me_stealth_tv).getText().toString());

		tap(settings.findViewById(R.id.me_stealth_ll));
		SettingStealthActivity stealth = Robolectric.buildActivity(SettingStealthActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		tap(JobTestSupport.find(stealth.getWindow().getDecorView(), "隐身"));
		final JSONObject me = BackendServer.state().userByNumber("13900004101");
		assertTrue(JobTestSupport.await(() -> me.getJSONObject("dynamic").optInt("hide") == 1));
		tap(JobTestSupport.find(stealth.getWindow().getDecorView(), "隐身距离"));
		final SettingStealthDistanceActivity distance = Robolectric.buildActivity(SettingStealthDistanceActivity.class,
				shadowOf(stealth).getNextStartedActivity()).setup().get();
		tap(distance.findViewById(R.id.me_stealth_distance_ll2));
		final View mark = distance.findViewById(R.id.select_img2);
		assertTrue(JobTestSupport.await(() -> mark.isShown() && mark.getWidth() > 0
				&& ((View) mark.getParent()).getId() == R.id.me_stealth_distance_ll2));
		// 隐身侦测 → 添加 → 从联系人中选择 a friend: the list shows him; with him on it the picker opens again, him ticked, and adds a second
		String myUid = me.optString("uid");
		tap(JobTestSupport.find(stealth.getWindow().getDecorView(), "隐身侦测"));
		final SettingStealthDectionListActivity list = Robolectric.buildActivity(SettingStealthDectionListActivity.class,
				shadowOf(stealth).getNextStartedActivity()).setup().get();
		for (final String name : new String[] { "侦测者", "旁观者" }) {
			String[] seeker = JobTestSupport.freshUser(name);
			tap(list.findViewById(R.id.title_right_tv));
			Intent adding = shadowOf(list).getNextStartedActivity();
			final Activity add = Robolectric.buildActivity(SettingStealthDectionAddActivity.class, adding).setup().get();
			// the user and the seeker follow each other: 从联系人中选择 lists him under 好友, a tap and 确定 add him
			BackendServer.state().table("follows").put(new JSONObject().put("uid", myUid).put("tid", seeker[0])).put(new JSONObject().put("uid", seeker[0]).put("tid", myUid));
			tap(add.findViewById(R.id.add_contacts_ll)); // 从联系人中选择: its title bar is a 48dp bar as its siblings'
			Intent picking = shadowOf(add).getNextStartedActivity();
			final Activity pick = Robolectric.buildActivity(SettingStealthDectionAddContactsActivity.class, picking).setup().get();
			assertEquals(pick.findViewById(R.id.rl_title).getHeight(), (int) (48 * pick.getResources().getDisplayMetrics().density));
			assertTrue(JobTestSupport.find(pick.findViewById(R.id.contracts_rg), "好友").isShown());
			assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(pick.findViewById(R.id.listview), name)));
			android.widget.ListView rows = (android.widget.ListView) pick.findViewById(R.id.listview);
			// the chosen rows show the red tick of the other picker's select_img, the rest its empty circle; a finger tap ticks him
			View row = JobTestSupport.find(rows, name);
			assertTrue(name.equals("旁观者") == ticked(JobTestSupport.find(rows, "侦测者")) && !ticked(row));
			flick(pick, row, 0); // a finger's tap: the list takes it as a click after its pressed moment
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			assertTrue(ticked(JobTestSupport.find(rows, name)));
			tap(pick.findViewById(R.id.title_right_tv));
			assertTrue(JobTestSupport.await(() -> pick.isFinishing()));
			shadowOf(add).receiveResult(picking, shadowOf(pick).getResultCode(), null);
			assertTrue(add.isFinishing());
			shadowOf(list).receiveResult(adding, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
			assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(list, name) && JobTestSupport.shows(list, "侦测者")));
		}
		tap(stealth.findViewById(R.id.title_left_tv)); // its title bar's 返回 closes it
		assertTrue(stealth.isFinishing());
		assertEquals("隐身", text(logIn("13900004101", "pw4101"), R.id.me_stealth_tv).getText().toString());
	}

	/** The channel-chat switch turned off on a session the server refuses: the screen keeps what it had saved. */
	@Test
	public void aRefusedChannelChatSwitchKeepsItsSavedState() throws Exception {
		String[] user = JobTestSupport.freshUser("settings4");
		JobTestSupport.loggedInAs(user[0], "stale-key");
		SettingTalkLiveActivity live = Robolectric.buildActivity(SettingTalkLiveActivity.class).setup().get();
		final os.xiehou360.im.mei.db.UserconfigShareprefence saved = new os.xiehou360.im.mei.db.UserconfigShareprefence(live);
		live.findViewById(R.id.slideSwitch1).performClick();
		assertEquals(1, saved.getIntConfig("channel_live_state", 0));
		assertTrue(JobTestSupport.await(() -> saved.getIntConfig("channel_live_state", 0) == 0));
	}

	@Test
	public void serverSettingsSubScreensAndVersionCheck() throws Exception {
		final String[] user = JobTestSupport.freshUser("settings2");
		JobTestSupport.loggedInAs(user[0], user[1]);
		savePassword("pass" + user[0]);
		BackendServer.state().table("platform_settings").put(new JSONObject().put("uid", user[0]).put("cstatus", 1));
		final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return settings.findViewById(R.id.me_channel_talk_ll).getVisibility() == View.VISIBLE;
			}
		}));
		assertEquals("关闭", text(settings, R.id.me_channel_live_tv).getText().toString());
		// the channel-chat switch turned on, then off again: each time the row reopens as the server now holds it
		settings.findViewById(R.id.me_channel_talk_ll).performClick();
		SettingTalkLiveActivity live = Robolectric.buildActivity(SettingTalkLiveActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		for (int i = 0; i < 2; i++) {
			final int sent = i == 0 ? 0 : 1;
			live.findViewById(R.id.slideSwitch1).performClick();
			assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
				public boolean holds() throws Exception {
					return BackendServer.state().find("platform_settings", "uid", user[0]).optInt("cstatus") == sent;
				}
			}));
			final SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
			assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
				public boolean holds() {
					return (sent == 0 ? "开启" : "关闭").equals(text(again, R.id.me_channel_live_tv).getText().toString());
				}
			}));
		}

		int[] rows = { R.id.me_silent_time_ll, R.id.me_stealth_ll, R.id.me_set_passowrd_ll };
		Class<?>[] screens = { SilentSettingActivity.class, SettingStealthActivity.class, SettingPasswordActivity.class };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			Intent next = shadowOf(settings).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			settings.getPackageManager().getActivityInfo(next.getComponent(), 0);
		}
		// 修改密码's 返回 and 确定 stand in a 48dp title bar, as the other settings screens' do
		Activity password = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
		float dp = password.getResources().getDisplayMetrics().density;
		assertTrue(password.findViewById(R.id.rl_title).getHeight() == (int) (48 * dp) && password.findViewById(R.id.title_left_tv).getHeight() >= 36 * dp
				&& JobTestSupport.seen(password.findViewById(R.id.title_right_tv)));

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(JobTestSupport.find(about.findViewById(R.id.help_ll), "帮助").getLeft() > 0); // its rows are padded as the settings' are
		about.findViewById(R.id.help_ll).performClick(); // 帮助's page: 后退, 前进 and 刷新 in one bar, the spinner clear of 返回
		Activity web = Robolectric.buildActivity(GeneralWebViewActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
		View back = web.findViewById(R.id.web_back), refresh = web.findViewById(R.id.web_refresh);
		assertTrue(JobTestSupport.seen(back) && JobTestSupport.seen(refresh) && back.getTop() == refresh.getTop() && back.getRight() <= refresh.getLeft()
				&& web.findViewById(R.id.progress_title).getLeft() > web.findViewById(R.id.title_left_tv).getRight());
		// 后退 is faded while the page has no history
		assertTrue(!back.isEnabled() && ((android.widget.ImageButton) back).getDrawable().getCurrent().getAlpha() < 255);
		about.findViewById(R.id.check_version_ll).performClick();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && JobTestSupport.shows(d.getWindow().getDecorView(), "发现新版本 9.9.9");
			}
		}));
		JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即升级").performClick();
		Intent download = shadowOf(about.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
	}
}
