/*
 * Tests for another user's profile screen, run under Robolectric against a stub backend. Each test
 * first seeds the shared BackendServer state and logs a user in through JobTestSupport. It then
 * builds UserInfoOtherActivity from an intent whose UserInfo carries only a uid. Because the
 * screens load their data asynchronously, every check polls with JobTestSupport.await until the
 * expected text or view appears. The two menu tests share openFollowedProfile to seed and open a
 * followed profile, and pickFromMenu with listIn to tap a row in the title bar's dialog menu.
 */
package os.xiehou360.im.mei.activity.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.nortenex.andengine.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.SettingBlackListActivity;
import os.xiehou360.im.mei.activity.talk.TalkByUidActivity;
import stubs.server.BackendServer;

/**
 * UserInfoOtherActivity asks for another user's profile when it opens (UserinfoOperation 1301,
 * mobileUser.info) and shows it, with his last log-in (隐身 while he hides); following from its bottom bar (RelationOperation 1406) reaches the server. Its
 * title-bar menu gives a remark (RemarkActivity, mobile.getContactsMark), shown as the profile's title, and a
 * blacklist entry (RelationOperation 1403), shown in the blacklist screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

	@Test
	public void anotherUsersProfileShowsAndCanBeFollowed() throws Exception {
		// freshUser returns a pair: element 0 is the uid, later matched against the follows
		// table's uid, and both elements go to loggedInAs.
		final String[] me = JobTestSupport.freshUser("visitor");
		JobTestSupport.loggedInAs(me[0], me[1]);
		JSONObject zhou = BackendServer.state().user("10002"); // logged in 90 s ago
		// The login time is written in the yyyy-MM-dd HH:mm:ss form, 90 000 ms before now, and the
		// screen is expected to render it as 1分钟前.
		zhou.getJSONObject("static").put("loginTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new java.util.Date(System.currentTimeMillis() - 90000)));
		// The two post rows are appended while holding the shared state's monitor, so the writes
		// cannot interleave with other code that locks the same object.
		synchronized (BackendServer.state()) { // he has posted twice, once with a picture
			BackendServer.state().table("dongtai").put(new JSONObject().put("uid", "10002").put("imgurls", "http://img.example/sea.jpg"))
					.put(new JSONObject().put("uid", "10002").put("imgurls", ""));
		}
		UserInfo other = new UserInfo();
		other.setUid("10002");
		// Only the uid is filled in, so the name, login time and posts the screen shows must come
		// from the server's answer.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoOtherActivity.class).putExtra("userInfo", other);
		final UserInfoOtherActivity screen = Robolectric.buildActivity(UserInfoOtherActivity.class, intent).setup().get();
		assertTrue("the profile's name is not shown", JobTestSupport.await(new JobTestSupport.Condition() {
			@Override
			public boolean holds() {
				return JobTestSupport.shows(screen, "周文");
			}
		}));
		// This is checked once, not awaited, because it runs after the name has appeared from the
		// same profile load.
		assertTrue("his last log-in is not shown", JobTestSupport.shows(screen, "1分钟前") && !JobTestSupport.shows(screen, "隐身"));
		// his posts list 恋恋说, whose tap opens 周文的恋恋说
		View talk = JobTestSupport.find(screen.getWindow().getDecorView(), "恋恋说");
		assertTrue("his 恋恋说 is not listed", talk != null && JobTestSupport.seen(talk));
		// Climbs from the label to the row that is a direct child of the ListView, since
		// performItemClick needs that row and its position.
		while (!(talk.getParent() instanceof ListView))
			talk = (View) talk.getParent();
		((ListView) talk.getParent()).performItemClick(talk, ((ListView) talk.getParent()).getPositionForView(talk), 0);
		// The posts screen is built from the intent the item tap started, so the test also checks
		// what the tap passed on.
		Activity talks = Robolectric.buildActivity(TalkByUidActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(talks, "周文的恋恋说")));
		zhou.getJSONObject("dynamic").put("hide", 1); // he turns stealth on: his profile shows 隐身 instead
		// A second instance is built from the same intent, so it fetches the profile again with
		// the hide flag now set.
		UserInfoOtherActivity hidden = Robolectric.buildActivity(UserInfoOtherActivity.class, intent).setup().get();
		boolean stealth = JobTestSupport.await(() -> JobTestSupport.shows(hidden, "周文") && JobTestSupport.shows(hidden, "隐身"));
		// The flag is reset before asserting, so the seeded user is never left hidden, even when
		// the check fails.
		zhou.getJSONObject("dynamic").put("hide", 0);
		assertTrue("his stealth is not shown", stealth && !JobTestSupport.shows(hidden, "1分钟前"));

		// The follow is tapped on the first screen, which is still the visitor's.
		screen.findViewById(R.id.bottom_tool_follow_ll).performClick();
		assertTrue("the follow did not reach the server", JobTestSupport.await(new JobTestSupport.Condition() {
			@Override
			public boolean holds() throws Exception {
				JSONArray follows = BackendServer.state().table("follows");
				for (int i = 0; i < follows.length(); i++) {
					if (me[0].equals(follows.getJSONObject(i).optString("uid"))
							&& "10002".equals(follows.getJSONObject(i).optString("tid"))) {
						// A matching server row alone is not enough: the follow bar must also be
						// GONE, which shows the app handled the response.
						return screen.findViewById(R.id.bottom_tool_follow_ll).getVisibility() == View.GONE; // its answer was heard
					}
				}
				return false;
			}
		}));
		// (the answer is awaited before the user changes: it writes to the first user's database, closed by the change)
		// a stranger's bottom bar shows 0亲密, his wife's (the seeded couple) their marriage's 亲密
		assertTrue(JobTestSupport.shows(screen, "0亲密"));
		// 10001 is a seeded user who gets a fresh login key; from here on the visitor's session is
		// replaced.
		JobTestSupport.loggedInAs("10001", BackendServer.state().newLoginKey("10001"));
		// The expected label is built from the couple's worlds_marriages row, found by hid 10002;
		// for example, a value of 520 gives 520亲密.
		final String close = BackendServer.state().find("worlds_marriages", "hid", "10002").getInt("value") + "亲密";
		UserInfoOtherActivity wife = Robolectric.buildActivity(UserInfoOtherActivity.class, intent).setup().get();
		assertTrue("the couple's 亲密 is not shown", JobTestSupport.await(() -> JobTestSupport.shows(wife, close)));
	}

	/** Opens the profile of a new user (with a voice intro of 12 s) whom a new logged-in user follows; {me, other} uids. */
	private static String[] openFollowedProfile(String name, final UserInfoOtherActivity[] screen) throws Exception {
		String[] me = JobTestSupport.freshUser("visitor");
		String[] other = JobTestSupport.freshUser(name);
		// The voice value is a URL, then a semicolon, then the length; a length of 12 is expected
		// to show as 12''.
		BackendServer.state().user(other[0]).getJSONObject("static").put("voice", "http://img.example/voice/" + other[0] + ".amr;12");
		// The follow is seeded on the server before login, so the profile opens as one the visitor
		// already follows.
		BackendServer.state().table("follows").put(new JSONObject().put("uid", me[0]).put("tid", other[0]));
		JobTestSupport.loggedInAs(me[0], me[1]);
		UserInfo info = new UserInfo();
		info.setUid(other[0]);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoOtherActivity.class).putExtra("userInfo", info);
		// The activity is handed back through the one-slot array, because the return value is
		// taken by the two uids.
		screen[0] = Robolectric.buildActivity(UserInfoOtherActivity.class, intent).setup().get();
		awaitShows(screen[0], name);
		return new String[] { me[0], other[0] };
	}

	private static void awaitShows(final Activity screen, final String text) throws Exception {
		assertTrue(text + " is not shown", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(screen, text);
			}
		}));
	}

	/** Opens the title bar's menu and taps its row with this text. */
	private static void pickFromMenu(UserInfoOtherActivity screen, String item) {
		assertTrue("the title's more button shows its picture", JobTestSupport.seen(screen.findViewById(R.id.title_right_imagebutton)));
		screen.findViewById(R.id.title_right_imagebutton).performClick();
		// The menu opens as a dialog, so its list is found by searching that dialog's own view
		// tree.
		ListView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		for (int i = 0; i < list.getCount(); i++) {
			// The adapter's items are compared directly with the text, so a row matches only when
			// its item equals that string.
			if (item.equals(list.getItemAtPosition(i))) {
				// A fresh row view is built from the adapter and passed in, because
				// performItemClick needs a view for the row.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		fail("the menu has no " + item);
	}

	/**
	 * Depth-first, pre-order search that returns the first ListView found, or null; a leaf that is
	 * not a ViewGroup ends the loop at once.
	 */
	private static ListView listIn(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = listIn(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void aRemarkFromTheMenuBecomesTheProfilesTitle() throws Exception {
		UserInfoOtherActivity[] screen = new UserInfoOtherActivity[1];
		openFollowedProfile("备注对象", screen);
		assertTrue("his voice intro shows its play button and seconds", JobTestSupport.seen(screen[0].findViewById(R.id.voice_play_pause_img))
				&& JobTestSupport.seen(JobTestSupport.find(screen[0].findViewById(R.id.uservoice_view), "12''")));
		pickFromMenu(screen[0], "备注");
		Intent next = shadowOf(screen[0]).getNextStartedActivity();
		assertEquals(RemarkActivity.class.getName(), next.getComponent().getClassName());
		final RemarkActivity remark = Robolectric.buildActivity(RemarkActivity.class, next).setup().get();
		((EditText) remark.findViewById(R.id.name_et)).setText("老同学");
		remark.findViewById(R.id.title_right_tv).performClick();
		// The remark counts as saved once RemarkActivity finishes itself after the save request.
		assertTrue("the remark was not saved", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return remark.isFinishing();
			}
		}));
		// The result is passed back by hand, because the two activities were built separately and
		// Robolectric does not deliver it between them.
		shadowOf(screen[0]).receiveResult(next, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
		awaitShows(screen[0], "老同学");
	}

	@Test
	public void aBlacklistEntryFromTheMenuShowsInTheBlacklist() throws Exception {
		UserInfoOtherActivity[] screen = new UserInfoOtherActivity[1];
		openFollowedProfile("拉黑对象", screen);
		pickFromMenu(screen[0], "加入黑名单");
		assertTrue("the blacklist entry was not made", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				// The exact success toast is the signal that the blacklist request was answered.
				return "成功拉黑，对方已无法向你发送信息。".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// A newly built blacklist screen has to load the new entry from the server and list it by
		// name.
		awaitShows(Robolectric.buildActivity(SettingBlackListActivity.class).setup().get(), "拉黑对象");
	}
}
