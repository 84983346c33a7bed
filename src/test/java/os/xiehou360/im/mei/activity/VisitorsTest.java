package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cn.nortenex.andengine.entity.UserinfoOperation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import stubs.server.BackendServer;

/**
 * Job 14: who visited me. A look at my profile (UserinfoOperation 1301, as the profile screens send it) shows in
 * VisitListActivity (mobileUser.infoSelf); a user without VIP sees only how many came; clearing empties the list.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {

	private static String[] vipUser(String name, int vipLevel) throws Exception {
		String[] u = JobTestSupport.freshUser(name);
		BackendServer.state().user(u[0]).put("dynamic", new JSONObject().put("vipLevel", vipLevel));
		return u;
	}

	private static void looksAt(String uid, String tid) throws Exception {
		JobTestSupport.Reply r = new JobTestSupport.Reply();
		new UserinfoOperation(RuntimeEnvironment.getApplication(), r, 1301).getUserinfo(uid, tid, null, 0, 0);
		assertNull(r.answer().error);
	}

	private static VisitListActivity open(String[] me) throws Exception {
		JobTestSupport.loggedInAs(me[0], me[1]);
		return Robolectric.buildActivity(VisitListActivity.class).setup().get();
	}

	@Test
	public void aLookAtMyProfileShowsInWhoVisitedMe() throws Exception {
		String[] me = vipUser("被访者甲", 1);
		String[] visitor = JobTestSupport.freshUser("来访者甲");
		looksAt(visitor[0], me[0]);
		final VisitListActivity a = open(me);
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(a, "来访者甲");
			}
		}));
		assertEquals("谁看过我(1)", a.title_tv.getText().toString());
	}

	@Test
	public void withoutVipOnlyTheCountShowsAndClearingEmptiesTheList() throws Exception {
		String[] plain = vipUser("被访者乙", 0);
		looksAt(JobTestSupport.freshUser("来访者乙")[0], plain[0]);
		final VisitListActivity a = open(plain);
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(a, "有1人来看过你");
			}
		}));
		assertFalse(JobTestSupport.shows(a, "来访者乙"));

		String[] vip = vipUser("被访者丙", 1);
		looksAt(JobTestSupport.freshUser("来访者丙")[0], vip[0]);
		JobTestSupport.Reply clear = new JobTestSupport.Reply();
		new UserinfoOperation(RuntimeEnvironment.getApplication(), clear, 1409).clearVisitList(vip[0], vip[1]);
		assertNull(clear.answer().error);
		final VisitListActivity b = open(vip);
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return "谁看过我(0)".equals(b.title_tv.getText().toString());
			}
		}));
		assertFalse(JobTestSupport.shows(b, "来访者丙"));

		final VisitListActivity c = open(new String[] { vip[0], "wrongkey" });
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		}));
		assertEquals("谁看过我", c.title_tv.getText().toString());
	}
}
