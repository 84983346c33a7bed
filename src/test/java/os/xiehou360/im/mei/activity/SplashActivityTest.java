package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.cn.nortenex.andengine.db.SharedPreEditor;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.unlogin.IntroduceActivity;
import os.xiehou360.im.mei.activity.unlogin.LoginGuideActivity;
import os.xiehou360.im.mei.utils.Commtool;
import stubs.server.BackendServer;

/** SplashActivity decides by the saved account (and the stand-in's mobileUser.check) where the app goes. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	private void saveAccount(String uid, String number, String pwd, String loginCode) {
		app.getSharedPreferences("user", 0).edit().putString("Uid", uid).putString("Account", number)
				.putString("PassWord", pwd).putString("loginCode", loginCode).commit();
	}

	/** The stored version equals this one: no first run, no introduce page. */
	private void notFirstRun() {
		app.getSharedPreferences("_app", 0).edit().putString("versionCode", Commtool.getVersionCode(app) + "").commit();
	}

	private Intent next() throws InterruptedException {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("splash opened nothing", next);
		return next;
	}

	@Test
	public void storedAccountIsCheckedAndOpensMain() throws Exception {
		saveAccount("10001", "13800000001", "pass10001", "k10001seed");
		notFirstRun();
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
	}

	/** An account from Sina Weibo: the guide's last page offers its share, which MainActivity starts. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void firstRunWithAccountOpensIntroduce() throws Exception {
		saveAccount("10001", "13800000001", "pass10001", "k10001seed");
		app.getSharedPreferences("user", 0).edit().putString("srcType", "11").commit();
		Intent intro = next();
		assertEquals(IntroduceActivity.class.getName(), intro.getComponent().getClassName());
		IntroduceActivity guide = Robolectric.buildActivity(IntroduceActivity.class, intro).setup().get();
		((android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpaper)).setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(JobTestSupport.shows(guide, "分享到新浪微博，和好友一起来恋恋"));
		// the page's picture spans the page (it stood 48x48 in a corner)
		assertEquals(guide.findViewById(R.id.viewpaper).getWidth(), guide.findViewById(R.id.img3).getWidth());
		// the last page's dot is drawn white on the dark strip of page dots
		View decor = guide.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		View dot = ((ViewGroup) ((ViewGroup) guide.findViewById(R.id.pageControlLayout)).getChildAt(0)).getChildAt(3);
		int[] at = new int[2];
		dot.getLocationInWindow(at);
		int backdrop = shot.getPixel(at[0] + dot.getWidth() / 2, at[1] - 2);
		assertTrue(JobTestSupport.seen(dot) && Color.alpha(backdrop) == 0xff && Color.red(backdrop) < 0x80);
		assertEquals(Color.WHITE, shot.getPixel(at[0] + dot.getWidth() / 2, at[1] + dot.getHeight() / 2));
		// the share box looks ticked, and unticked once tapped; the go-on button shows its picture
		TextView box = (TextView) guide.findViewById(R.id.cb_share);
		assertTrue(JobTestSupport.seen(box) && box.getCompoundDrawables()[0] != null);
		Drawable ticked = box.getCompoundDrawables()[0].getCurrent();
		box.performClick();
		assertNotSame(ticked, box.getCompoundDrawables()[0].getCurrent());
		box.performClick();
		assertSame(ticked, box.getCompoundDrawables()[0].getCurrent());
		assertTrue(JobTestSupport.seen(guide.findViewById(R.id.ok_btn)));
		guide.findViewById(R.id.ok_btn).performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		Intent share = shadowOf(main).getNextStartedActivity();
		while (share != null && !CommShareActivity.class.getName().equals(share.getComponent().getClassName()))
			share = shadowOf(main).getNextStartedActivity(); // today's sign-in award opens too
		final CommShareActivity screen = Robolectric.buildActivity(CommShareActivity.class, share).setup().get();
		assertEquals(3, share.getIntExtra("share_type", 0));
		// the Sina stand-in's sign-in ends without a token: the share screen says so and closes
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return screen.isFinishing();
			}
		}));
		assertEquals("数据出错", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noAccountOrRefusedCheckOpensLoginGuide() throws Exception {
		notFirstRun();
		assertEquals(LoginGuideActivity.class.getName(), next().getComponent().getClassName());
		// a key the stand-in refuses: the server's message shows, the saved account goes but its number stays
		saveAccount("10002", "13800000002", "pass10002", "stale-key");
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		for (int i = 0; i < 500 && !splash.get().isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(splash.get().isFinishing());
		assertEquals("用户状态校验失败", ShadowToast.getTextOfLatestToast());
		assertNull(SharedPreEditor.getUserInfo(app, "Uid"));
		assertEquals("13800000002", SharedPreEditor.getUserInfo(app, "Account"));
	}

	/**
	 * The come-back reminder: after a log-in and a log-out, the alarm that a restart sets asks the server
	 * (mobileUser.infoFree) for the account's hint and posts it as a notification.
	 */
	@Test
	public void afterALogInTheAlarmPostsTheComeBackReminder() throws Exception {
		String[] user = JobTestSupport.freshUser("回访");
		saveAccount(user[0], "13800000003", "pass", user[1]);
		notFirstRun();
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
		Robolectric.buildActivity(SettingActivity.class).setup().get().exitClickListener.onClick(null);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue("no reminder", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return !shadowOf(nm).getAllNotifications().isEmpty();
			}
		}));
		String hint = BackendServer.state().table("start_operator").getJSONObject(0).getString("comeBackHint");
		assertEquals(hint, shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
	}
}
