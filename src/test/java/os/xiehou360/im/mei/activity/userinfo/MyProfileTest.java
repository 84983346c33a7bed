package os.xiehou360.im.mei.activity.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cn.nortenex.andengine.entity.UserinfoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.BackendServer;

/**
 * My profile through UserinfoOperation against the stand-in: an edit saved by mobileUser.update (1302) shows
 * when mobileUser.info (1301) reads the profile again; an edit without an open session is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyProfileTest {

	static class Result implements HttpMsg {
		volatile boolean done;
		volatile Object object;
		volatile String error;
		volatile int code;

		@Override
		public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
			this.object = object;
			done = true;
		}

		@Override
		public void handleErrorInfo(String err, int code, int type) {
			this.error = err;
			this.code = code;
			done = true;
		}
	}

	@Before
	public void startServer() throws Exception {
		BackendServer.start();
	}

	private static void await(Result result) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!result.done && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("no answer", result.done);
	}

	private static Result update(String uid, String key, HashMap<String, Object> map) throws Exception {
		Result r = new Result();
		new UserinfoOperation(RuntimeEnvironment.getApplication(), r, 1302).updateUserinof(uid, key, map);
		await(r);
		return r;
	}

	private static UserInfo info(String uid) throws Exception {
		Result r = new Result();
		new UserinfoOperation(RuntimeEnvironment.getApplication(), r, 1301).getUserinfo(uid, uid, null, 0, 1);
		await(r);
		assertNull(r.error);
		return (UserInfo) r.object;
	}

	private static String freshUser(String name) throws Exception {
		return BackendServer.state().addUser(new JSONObject().put("static",
				new JSONObject().put("name", name).put("about", "旧的签名").put("city", "北京"))).optString("uid");
	}

	@Test
	public void anEditSavedShowsWhenTheProfileIsReadAgain() throws Exception {
		String uid = freshUser("资料甲");
		String key = BackendServer.state().newLoginKey(uid);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("about", "新的签名");
		map.put("city", "成都");
		Result saved = update(uid, key, map);
		assertNull(saved.error);

		UserInfo me = info(uid);
		assertEquals("资料甲", me.getName());
		assertEquals("新的签名", me.getAbout());
		assertEquals("成都", me.getCity());
	}

	@Test
	public void anEditWithoutASessionIsRefusedAndChangesNothing() throws Exception {
		String uid = freshUser("资料乙");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("about", "不该保存");
		Result refused = update(uid, "not-a-key", map);
		assertEquals(401, refused.code);
		assertTrue(refused.error.length() > 0);
		assertEquals("旧的签名", info(uid).getAbout());
	}
}
