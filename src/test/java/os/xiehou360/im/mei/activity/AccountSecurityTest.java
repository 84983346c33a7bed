package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.cn.nortenex.andengine.db.SharedPreEditor;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.activity.unlogin.LoginGuideActivity;
import stubs.server.BackendServer;

/** Job 3, the forced sign-out: the server's logout broadcast ends the session and opens the login guide with its notice. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

	@Test
	public void logoutBroadcastSignsOutToLoginGuide() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("user", 0).edit().putString("Uid", "10002").putString("Account", "13800000002")
				.putString("PassWord", "pass10002").commit();
		app.sendBroadcast(new Intent("com.xiehou.action.logout").putExtra("type", "120"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent forbid = shadowOf(app).getNextStartedActivity();
		assertNotNull("the broadcast opened nothing", forbid);
		assertEquals(LoginForbidDialogActivity.class.getName(), forbid.getComponent().getClassName());

		Robolectric.buildActivity(LoginForbidDialogActivity.class, forbid).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(SharedPreEditor.getUserInfo(app, "PassWord"));
		Intent guide = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginGuideActivity.class.getName(), guide.getComponent().getClassName());

		Robolectric.buildActivity(LoginGuideActivity.class, guide).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void logOutInSettingsClosesTheSessionAndOpensTheLoginGuide() throws Exception {
		final String[] user = JobTestSupport.freshUser("leaving");
		JobTestSupport.loggedInAs(user[0], user[1]);
		Application app = RuntimeEnvironment.getApplication();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.exitClickListener.onClick(null);
		assertTrue("the stand-in still holds the session", JobTestSupport.await(new JobTestSupport.Condition() {
			@Override
			public boolean holds() {
				return !BackendServer.state().checkSession(user[0], user[1]);
			}
		}));
		Intent guide = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginGuideActivity.class.getName(), guide.getComponent().getClassName());
		assertFalse(BackendServer.state().checkSession(user[0], user[1]));
	}
}
