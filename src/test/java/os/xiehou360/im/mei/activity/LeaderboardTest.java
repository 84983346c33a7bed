package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * Job 30: RankListMainActivityNew opened on the charm board (id 1, as RankActivity opens it) lists a user
 * whose glamour is high; its 恩爱 tab lists the couples in their two-head cells.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

	private static void awaitShows(final Activity a, final String text) throws Exception {
		assertTrue("shows " + text, JobTestSupport.await(() -> JobTestSupport.shows(a, text)));
	}

	@Test
	public void theCharmBoardFollowsGlamourAndTheCouplesTabListsCouples() throws Exception {
		String[] user = JobTestSupport.freshUser("万人迷");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", user[0]).put("jewel", 0)
				.put("bean", 0).put("glamour", 99999));
		JobTestSupport.loggedInAs(user[0], user[1]);

		Activity board = Robolectric.buildActivity(RankListMainActivityNew.class, new Intent().putExtra("id", 1))
				.setup().get();
		awaitShows(board, "99999");

		board.findViewById(R.id.radiobutton_enai).performClick();
		awaitShows(board, "1314");
	}
}
