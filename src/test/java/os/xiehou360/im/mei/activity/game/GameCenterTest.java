package os.xiehou360.im.mei.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.recommend.GameRecommendActivity;

/**
 * Job 40: game/GameInfoActivity shows the stand-in's game (name, players, ranking, guides, gifts) with
 * its download button; an unknown game is refused with the server's message. GameRecommendActivity
 * lists the recommended apps.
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
		assertEquals(View.VISIBLE, game.findViewById(R.id.btn_download_game).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.btn_start_game).getVisibility());
	}

	@Test
	public void anUnknownGameIsRefusedAndRecommendedAppsAreListed() throws Exception {
		String[] user = JobTestSupport.freshUser("games");
		JobTestSupport.loggedInAs(user[0], user[1]);
		Robolectric.buildActivity(GameInfoActivity.class, new Intent().putExtra("id", "99")).setup();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return "游戏不存在".equals(ShadowToast.getTextOfLatestToast());
			}
		}));

		GameRecommendActivity apps = Robolectric.buildActivity(GameRecommendActivity.class).setup().get();
		awaitShows(apps, "随身书城");
		assertTrue(JobTestSupport.shows(apps, "激活送20魔豆"));
	}
}
