package os.xiehou360.im.mei.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.model.CheckinInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import os.xiehou360.im.mei.JobTestSupport.Reply;
import stubs.server.BackendServer;

/**
 * Job 37 (daily sign-in), through MainPageOperation as XiehouFragment sends it: the open award is
 * flagged (1204), claiming it (1205) adds the day's beans, a second claim the same day is refused (701)
 * and the award is no longer flagged. No screen of the app sends 1205, so the request class is used.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private static Reply send(int type, String uid, String key) throws Exception {
		Reply r = new Reply();
		new MainPageOperation(RuntimeEnvironment.getApplication(), r, type).LoginAwardOperation(uid, key);
		return r.answer();
	}

	@Test
	public void todaysAwardIsClaimedOnce() throws Exception {
		BackendServer.start();
		String uid = BackendServer.state().addUser(new JSONObject().put("static", new JSONObject().put("name", "sign")))
				.getString("uid");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", uid).put("jewel", 0).put("bean", 5));
		String key = BackendServer.state().newLoginKey(uid);

		assertTrue(((CheckinInfo) send(1204, uid, key).object1).isFlag());

		Reply first = send(1205, uid, key);
		assertEquals(0, first.code);
		assertEquals("10星豆", first.object);
		assertEquals("20星豆", first.object1);
		assertEquals(15, BackendServer.state().find("accounts", "uid", uid).getInt("bean"));

		assertEquals(701, send(1205, uid, key).code);
		assertEquals(15, BackendServer.state().find("accounts", "uid", uid).getInt("bean"));
		CheckinInfo after = (CheckinInfo) send(1204, uid, key).object1;
		assertFalse(after.isFlag());
		assertEquals(1, after.getDays());
	}
}
