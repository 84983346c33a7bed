/*
 * Drives the family screens under Robolectric against BackendServer's in-memory tables: each test
 * logs in a fresh user with a set bean balance, builds activities directly from captured intents,
 * clicks their views, and polls with JobTestSupport.await until the asynchronous answers arrive,
 * then checks both the screens and the server's tables. userWithBeans prepares the account, create
 * fills FamilyCreatBeginActivity (optionally running pickAvatar through the album chooser and the
 * crop screen), search drives FamilySearchActivity, and find locates the list inside a dialog.
 * Family names are built from the fresh uid so they differ from the seeded families.
 */
package os.xiehou360.im.mei.activity.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.FamilyInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.image.CropAndSendImg;
import stubs.server.BackendServer;

/**
 * Families through the family screens and the stand-in: a family created on FamilyCreatBeginActivity
 * with an avatar picked and uploaded through the crop screen leads to the finish screen and then heads FamilyMainActivity's hot list above the seeded families; the
 * rules of creating (name, price) and joining from FamilyInfoActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

	/** A fresh logged-in user with the given beans: {uid, loginKey}. */
	private static String[] userWithBeans(String name, int beans) throws Exception {
		String[] user = JobTestSupport.freshUser(name);
		// The account row holds no jewels and the given beans; create always asks a price of 3000,
		// so 5000 beans pass that check and 100 fail it.
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", user[0]).put("jewel", 0).put("bean", beans));
		JobTestSupport.loggedInAs(user[0], user[1]);
		return user;
	}

	/** Picks the avatar from the album on the create screen: the crop screen uploads it (CropAndSendImg). */
	private static void pickAvatar(FamilyCreatBeginActivity screen) throws Exception {
		// A blank 800×800 RGB image written with ImageIO on the JVM gives the crop screen a real
		// file to decode.
		File photo = File.createTempFile("family", ".png");
		ImageIO.write(new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB), "png", photo);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the crop screen saves on the card
		// The add icon must be on screen before its frame is tapped, otherwise the click would not
		// match what a user can reach.
		assertTrue(JobTestSupport.seen(screen.findViewById(R.id.regist_img_add)));
		screen.findViewById(R.id.add_image_fl).performClick();
		ListView choices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// A null view still fires the dialog list's item listener, here for position 0.
		choices.performItemClick(null, 0, 0);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// The album pick is answered as if a photo were chosen, with RESULT_OK and the temp file's
		// Uri; the screen reacts by starting the crop screen read next.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals(CropAndSendImg.class.getName(), crop.getComponent().getClassName());
		// Robolectric does not launch started activities, so the crop screen is built by hand from
		// the captured intent.
		final Activity cropping = Robolectric.buildActivity(CropAndSendImg.class, crop).setup().get();
		cropping.findViewById(R.id.cropimg_btn_send).performClick();
		// The crop screen finishing marks the end of its upload, so its result is ready to hand
		// back.
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return cropping.isFinishing();
			}
		}));
		// Passing the crop screen's own result code and data back lets the create screen set
		// imageUrl, which the creating test then checks.
		shadowOf(screen).receiveResult(crop, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());
	}

	/**
	 * Depth-first, parent before children: returns the first ListView found under v, or null when
	 * there is none; a non-ViewGroup leaf ends the loop at once.
	 */
	private static ListView find(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView list = find(((ViewGroup) v).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/** Fills the create screen (the avatar picked, or as if uploaded), taps 创建 and confirms when the dialog comes. */
	private static FamilyCreatBeginActivity create(String name, boolean pickAvatar) throws Exception {
		// The price travels as the string "3000" in the intent extra.
		FamilyCreatBeginActivity screen = Robolectric.buildActivity(FamilyCreatBeginActivity.class,
				new Intent().putExtra("price", "3000")).setup().get();
		if (pickAvatar) {
			pickAvatar(screen);
		} else {
			// Setting imageUrl directly skips the picker and upload when the avatar does not
			// matter to the test.
			screen.imageUrl = "http://img.example/family/new.jpg";
		}
		screen.familyNameEt.setText(name);
		screen.familyAboutEt.setText("周末一起出去玩");
		// Remembering the dialog shown before the tap keeps an older dialog from being taken as
		// the confirm dialog.
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.btn_creat).performClick();
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		// When no new dialog shows, as with a blank name that only raises a toast, nothing is
		// confirmed and the screen is returned as is.
		if (confirm != before && confirm != null && confirm.isShowing()) {
			confirm.findViewById(R.id.btn_dialog2).performClick();
		}
		return screen;
	}

	@Test
	public void aCreatedFamilyHeadsTheHotListAboveTheSeededOnes() throws Exception {
		final String[] user = userWithBeans("family-creator", 5000);
		final String name = "周末家族" + user[0];
		final FamilyCreatBeginActivity screen = create(name, true);
		final String avatar = screen.imageUrl;
		assertTrue(avatar, avatar.startsWith("http://img.example/"));
		// A one-slot array lets the anonymous condition store the intent it polls for.
		final Intent[] finished = new Intent[1];
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				// The assignment records the finish screen's intent when one is started; the wait
				// also ends when the screen finishes without starting one.
				return (finished[0] = shadowOf(screen).getNextStartedActivity()) != null || screen.isFinishing();
			}
		}));
		assertTrue(screen.isFinishing());
		// 5000 beans minus the 3000 price leaves 2000 in the account row.
		assertEquals(2000, BackendServer.state().find("accounts", "uid", user[0]).getInt("bean"));
		// the finish screen's invite leads to the invite screen, whose 微信朋友圈 row starts a Moments share
		Activity done = Robolectric.buildActivity(FamilyCreateFinishActivity.class, finished[0]).setup().get();
		assertTrue(JobTestSupport.seen(done.findViewById(R.id.btn_family_enter_invent)));
		done.findViewById(R.id.btn_family_enter_invent).performClick();
		Activity invite = Robolectric.buildActivity(FamilyInviteActivity.class, shadowOf(done).getNextStartedActivity()).setup().get();
		// find returns the label; its parent is the clickable row.
		View moments = (View) JobTestSupport.find(invite.getWindow().getDecorView(), "微信朋友圈").getParent();
		assertTrue(JobTestSupport.seen(moments));
		moments.performClick();
		assertEquals(2, shadowOf(invite).getNextStartedActivity().getIntExtra("share_type", 0));
		// its 广播邀请 offers two invite broadcasts (family.familyInvite); the one picked and confirmed goes out on the square
		final View broadcast = invite.findViewById(R.id.family_invite_broadcast);
		assertTrue(JobTestSupport.seen(broadcast));
		// The first tap may only show a loading dialog; whenever the latest dialog is not showing
		// the button is tapped again, and the wait ends once the showing dialog's list has 招募广播 at
		// position 1.
		assertTrue("广播邀请 offers its broadcasts", JobTestSupport.await(() -> { // tapped again while they load
			android.app.Dialog shown = ShadowDialog.getLatestDialog();
			if (!shown.isShowing())
				broadcast.performClick();
			ListView kinds = find(shown.getWindow().getDecorView());
			return shown.isShowing() && kinds != null && "招募广播".equals(kinds.getItemAtPosition(1));
		}));
		// Position 1 is the recruiting broadcast just checked; btn_dialog2 then confirms it.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		assertTrue("the invite is on the square", JobTestSupport.await(() -> {
			// The lookup holds the state object's monitor, so it does not interleave with other
			// code synchronized on that object.
			synchronized (BackendServer.state()) {
				JSONObject sent = BackendServer.state().find("broadcasts", "uid", user[0]);
				return sent != null && sent.optString("body").contains(name);
			}
		}));

		// its 邀请好友: the two friends picked each find the invite among their system messages
		java.util.ArrayList<UserInfo> picked = new java.util.ArrayList<UserInfo>();
		// Each picked friend is a fresh account, given to the picker as a UserInfo carrying only
		// its uid.
		for (String[] friend : new String[][] { JobTestSupport.freshUser("好友甲"), JobTestSupport.freshUser("好友乙") }) {
			picked.add(new UserInfo());
			picked.get(picked.size() - 1).setUid(friend[0]);
		}
		invite.findViewById(R.id.family_invite_lianai).performClick();
		// The picker's answer is fed back with result code 1307 and the picked list under
		// userInfos.
		shadowOf(invite).receiveResult(shadowOf(invite).getNextStartedActivity(), 1307, new Intent().putExtra("userInfos", picked));
		assertTrue("each friend has the invite", JobTestSupport.await(() -> {
			synchronized (BackendServer.state()) {
				// The offline push table is read as JSON text; a "to" entry for each uid plus the
				// invite text naming the family shows both friends were sent it.
				String kept = BackendServer.state().table("push_offline").toString();
				return kept.contains("\"to\":\"" + picked.get(0).getUid() + "\"") && kept.contains("\"to\":\"" + picked.get(1).getUid() + "\"")
						&& kept.contains("邀请你加入「" + name);
			}
		}));

		final FamilyMainActivity main = Robolectric.buildActivity(FamilyMainActivity.class).setup().get();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				// Fragment 0 is the hot tab; the hot list must hold only the new family while the
				// fresh list holds at least the three seeded ones.
				FamilyHotFragment hot = (FamilyHotFragment) main.getSupportFragmentManager().getFragments().get(0);
				return hot.hotAdapter.getCount() == 1 && hot.freshAdapter.getCount() >= 3;
			}
		}));
		FamilyHotFragment hot = (FamilyHotFragment) main.getSupportFragmentManager().getFragments().get(0);
		assertEquals(name, ((FamilyInfo) hot.hotAdapter.getItem(0)).getName());
		assertEquals(avatar, ((FamilyInfo) hot.hotAdapter.getItem(0)).getWallpaperUrl());
		assertEquals("星语家族", ((FamilyInfo) hot.freshAdapter.getItem(0)).getName());
		assertEquals(name, ((TextView) hot.hotAdapter.getView(0, null, hot.listView)
				.findViewById(R.id.family_item_name_tv)).getText().toString());
		// 搜索家族's 最新家族 and 活跃家族 are finger-sized buttons; 家族动态's loading spinner stops once its list is read
		JobTestSupport.find(main.getWindow().getDecorView(), "搜索家族").performClick();
		// Idling the main looper runs the work the tab switch posted before its buttons are
		// measured.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int id : new int[] { R.id.tv_family_new, R.id.tv_family_hight })
			assertTrue(JobTestSupport.seen(main.findViewById(id)) && main.findViewById(id).getHeight() >= 48 * main.getResources().getDisplayMetrics().density);
		JobTestSupport.find(main.getWindow().getDecorView(), "家族动态").performClick();
		// Opening the third tab makes three fragments; the one at index 2 is the message list,
		// whose pull-to-refresh spinner must be hidden.
		assertTrue("家族动态 stops loading", JobTestSupport.await(() -> main.getSupportFragmentManager().getFragments().size() == 3
				&& main.getSupportFragmentManager().getFragments().get(2).isVisible()
				&& !((FamilyMessageFragment) main.getSupportFragmentManager().getFragments().get(2)).listView
						.findViewById(R.id.pull_to_refresh_progress).isShown()));
	}

	@Test
	public void creatingNeedsANameAndThePrice() throws Exception {
		final String[] poor = userWithBeans("family-poor", 100);
		// A name of only spaces is refused before any dialog, with the name toast.
		create("  ", false);
		assertEquals("请设置家族名称", ShadowToast.getTextOfLatestToast());

		// With 100 beans the confirmed request fails the 3000 price: the toast appears, the screen
		// stays open and no family row is stored.
		final FamilyCreatBeginActivity screen = create("穷家族" + poor[0], false);
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return "金币不足，不能创建家族".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertFalse(screen.isFinishing());
		assertNull(BackendServer.state().find("families", "name", "穷家族" + poor[0]));

		// the check screen before creating shows the failed price check and disables creating
		FamilyCreateActivity check = Robolectric.buildActivity(FamilyCreateActivity.class).setup().get();
		final Button createButton = (Button) check.findViewById(R.id.btn_family_create);
		// The check screen disables its button only after its price check answers, so the test
		// waits for it.
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return !createButton.isEnabled();
			}
		}));
		assertTrue(JobTestSupport.seen(check.findViewById(R.id.tv_change)) && JobTestSupport.shows(check, "金币达到3000"));
		assertEquals("去充值", ((TextView) check.findViewById(R.id.tv_change)).getText().toString());
		assertEquals("条件未满足，不能创建", createButton.getText().toString());
	}

	/** Types the family code on FamilySearchActivity and taps search. */
	private static FamilySearchActivity search(String code) {
		// The typed code and the search tap go to a freshly built screen; the result comes
		// asynchronously.
		FamilySearchActivity screen = Robolectric.buildActivity(FamilySearchActivity.class).setup().get();
		((TextView) screen.findViewById(R.id.contacts_et_search)).setText(code);
		screen.findViewById(R.id.contacts_search).performClick();
		return screen;
	}

	@Test
	public void aFamilyFoundByItsCodeIsJoinedAndListsTheNewMember() throws Exception {
		// Joining needs no beans, so the user holds none.
		userWithBeans("family-joiner", 0);
		// Code 100003 finds the seeded family 夜猫子俱乐部, opened on FamilyInfoActivity.
		final FamilySearchActivity searchScreen = search("100003");
		final Intent[] started = new Intent[1];
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				started[0] = shadowOf(searchScreen).getNextStartedActivity();
				return started[0] != null;
			}
		}));
		assertEquals(FamilyInfoActivity.class.getName(), started[0].getComponent().getClassName());
		final Activity info = Robolectric.buildActivity(FamilyInfoActivity.class, started[0]).setup().get();
		final View join = info.findViewById(R.id.bottom_tool_add_ll);
		assertTrue(JobTestSupport.shows(info, "夜猫子俱乐部"));
		assertEquals(View.VISIBLE, join.getVisibility());
		// After joining, the join bar is GONE and the chat bar VISIBLE, which the wait below
		// checks.
		join.performClick();
		final View chat = info.findViewById(R.id.bottom_tool_chat_ll);
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return chat.getVisibility() == View.VISIBLE && join.getVisibility() == View.GONE;
			}
		}));
		assertTrue("a member's 更多 shows its picture", JobTestSupport.seen(info.findViewById(R.id.title_right_imagebutton)));
		// After a second of main-looper time the title fade is done, and each view from 更多 up to
		// the root must keep an alpha above zero.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the title bar fades out over the wallpaper
		for (View v = info.findViewById(R.id.title_right_imagebutton); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
			assertTrue("更多 and 返回 stay on the wallpaper", v.getAlpha() > 0);
		assertTrue("the title names the family", JobTestSupport.seen(JobTestSupport.find(info.getWindow().getDecorView(), "夜猫子俱乐部")));

		// The member list gets the same extras as the info screen; two members means the seeded
		// one plus the joiner at index 1.
		final FamilyMemberListActivity members = Robolectric.buildActivity(FamilyMemberListActivity.class,
				new Intent().putExtras(started[0])).setup().get();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return members.adapter.getCount() == 2;
			}
		}));
		assertEquals("family-joiner", ((UserInfo) members.adapter.getItem(1)).getNickname());
		// the family's 家族管理 screen: its 管理成员 opens the same member list
		Activity manager = Robolectric.buildActivity(FamilyManagerActivity.class, new Intent().putExtras(started[0])).setup().get();
		assertTrue(JobTestSupport.seen(manager.findViewById(R.id.fl_manager_member)));
		manager.findViewById(R.id.fl_manager_member).performClick();
		final FamilyMemberListActivity managed = Robolectric.buildActivity(FamilyMemberListActivity.class,
				shadowOf(manager).getNextStartedActivity()).setup().get();
		assertTrue(JobTestSupport.await(() -> managed.adapter.getCount() == 2));

		// A code matching no family ends in the not-found toast.
		search("999");
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return "没有找到相关家族".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	@Test
	public void aRecommendedFamilyAndAnotherOneOpenTheirPagesFromTheSearchTab() throws Exception {
		String[] user = userWithBeans("family-browser", 0);
		// The seeded family is led by the user and lists only that user as member.
		BackendServer.state().table("families").put(new JSONObject().put("familyCode", 300001).put("name", "小小家族").put("exp", "10")
				.put("leaderUid", user[0]).put("memberUids", new org.json.JSONArray().put(user[0])));
		final FamilyMainActivity main = Robolectric.buildActivity(FamilyMainActivity.class).setup().get();
		JobTestSupport.find(main.getWindow().getDecorView(), "搜索家族").performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After the 搜索家族 tap, fragment 1 is the search tab; it needs three recommended families
		// and at least one other.
		final FamilySearchFragement tab = (FamilySearchFragement) main.getSupportFragmentManager().getFragments().get(1);
		assertTrue(JobTestSupport.await(() -> tab.familyAdapter.getCount() == 3 && tab.otherAdapter.getCount() > 0));
		((android.widget.AdapterView<?>) tab.getView().findViewById(R.id.mylistview)).performItemClick(null, 0, 0);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(FamilyInfoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("星语家族", ((FamilyInfo) opened.getSerializableExtra("familyInfo")).getName());
		// the other families' list has the search header above its first row
		tab.listView.performItemClick(null, tab.listView.getHeaderViewsCount(), 0);
		opened = shadowOf(main).getNextStartedActivity();
		assertEquals(((FamilyInfo) tab.otherAdapter.getItem(0)).getName(), ((FamilyInfo) opened.getSerializableExtra("familyInfo")).getName());
	}
}
