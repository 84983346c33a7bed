package os.xiehou360.im.mei.activity.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cn.nortenex.andengine.entity.UserinfoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.BackendServer;

/**
 * Identity verification through UserinfoOperation against the stand-in: the card sent by mobileUser.photo type 7
 * (6038) comes back from type 8 (6039); an incomplete form or a missing session is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdentityVerificationTest {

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

	private static Result await(Result result) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!result.done && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("no answer", result.done);
		return result;
	}

	private static Result auth(String uid, String key, String url, String idCard) throws Exception {
		Result r = new Result();
		new UserinfoOperation(RuntimeEnvironment.getApplication(), r, 6038).indentityAuth(key, uid, url, idCard, "王某");
		return await(r);
	}

	private static Result info(String uid, String key) throws Exception {
		Result r = new Result();
		new UserinfoOperation(RuntimeEnvironment.getApplication(), r, 6039).indentityInfo(key, uid);
		return await(r);
	}

	private static String freshUser(String name) throws Exception {
		return BackendServer.state().addUser(new JSONObject().put("static", new JSONObject().put("name", name)))
				.optString("uid");
	}

	@Test
	public void theCardSentComesBackInTheIdentityInfo() throws Exception {
		String uid = freshUser("认证甲");
		String key = BackendServer.state().newLoginKey(uid);
		assertEquals("", info(uid, key).object);
		assertNull(auth(uid, key, "http://img.example/card/" + uid + ".jpg", "110101199001011234").error);
		assertEquals("http://img.example/card/" + uid + ".jpg", new JSONObject((String) info(uid, key).object).getString("url"));
	}

	@Test
	public void anIncompleteFormOrNoSessionIsRefused() throws Exception {
		String uid = freshUser("认证乙");
		String key = BackendServer.state().newLoginKey(uid);
		Result noCard = auth(uid, key, "http://img.example/card/x.jpg", "");
		assertEquals("请填写完整的认证信息", noCard.error);
		Result noSession = auth(uid, "not-a-key", "http://img.example/card/x.jpg", "110101199001011234");
		assertEquals(401, noSession.code);
		assertEquals("", info(uid, key).object);
	}
}
