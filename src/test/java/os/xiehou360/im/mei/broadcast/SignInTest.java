package os.xiehou360.im.mei.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.CheckinInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;

/**
 * Job 37 (daily sign-in), through MainPageOperation as XiehouFragment sends it: the open award is
 * flagged (1204), claiming it (1205) adds the day's beans, a second claim the same day is refused (701)
 * and the award is no longer flagged. No screen of the app sends 1205, so the request class is used.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	static class Result implements HttpMsg {
		volatile boolean done;
		volatile Object object;
		volatile Object other;
		volatile int code;

		public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
			this.object = object;
			this.other = object1;
			done = true;
		}

		public void handleErrorInfo(String err, int code, int type) {
			this.code = code;
			done = true;
		}
	}

	private static Result send(int type, String uid, String key) throws Exception {
		Result r = new Result();
		new MainPageOperation(RuntimeEnvironment.getApplication(), r, type).LoginAwardOperation(uid, key);
		long end = System.currentTimeMillis() + 10000;
		while (!r.done && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("no answer", r.done);
		return r;
	}

	@Test
	public void todaysAwardIsClaimedOnce() throws Exception {
		BackendServer.start();
		String uid = BackendServer.state().addUser(new JSONObject().put("static", new JSONObject().put("name", "sign")))
				.getString("uid");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", uid).put("jewel", 0).put("bean", 5));
		String key = BackendServer.state().newLoginKey(uid);

		assertTrue(((CheckinInfo) send(1204, uid, key).other).isFlag());

		Result first = send(1205, uid, key);
		assertEquals(0, first.code);
		assertEquals("10星豆", first.object);
		assertEquals("20星豆", first.other);
		assertEquals(15, BackendServer.state().find("accounts", "uid", uid).getInt("bean"));

		assertEquals(701, send(1205, uid, key).code);
		assertEquals(15, BackendServer.state().find("accounts", "uid", uid).getInt("bean"));
		CheckinInfo after = (CheckinInfo) send(1204, uid, key).other;
		assertFalse(after.isFlag());
		assertEquals(1, after.getDays());
	}
}
