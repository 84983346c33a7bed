package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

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
import stubs.server.BackendServer;

/**
 * Job 27: HydrangeaActivity lists the balls of gift.ballGift; throwing one (mobileBall.send) takes its price
 * from the diamonds and shows the user it reached, and HydrangeaMineActivity (mobileBall.list) lists the throw.
 */
@RunWith(RobolectricTestRunner.class)
public class HydrangeaTest {

	/** A fresh logged-in user with that many diamonds. */
	private static String loggedIn(String name, int jewel) throws Exception {
		String[] u = JobTestSupport.freshUser(name);
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", u[0]).put("jewel", jewel).put("bean", 0));
		JobTestSupport.loggedInAs(u[0], u[1]);
		return u[0];
	}

	/** Opens the ball screen, waits for its list and throws the first ball (红绣球, 20 diamonds). */
	private static HydrangeaActivity throwFirstBall() throws Exception {
		final HydrangeaActivity screen = Robolectric.buildActivity(HydrangeaActivity.class).setup().get();
		final GridView grid = (GridView) screen.findViewById(R.id.gd_hydrangea);
		assertTrue(await(() -> grid.getAdapter().getCount() == 2));
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(shows(dialog.getWindow().getDecorView(), "红绣球"));
		dialog.findViewById(R.id.btn_dialog2).performClick();
		return screen;
	}

	private static String diamonds(Activity screen) {
		return ((TextView) screen.findViewById(R.id.diamond_tv_hydrangea)).getText().toString();
	}

	@Test
	public void aThrownBallCostsItsPriceAndShowsInMyBalls() throws Exception {
		String uid = loggedIn("抛绣球甲", 100);
		final HydrangeaActivity screen = throwFirstBall();
		assertTrue(await(() -> screen.findViewById(R.id.rl_userinfo).getVisibility() == View.VISIBLE));
		assertEquals("80", diamonds(screen));
		assertEquals(80, BackendServer.state().find("accounts", "uid", uid).getInt("jewel"));
		JSONArray throwsMade = BackendServer.state().table("worlds_ball_throws");
		JSONObject thrown = throwsMade.getJSONObject(throwsMade.length() - 1);
		assertEquals(uid, thrown.getString("uid"));
		String receiver = BackendServer.state().user(thrown.getString("tid")).getJSONObject("static").getString("name");
		assertTrue(shows(screen, receiver.length() > 7 ? receiver.substring(0, 7) : receiver));

		screen.findViewById(R.id.title_right_tv).performClick();
		Intent mine = shadowOf(screen).getNextStartedActivity();
		assertEquals(HydrangeaMineActivity.class.getName(), mine.getComponent().getClassName());
		final Activity list = Robolectric.buildActivity(HydrangeaMineActivity.class, mine).setup().get();
		assertTrue(await(() -> shows(list, "红绣球")));
		assertTrue(shows(list, receiver.length() > 7 ? receiver.substring(0, 7) : receiver));
	}

	@Test
	public void tooFewDiamondsAreRefusedAndServerErrorsShown() throws Exception {
		String uid = loggedIn("抛绣球乙", 15);
		HydrangeaActivity screen = throwFirstBall();
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != null
				&& shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "你的钻石余额不足，是否充值？")));
		assertEquals(15, BackendServer.state().find("accounts", "uid", uid).getInt("jewel"));
		assertEquals("15", diamonds(screen));

		// A session the server no longer knows: its error text is shown and nothing is taken.
		String other = loggedIn("抛绣球丙", 100);
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
				.putString("loginCode", "not-a-key").commit();
		throwFirstBall();
		assertTrue(await(() -> "非法用户请求".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(100, BackendServer.state().find("accounts", "uid", other).getInt("jewel"));
	}
}
