/*
 * Robolectric tests of the game screens, run against the tables in BackendServer.state(). Each
 * test seeds or reads rows there and logs a user in through JobTestSupport. It then builds
 * activities or services with Robolectric and polls with JobTestSupport.await until views, toasts,
 * notifications or activity results show the expected outcome. Robolectric does not launch started
 * activities, so a multi-screen flow builds each next screen from the intent the previous one
 * recorded. The download tests share downloadService, which also mounts external storage first.
 */
package os.xiehou360.im.mei.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.elderen.client.NotificationService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.CheckNewActivity;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AuthActivity;
import os.xiehou360.im.mei.activity.ChatActivity;
import os.xiehou360.im.mei.activity.MainActivity;
import os.xiehou360.im.mei.activity.recommend.GameInfo;
import os.xiehou360.im.mei.activity.recommend.GameRecommendActivity;
import os.xiehou360.im.mei.activity.recommend.RecommendDownloadService;
import stubs.server.BackendServer;

/**
 * game/GameInfoActivity shows the stand-in's game (name, players, ranking, guides, gifts) with
 * its download button; 分享至好友 sends the game with a note to a friend, whose 消息 and chat show the card and
 * the note. GameRecommendActivity lists the recommended apps. A partner game opening CheckNewActivity gets, through AuthActivity's 授权,
 * the user's token back with result 300001.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

	/**
	 * Fails with the message "shows <text>" when JobTestSupport.await gives up before the text
	 * appears in the activity.
	 */
	static void awaitShows(final Activity a, final String text) throws Exception {
		assertTrue("shows " + text, JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(a, text);
			}
		}));
	}

	/**
	 * JUnit runs this after every test in the class, whether it passed or failed.
	 */
	@After
	public void dropUsers() {
		JobTestSupport.dropPushUsers();
	}

	@Test
	public void theGamePageShowsTheGame() throws Exception {
		// Each array is used as [uid, key], the pair loggedInAs takes.
		String[] me = JobTestSupport.pushUser("分享甲"), friend = JobTestSupport.pushUser("好友乙");
		// Follow rows go both ways, so each user is in the other's follows table; the share list
		// below must then show 好友乙.
		BackendServer.state().table("follows").put(new JSONObject().put("uid", me[0]).put("tid", friend[0]))
				.put(new JSONObject().put("uid", friend[0]).put("tid", me[0]));
		JobTestSupport.loggedInAs(me[0], me[1]);
		GameInfoActivity game = Robolectric.buildActivity(GameInfoActivity.class,
				new Intent().putExtra("id", "1").putExtra("info", "游戏")).setup().get();
		// The page fills in asynchronously, so the test waits on one field first and checks the
		// rest once it is there.
		awaitShows(game, "1280人在玩");
		assertTrue(JobTestSupport.shows(game, "驯龙记"));
		assertTrue(JobTestSupport.shows(game, "骑上你的龙，和好友一起闯关"));
		assertTrue(JobTestSupport.shows(game, "小龙"));
		assertTrue(JobTestSupport.shows(game, "新手入门"));
		assertTrue(JobTestSupport.shows(game, "新手礼包"));
		// the ranking's and the guide's entries stand in their rows (the rows' frames held them)
		assertTrue(JobTestSupport.shows(game.findViewById(R.id.rl_broad), "小龙")
				&& JobTestSupport.shows(game.findViewById(R.id.rl_game_secret), "新手入门"));
		// and the ranked player's head fills its slot
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(game.findViewById(R.id.iv_game_broad_head))));
		// The test expects the page to offer the download button and hide the start button.
		assertEquals(View.VISIBLE, game.findViewById(R.id.btn_download_game).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.btn_start_game).getVisibility());

		// 分享至好友: the friend, a note, 发送
		game.findViewById(R.id.title_right_imagebutton).performClick();
		// The share button opens a popup window; the test takes the application's latest popup and
		// taps its friend entry.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ll_friend)
				.performClick();
		// GameShareActivity is built from the intent the game page recorded as started.
		GameShareActivity share = Robolectric.buildActivity(GameShareActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
		awaitShows(share, "好友乙");
		((ListView) share.findViewById(R.id.game_share_listview)).performItemClick(null, 1, 0);
		// Tapping list position 1 opens the send dialog, which ShadowDialog reports as the latest
		// one.
		Dialog send = ShadowDialog.getLatestDialog();
		((EditText) send.findViewById(R.id.etmsg_game_share)).setText("一起来玩吧");
		send.findViewById(R.id.btn_send).performClick();
		// The share's success is only visible through the "分享成功" toast.
		assertTrue(JobTestSupport.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
		// the friend's phone (the app again, logged in as him) opens its push connection and gets what the stand-in
		// pushed him: his 消息 lists 分享甲 with the note, and the chat shows the card (at the left) and the note
		JobTestSupport.loggedInAs(friend[0], friend[1]);
		// Built after loggedInAs switched to the friend, so this MainActivity runs as him.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JobTestSupport.find(main.getWindow().getDecorView(), "消息").performClick();
		// Runs the work the 消息 tap queued on the main looper before the push service starts and
		// the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Creating the service opens the push connection that receives what was pushed to the
		// friend; it is destroyed at the end of the test.
		ServiceController<NotificationService> push = Robolectric.buildService(NotificationService.class).create();
		ListView rows = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView()
				.findViewById(R.id.listview);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(rows, "分享甲") && JobTestSupport.shows(rows, "一起来玩吧")));
		// Drains intents MainActivity started earlier, so the lookup after the row click returns
		// the chat screen's intent.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		// The text view is nested inside the row; climbing to the list's direct child gives the
		// view whose position performItemClick needs.
		View row = JobTestSupport.find(rows, "分享甲");
		while (row.getParent() != rows)
			row = (View) row.getParent();
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView lines = (ListView) chat.findViewById(R.id.chatting_lv);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(lines, "一起来玩吧")));
		View card = JobTestSupport.find(lines, "我正在玩驯龙记，你也来和我一起玩吧");
		// Climbs from the card's text to the card container itself.
		while (card.getId() != R.id.msg_game_ll)
			card = (View) card.getParent();
		Rect at = new Rect();
		// A card whose left edge lies inside the list's first quarter is drawn on the left; for a
		// list 480 wide, left must be under 120.
		assertTrue(JobTestSupport.seen(card) && card.getGlobalVisibleRect(at) && at.left < lines.getWidth() / 4
				&& JobTestSupport.shows(card, "查看详情"));
		// Ends the push connection opened for the friend.
		push.destroy();
	}

	@Test
	public void recommendedAppsAreListed() throws Exception {
		String[] user = JobTestSupport.freshUser("games");
		JobTestSupport.loggedInAs(user[0], user[1]);
		GameRecommendActivity apps = Robolectric.buildActivity(GameRecommendActivity.class).setup().get();
		awaitShows(apps, "随身书城");
		assertTrue(JobTestSupport.shows(apps, "激活送20魔豆"));
		// Before any activation is logged, the row offers 下载.
		assertEquals("下载", ((TextView) apps.findViewById(R.id.btn_download_game)).getText().toString());
		// once the app's activation is reported its row offers the reward, and 领取 takes it
		BackendServer.state().table("platform_recommend_log").put(new JSONObject().put("uid", user[0]).put("appid", "app1")
				.put("cmd", "recommend.androidActivation"));
		// A fresh activity is built so the list is loaded again and reflects the logged
		// activation.
		GameRecommendActivity again = Robolectric.buildActivity(GameRecommendActivity.class).setup().get();
		awaitShows(again, "随身书城");
		TextView take = (TextView) again.findViewById(R.id.btn_download_game);
		assertEquals("领取", take.getText().toString());
		take.performClick();
		assertTrue(JobTestSupport.await(() -> "已领取".equals(((TextView) again.findViewById(R.id.btn_download_game)).getText().toString())));
		// The reward taken matches the row's 激活送20魔豆: the account's bean becomes 20.
		assertEquals(20, BackendServer.state().find("accounts", "uid", user[0]).getInt("bean"));
	}

	/** The app-download service of a user just logged in, the SD card there. */
	private static ServiceController<RecommendDownloadService> downloadService() throws Exception {
		String[] user = JobTestSupport.freshUser("games");
		JobTestSupport.loggedInAs(user[0], user[1]);
		// Storage is set to mounted before the service is created, so the service sees it that way
		// from the start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only create() runs here; each test then delivers its own start commands.
		return Robolectric.buildService(RecommendDownloadService.class).create();
	}

	@Test
	public void twoAppDownloadsAtOnceEachKeepTheirOwnNotification() throws Exception {
		ServiceController<RecommendDownloadService> service = downloadService();
		// Both downloads carry the same appid and differ only in URL, and both are sent as start
		// id 1.
		for (String name : new String[] { "reader", "other" }) {
			GameInfo app = new GameInfo();
			app.setAppid("app1");
			app.setDownloadUrl("http://mob.app.example/apps/" + name + ".apk");
			service.withIntent(new Intent().putExtra("gameinfo", app)).startCommand(0, 1);
		}
		// the first download's progress and finish go to its own notification until it is taken down
		ShadowNotificationManager shade = shadowOf((NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE));
		// The test reads the first download's notification under id -2063.
		Notification first = shade.getNotification(-2063);
		// The first download's notification must not be the one stored under -2064.
		assertTrue("the first download shows its notification", first != null && shade.getNotification(-2064) != first);
		// Bounds the wait at 10 seconds, so a download that never ends cannot hang the test.
		long end = System.currentTimeMillis() + 10000;
		// Steps the main looper one task at a time and checks after each step that id -2063 still
		// holds the very same Notification object. When the looper is idle, it sleeps 20 ms so
		// background work can post more tasks.
		while (shade.getNotification(-2063) != null && System.currentTimeMillis() < end) {
			assertSame("the first download's own notification", first, shade.getNotification(-2063));
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(20);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// A null here means the first download ended, not that the deadline ran out.
		assertNull("the first download finished", shade.getNotification(-2063));
		// The second download's notification must also go away.
		assertTrue("both downloads finish", JobTestSupport.await(() -> shade.getAllNotifications().isEmpty()));
	}

	@Test
	public void aFailedAppDownloadTakesDownItsNotificationAndStops() throws Exception {
		ServiceController<RecommendDownloadService> service = downloadService();
		GameInfo app = new GameInfo();
		app.setAppid("app1");
		app.setDownloadUrl("http://127.0.0.1:1/apps/reader.apk"); // nothing listens there: the download fails
		service.withIntent(new Intent().putExtra("gameinfo", app)).startCommand(0, 1);
		ShadowNotificationManager shade = shadowOf((NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE));
		// The failure shows only through the "下载失败" toast.
		assertTrue("the download fails", JobTestSupport.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast())));
		// Both must hold together: no notification is left and the service stopped itself.
		assertTrue("its notification is taken down and the service stops", JobTestSupport.await(
				() -> shade.getAllNotifications().isEmpty() && shadowOf(service.get()).isStoppedBySelf()));
	}

	@Test
	public void aPartnerGameGetsItsTokenThroughAuthActivity() throws Exception {
		String[] user = JobTestSupport.freshUser("玩家");
		// The server's pwd for this user and the PassWord saved in the "user" preferences below
		// are set to the same value.
		BackendServer.state().user(user[0]).put("pwd", "pw" + user[0]);
		JobTestSupport.loggedInAs(user[0], user[1]);
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("PassWord", "pw" + user[0])
				.commit();
		// Opens CheckNewActivity as a partner game would, with a package name and game id 1.
		ActivityController<CheckNewActivity> check = Robolectric.buildActivity(CheckNewActivity.class,
				new Intent().putExtra("packageName", "com.example.dragon").putExtra("gameId", 1)).setup();
		// During setup, CheckNewActivity starts AuthActivity at once, and the test checks that
		// screen is next.
		Intent auth = shadowOf(check.get()).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
		AuthActivity screen = Robolectric.buildActivity(AuthActivity.class, auth).setup().get();
		// The auth screen loads the game's details asynchronously, so the test waits for the
		// player count first.
		awaitShows(screen, "1280人在玩");
		assertTrue(JobTestSupport.shows(screen, "获得你的昵称和头像"));
		// the game's rating (4.5) shows as four stars beside 4.0分
		assertTrue(JobTestSupport.seen(screen.findViewById(R.id.star_img4)) && !screen.findViewById(R.id.star_img5).isShown()
				&& JobTestSupport.shows((View) screen.findViewById(R.id.star_img4).getParent(), "4.0分"));

		// Tapping 授权 makes CheckNewActivity finish with result code 300001. Its result intent
		// carries an "info" JSON string holding the user's uid and a non-empty token.
		screen.findViewById(R.id.auth_btn).performClick();
		assertTrue(JobTestSupport.await(() -> check.get().isFinishing()));
		assertEquals(300001, shadowOf(check.get()).getResultCode());
		JSONObject info = new JSONObject(shadowOf(check.get()).getResultIntent().getStringExtra("info"));
		assertEquals(user[0], info.getString("uid"));
		assertTrue(info.getString("token").length() > 0);
	}
}
