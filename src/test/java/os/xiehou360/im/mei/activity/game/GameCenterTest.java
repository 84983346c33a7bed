package os.xiehou360.im.mei.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.CheckNewActivity;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AuthActivity;
import os.xiehou360.im.mei.activity.recommend.GameRecommendActivity;
import stubs.server.BackendServer;

/**
 * Job 40: game/GameInfoActivity shows the stand-in's game (name, players, ranking, guides, gifts) with
 * its download button. GameRecommendActivity lists the recommended apps. A partner game opening CheckNewActivity gets, through AuthActivity's 授权,
 * the user's token back with result 300001.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

	static void awaitShows(final Activity a, final String text) throws Exception {
		assertTrue("shows " + text, JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(a, text);
			}
		}));
	}

	@Test
	public void theGamePageShowsTheGame() throws Exception {
		JobTestSupport.loggedInAs("10001", "k10001seed");
		GameInfoActivity game = Robolectric.buildActivity(GameInfoActivity.class,
				new Intent().putExtra("id", "1").putExtra("info", "游戏")).setup().get();
		awaitShows(game, "1280人在玩");
		assertTrue(JobTestSupport.shows(game, "驯龙记"));
		assertTrue(JobTestSupport.shows(game, "骑上你的龙，和好友一起闯关"));
		assertTrue(JobTestSupport.shows(game, "小龙"));
		assertTrue(JobTestSupport.shows(game, "新手入门"));
		assertTrue(JobTestSupport.shows(game, "新手礼包"));
		// the ranking's and the guide's entries stand in their rows (the rows' frames held them)
		assertTrue(JobTestSupport.shows(game.findViewById(R.id.rl_broad), "小龙")
				&& JobTestSupport.shows(game.findViewById(R.id.rl_game_secret), "新手入门"));
		assertEquals(View.VISIBLE, game.findViewById(R.id.btn_download_game).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.btn_start_game).getVisibility());
	}

	@Test
	public void recommendedAppsAreListed() throws Exception {
		String[] user = JobTestSupport.freshUser("games");
		JobTestSupport.loggedInAs(user[0], user[1]);
		GameRecommendActivity apps = Robolectric.buildActivity(GameRecommendActivity.class).setup().get();
		awaitShows(apps, "随身书城");
		assertTrue(JobTestSupport.shows(apps, "激活送20魔豆"));
	}

	@Test
	public void aPartnerGameGetsItsTokenThroughAuthActivity() throws Exception {
		String[] user = JobTestSupport.freshUser("玩家");
		BackendServer.state().user(user[0]).put("pwd", "pw" + user[0]);
		JobTestSupport.loggedInAs(user[0], user[1]);
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("PassWord", "pw" + user[0])
				.commit();
		ActivityController<CheckNewActivity> check = Robolectric.buildActivity(CheckNewActivity.class,
				new Intent().putExtra("packageName", "com.example.dragon").putExtra("gameId", 1)).setup();
		Intent auth = shadowOf(check.get()).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
		AuthActivity screen = Robolectric.buildActivity(AuthActivity.class, auth).setup().get();
		awaitShows(screen, "1280人在玩");
		assertTrue(JobTestSupport.shows(screen, "获得你的昵称和头像"));
		// the game's rating (4.5) shows as four stars beside 4.0分
		assertTrue(JobTestSupport.seen(screen.findViewById(R.id.star_img4)) && !screen.findViewById(R.id.star_img5).isShown()
				&& JobTestSupport.shows((View) screen.findViewById(R.id.star_img4).getParent(), "4.0分"));

		screen.findViewById(R.id.auth_btn).performClick();
		assertTrue(JobTestSupport.await(() -> check.get().isFinishing()));
		assertEquals(300001, shadowOf(check.get()).getResultCode());
		JSONObject info = new JSONObject(shadowOf(check.get()).getResultIntent().getStringExtra("info"));
		assertEquals(user[0], info.getString("uid"));
		assertTrue(info.getString("token").length() > 0);
	}
}
