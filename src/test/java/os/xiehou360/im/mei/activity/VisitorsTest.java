package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserInfo;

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
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import stubs.server.BackendServer;

/**
 * Job 14: who visited me. A visitor opens my profile (UserInfoOtherActivity); VisitListActivity (mobileUser.infoSelf)
 * then lists the visitor with the count in its title, and its 清空 (mobileUser.update) clears and closes the
 * screen. A refusal 780 (no VIP) shows the banner with the count of visitors instead of a list.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {

	/** A fresh user with that VIP level who was visited by a fresh user of that name, logged in: {uid, loginKey}. */
	private static String[] visited(String name, int vipLevel, String visitor) throws Exception {
		String[] me = JobTestSupport.freshUser(name);
		BackendServer.state().user(me[0]).put("dynamic", new JSONObject().put("vipLevel", vipLevel));
		String[] other = JobTestSupport.freshUser(visitor);
		JobTestSupport.loggedInAs(other[0], other[1]);
		UserInfo info = new UserInfo();
		info.setUid(me[0]);
		final UserInfoOtherActivity profile = Robolectric.buildActivity(UserInfoOtherActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserInfoOtherActivity.class).putExtra("userInfo", info))
				.setup().get();
		assertTrue(await(() -> shows(profile, name)));
		JobTestSupport.loggedInAs(me[0], me[1]);
		return me;
	}

	@Test
	public void aVisitorOfMyProfileShowsInWhoVisitedMeAndClearingClosesTheList() throws Exception {
		visited("被访者甲", 1, "来访者甲");
		final VisitListActivity a = Robolectric.buildActivity(VisitListActivity.class).setup().get();
		assertTrue(await(() -> shows(a, "来访者甲")));
		assertEquals("谁看过我(1)", a.title_tv.getText().toString());

		a.findViewById(R.id.title_right_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		assertTrue(await(() -> a.isFinishing()));
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutVipTheBannerShowsHowManyCame() throws Exception {
		visited("被访者乙", 0, "来访者乙");
		final VisitListActivity a = Robolectric.buildActivity(VisitListActivity.class).setup().get();
		final TextView count = (TextView) a.findViewById(R.id.count_tv);
		assertTrue(await(() -> count.getText().toString().contains("有1人来看过你")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.toast_ll).getVisibility());
	}
}
