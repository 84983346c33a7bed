/*
 * Robolectric tests that drive the share screens from start to finish. Each test logs in a user
 * through JobTestSupport and builds an activity from a share intent. It then polls with
 * JobTestSupport.await until the asynchronous result appears, such as a started activity, a
 * finishing screen, a toast or a row in BackendServer.state(). The WXAPIFactory shared flag is
 * turned on only where a test needs it, and weChatGone clears it after every test, so the other
 * tests run as if WeChat were not installed.
 */
package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cn.nortenex.andengine.tools.DESencryption;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.wxapi.WXEntryActivity;
import stubs.server.BackendServer;

/**
 * CommShareActivity shares a link to WeChat through the WeChat stand-in; WeChat's answer comes
 * back in WXEntryActivity, which says so and logs the share (logs.ShareInfo) with the link and target.
 * Without WeChat the screen says to install it, closes, and nothing is logged. A QQ or Sina Weibo share without
 * the app closes the screen too; SharePageActivity's Sina Weibo post shows the SDK's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Runs after each test, so a flag set to true in one test cannot leak into the next;
	 * withoutWeChatNothingIsShared depends on it being false.
	 */
	@After
	public void weChatGone() {
		WXAPIFactory.setSharedForTest(false);
	}

	/**
	 * Builds the extras that CommShareActivity reads. Callers that need another target call
	 * putExtra("share_type", …) again, which replaces the 1 set here.
	 */
	private static Intent share(String link) {
		return new Intent().putExtra("share_type", 1).putExtra("share_link", link).putExtra("share_title", "一起来玩")
				.putExtra("share_content", "我在这里等你");
	}

	@Test
	public void sharingToWeChatIsLogged() throws Exception {
		String[] user = JobTestSupport.freshUser("share");
		final String uid = user[0];
		JobTestSupport.loggedInAs(uid, user[1]);
		// With this flag on, the share goes on to WXEntryActivity instead of closing with the
		// install prompt.
		WXAPIFactory.setSharedForTest(true);

		final CommShareActivity screen = Robolectric.buildActivity(CommShareActivity.class,
				share("http://mob.app.example/share/vip?from=" + uid)).setup().get();
		// The answer is started asynchronously, so this polls for it. peek does not consume the
		// intent, so getNextStartedActivity below still returns it.
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return shadowOf(screen).peekNextStartedActivity() != null;
			}
		}));
		Intent answer = shadowOf(screen).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Building WXEntryActivity from the answer intent is what shows the toast and sends the
		// log request.
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();

		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The log is written by a background request, so this waits for the row rather than
		// reading it once.
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return BackendServer.state().find("platform_share_logs", "uid", uid) != null;
			}
		}));
		JSONObject log = BackendServer.state().find("platform_share_logs", "uid", uid);
		// The logged URL is the shared link with "&shareTo=weixin" appended; for uid 42 that gives
		// ".../vip?from=42&shareTo=weixin".
		assertEquals("http://mob.app.example/share/vip?from=" + uid + "&shareTo=weixin", log.getString("shareUrl"));
		assertEquals("weixin", log.getString("shareTo"));
		assertEquals("logs.ShareInfo", log.getString("cmd"));
	}

	/** 免费会员 (ShareVipActivity): the invite link carries the DES-encrypted uid, read back whole even with a '+' in it. */
	@Test
	public void theInviteLinkCarriesTheWholeUid() throws Exception {
		int uid = 100000;
		// Counts up from 100000 to the first uid whose encrypted form contains '+', because the
		// assertion below needs that character to survive link building and Uri parsing.
		while (!DESencryption.getEncString("" + uid).contains("+"))
			uid++;
		JobTestSupport.loggedInAs("" + uid, "key");
		ShareVipActivity vip = Robolectric.buildActivity(ShareVipActivity.class).setup().get();
		vip.findViewById(R.id.add_contacts_weixin).performClick();
		// Only the intent's share_link extra is read; the share screen itself is never built.
		String link = shadowOf(vip).getNextStartedActivity().getStringExtra("share_link");
		assertEquals(DESencryption.getEncString("" + uid), android.net.Uri.parse(link).getQueryParameter("uid"));
	}

	@Test
	public void withoutWeChatNothingIsShared() throws Exception {
		String[] user = JobTestSupport.freshUser("noshare");
		final String uid = user[0];
		JobTestSupport.loggedInAs(uid, user[1]);

		final CommShareActivity screen = Robolectric.buildActivity(CommShareActivity.class,
				share("http://mob.app.example/share/vip?from=" + uid)).setup().get();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return screen.isFinishing();
			}
		}));
		assertEquals("你还没有安装微信客户端，请安装微信后再分享。", ShadowToast.getTextOfLatestToast());
		// Checks the application rather than the screen, so no activity was started from anywhere.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertNull(BackendServer.state().find("platform_share_logs", "uid", uid));

		// a share without a known target closes at once
		assertTrue(Robolectric.buildActivity(CommShareActivity.class, new Intent()).setup().get().isFinishing());
	}

	@Test
	public void aQqOrSinaWeiboShareWithoutTheAppClosesTheScreen() throws Exception {
		String[] user = JobTestSupport.freshUser("qqshare");
		JobTestSupport.loggedInAs(user[0], user[1]);
		// ShadowToast is reset on each pass, so the toast assertion sees only this type's toast.
		for (int type : new int[] { 4, 3 }) {
			ShadowToast.reset();
			final CommShareActivity screen = Robolectric.buildActivity(CommShareActivity.class,
					share("http://mob.app.example/share/vip?from=" + user[0]).putExtra("share_type", type)).setup().get();
			assertTrue("the screen stays open", JobTestSupport.await(new JobTestSupport.Condition() {
				public boolean holds() {
					return screen.isFinishing();
				}
			}));
			assertEquals("数据出错", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aSinaWeiboPostShowsTheSdksAnswer() throws Exception {
		String[] user = JobTestSupport.freshUser("weiboshare");
		JobTestSupport.loggedInAs(user[0], user[1]);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePageActivity.class).putExtra("type", 1)
				.putExtra("comment", "我在这里等你").putExtra("token", "weibo-token")
				.putExtra("expires_in", String.valueOf(System.currentTimeMillis() + 3600000L));
		SharePageActivity page = Robolectric.buildActivity(SharePageActivity.class, intent).setup().get();
		page.findViewById(R.id.share_button).performClick();
		assertTrue("the post's answer is not shown", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				// getTextOfLatestToast would show only the newest toast, so every shown toast is
				// scanned; this finds the failure text even when a later toast followed it.
				for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
					// The toast's text is read by reflection from a field of its shadow.
					String text = ReflectionHelpers.getField(shadowOf(toast), "text");
					if (text != null && text.startsWith("新浪微博分享失败")) {
						return true;
					}
				}
				return false;
			}
		}));
	}
}
