/*
 * Robolectric tests of how a session ends and how the password changes. They drive real
 * activities, services and receivers, some against BackendServer and one also against the XMPP
 * push server. Results are read through shadows: started and stopped intents, toasts, dialogs, and
 * the server's stored sessions and passwords. The sign-out tests take the intent each screen
 * started and build the next screen from it, so LoginForbidDialogActivity and then
 * LoginGuideActivity run in order.
 */
package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.LoginRegistOperation;

import cn.elderen.client.Constants;
import cn.elderen.client.NotificationService;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.ChannelPlayService;
import os.xiehou360.im.mei.activity.unlogin.FindPasswordByPhoneActivity;
import os.xiehou360.im.mei.activity.unlogin.LoginActivity;
import os.xiehou360.im.mei.activity.unlogin.LoginGuideActivity;
import stubs.server.BackendServer;

/**
 * The server's logout broadcast ends the session and opens the login guide with its notice; the
 * settings' log-out closes the session; the password changed in the settings is the one a log-in takes.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

	@Test
	public void logoutBroadcastSignsOutToLoginGuide() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A saved password lets the test see later that the sign-out cleared it.
		app.getSharedPreferences("user", 0).edit().putString("Uid", "10002").putString("Account", "13800000002")
				.putString("PassWord", "pass10002").commit();
		// Type "120" is the server's logout; the idle lets a receiver handle the broadcast and
		// start the forbid screen.
		app.sendBroadcast(new Intent("com.xiehou.action.logout").putExtra("type", "120"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent forbid = shadowOf(app).getNextStartedActivity();
		assertNotNull("the broadcast opened nothing", forbid);
		assertEquals(LoginForbidDialogActivity.class.getName(), forbid.getComponent().getClassName());

		Robolectric.buildActivity(LoginForbidDialogActivity.class, forbid).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Building the forbid screen is what wipes the saved password and opens the login guide.
		assertNull(SharedPreEditor.getUserInfo(app, "PassWord"));
		Intent guide = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginGuideActivity.class.getName(), guide.getComponent().getClassName());

		Robolectric.buildActivity(LoginGuideActivity.class, guide).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The guide shows the sign-out notice as a dialog.
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Signed out by the server while a channel plays in the background: the player stops and the login guide opens. */
	@Test
	public void aSignOutWhileAChannelPlaysStopsThePlayerAndOpensTheLoginGuide() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningServiceInfo playing = new ActivityManager.RunningServiceInfo();
		playing.service = new ComponentName(app, ChannelPlayService.class);
		ShadowActivityManager services = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		// Makes ChannelPlayService look like it is running when the forbid screen checks; the
		// finally clears it, so other tests see no running service.
		services.setServices(Collections.singletonList(playing));
		try {
			Robolectric.buildActivity(LoginForbidDialogActivity.class, new Intent().putExtra("type", "120")).setup();
		} finally {
			services.setServices(Collections.<ActivityManager.RunningServiceInfo> emptyList());
		}
		// Other services are stopped first, so the loop skips stop intents until it finds the one
		// whose action is the player's class name.
		Intent stopped = shadowOf(app).getNextStoppedService(); // the push is stopped first
		while (stopped != null && !ChannelPlayService.class.getName().equals(stopped.getAction()))
			stopped = shadowOf(app).getNextStoppedService();
		assertNotNull("the player was not stopped", stopped);
		assertEquals(LoginGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The account logged in on another phone: this one, its push connected, is signed out with the notice. This
	 * phone is the account's second: the first registered the push account, this one keeps no XMPP password.
	 */
	@Test
	public void aLogInOnAnotherPhoneSignsThisOneOut() throws Exception {
		// pushUser gives a uid that prosody has not seen, so the app registers a new XMPP account
		// for it.
		String[] me = JobTestSupport.pushUser("两台手机");
		BackendServer.state().user(me[0]).put("number", "13900003101").put("code", 86).put("pwd", "pw3101");
		JobTestSupport.loggedInAs(me[0], me[1]);
		Application app = RuntimeEnvironment.getApplication();
		// The first service run registers and connects the push account, standing for the first
		// phone, and is then destroyed.
		ServiceController<NotificationService> first = Robolectric.buildService(NotificationService.class).create();
		assertTrue(JobTestSupport.await(() -> NotificationService.getXmpp() != null && NotificationService.getXmpp().isConnected()));
		first.destroy();
		// With no stored XMPP password, the second start acts like a second phone of the same
		// account.
		app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, 0).edit().remove(Constants.XMPP_PASSWORD).commit();
		Robolectric.buildService(NotificationService.class).create();
		assertTrue(JobTestSupport.await(() -> NotificationService.getXmpp() != null && NotificationService.getXmpp().isConnected()));
		// A fresh log-in with the same number and password makes the server sign the connected
		// push session out; the test waits until some activity is started.
		new LoginRegistOperation(app, new JobTestSupport.Reply(), 1001).loginComm("13900003101", "pw3101", null, -1, null);
		assertTrue("not signed out", JobTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null));
		// The high uids leave the server's users table once the sign-out has arrived, before the
		// remaining checks.
		JobTestSupport.dropPushUsers();
		Intent forbid = shadowOf(app).getNextStartedActivity();
		// Type "121" is the sign-out caused by a log-in on another phone, as opposed to the "120"
		// logout above.
		assertEquals("121", forbid.getStringExtra("type"));
		Robolectric.buildActivity(LoginForbidDialogActivity.class, forbid).setup();
		Robolectric.buildActivity(LoginGuideActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		assertTrue(JobTestSupport.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "你的帐号已在另外一台手机登录"));
	}

	@Test
	public void logOutInSettingsClosesTheSessionAndOpensTheLoginGuide() throws Exception {
		final String[] user = JobTestSupport.freshUser("leaving");
		JobTestSupport.loggedInAs(user[0], user[1]);
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("user", 0).edit().putString("OpenId", "wx-" + user[0]).commit(); // logged in by WeChat
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The exit listener is called directly, with no view.
		settings.exitClickListener.onClick(null);
		// Waits until the server no longer accepts the uid and login key, which shows the log-out
		// request reached it.
		assertTrue("the stand-in still holds the session", JobTestSupport.await(new JobTestSupport.Condition() {
			@Override
			public boolean holds() {
				return !BackendServer.state().checkSession(user[0], user[1]);
			}
		}));
		Intent guide = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginGuideActivity.class.getName(), guide.getComponent().getClassName());
		assertFalse(BackendServer.state().checkSession(user[0], user[1]));
		// the phone restarted: the push of the account that logged out does not start
		while (shadowOf(app).getNextStartedService() != null) {
		}
		// The boot receiver is called directly after all earlier started services are drained, so
		// any service it starts would be the next one seen.
		new os.xiehou360.im.mei.broadcast.StartupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Gives a background start time to happen before checking that none did.
		Thread.sleep(500);
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** The password changed on the settings' 修改密码 row is the one a log-in then takes; two different new ones send nothing. */
	@Test
	public void passwordChangedInSettingsIsTheOneTheLogInTakes() throws Exception {
		BackendServer.start();
		String uid = BackendServer.state().addUser(new JSONObject().put("number", "13900003001").put("code", 86)
				.put("pwd", "old3001").put("static", new JSONObject().put("name", "改密码"))).getString("uid");
		JobTestSupport.loggedInAs(uid, BackendServer.state().newLoginKey(uid));
		Application app = RuntimeEnvironment.getApplication();
		// The locally saved password matches the server's old one, as after a real log-in.
		app.getSharedPreferences("user", 0).edit().putString("PassWord", "old3001").commit();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.me_set_passowrd_ll).performClick();
		final SettingPasswordActivity change = Robolectric.buildActivity(SettingPasswordActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		((EditText) change.findViewById(R.id.old_password_et)).setText("old3001");
		((EditText) change.findViewById(R.id.new_password_et)).setText("new3001");
		((EditText) change.findViewById(R.id.re_password_et)).setText("new3002");
		// The two new passwords differ, so the screen shows a toast and sends nothing.
		change.findViewById(R.id.title_right_tv).performClick();
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) change.findViewById(R.id.re_password_et)).setText("new3001");
		change.findViewById(R.id.title_right_tv).performClick();
		// With matching entries the change goes to the server and the screen closes on success.
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return change.isFinishing();
			}
		}));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// A fresh log-in with the new password counts as a success only when MainActivity is the
		// next screen started.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_edittext)).setText("13900003001");
		((EditText) login.findViewById(R.id.password_edittext)).setText("new3001");
		login.findViewById(R.id.title_right_tv).performClick();
		assertTrue("the new password does not log in", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
			}
		}));
	}

	/** 忘记密码 on the log-in screen: by phone, the SMS code, then the new password, which the account then holds. */
	@Test
	public void aForgottenPasswordIsResetByPhoneAndSmsCode() throws Exception {
		BackendServer.start();
		// Adds the account only when no user has that number yet, so the test works whether or not
		// it already exists.
		if (BackendServer.state().userByNumber("13900003201") == null)
			BackendServer.state().addUser(new JSONObject().put("number", "13900003201").put("code", 86).put("pwd", "old3201"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_passowrd_ll).performClick();
		// The choices list is taken as the second child of the container that holds the 找回密码
		// title.
		android.widget.ListView ways = (android.widget.ListView) ((android.view.ViewGroup) JobTestSupport.find(
				ShadowDialog.getLatestDialog().getWindow().getDecorView(), "找回密码").getParent()).getChildAt(1);
		ways.performItemClick(null, 0, 0); // 手机号码找回
		FindPasswordByPhoneActivity find = Robolectric.buildActivity(FindPasswordByPhoneActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// the country stands in the row a tap changes, the number's box says what to type
		assertTrue(JobTestSupport.shows(find.findViewById(R.id.country_code_ll), "中国 +86"));
		EditText phone = (EditText) find.findViewById(R.id.phont_edittext);
		assertEquals("请输入手机号码", phone.getHint().toString());
		phone.setText("13900003201");
		find.findViewById(R.id.title_right_tv).performClick();
		// the code's box stands in its row (vertify_code_ll), shown with its hint
		EditText code = (EditText) find.findViewById(R.id.vertify_code_ll).findViewById(R.id.edittext);
		// Waits until three things hold: the code box is visible, the server has issued an SMS
		// code for the number, and the screen's loading flag is off.
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(code) && BackendServer.state().smsCode("13900003201") != null && !find.loading)); // its loading over
		assertEquals("请输入验证码", code.getHint().toString());
		code.setText(BackendServer.state().smsCode("13900003201"));
		find.findViewById(R.id.title_right_tv).performClick();
		// The screen is on the password step once the confirm box exists.
		assertTrue(JobTestSupport.await(() -> find.findViewById(R.id.password_confirm_edittext) != null));
		((EditText) find.findViewById(R.id.password_edittext)).setText("new3201");
		((EditText) find.findViewById(R.id.password_confirm_edittext)).setText("new3201");
		find.findViewById(R.id.title_right_tv).performClick();
		assertTrue(JobTestSupport.await(() -> find.isFinishing()));
		// Success is read from the password the server stores for the number, not from the screen.
		assertEquals("new3201", BackendServer.state().userByNumber("13900003201").getString("pwd"));
	}
}
