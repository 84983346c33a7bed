package com.cn.nortenex.andengine.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.BackendServer;

/** LoginRegistOperation against the backend stand-in: log-in (1001) and the account check (1017). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginRegistOperationTest {

	/** The HttpMsg callback: records the first answer. */
	static class Result implements HttpMsg {
		volatile boolean done;
		volatile Object object;
		volatile Object object1;
		volatile String error;
		volatile int code;
		volatile int type;

		@Override
		public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
			this.object = object;
			this.object1 = object1;
			this.type = type;
			done = true;
		}

		@Override
		public void handleErrorInfo(String err, int code, int type) {
			this.error = err;
			this.code = code;
			this.type = type;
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

	private static Result login(String number, String pwd) throws InterruptedException {
		Result result = new Result();
		new LoginRegistOperation(RuntimeEnvironment.getApplication(), result, 1001).loginComm(number, pwd, "86",
				-1, null);
		await(result);
		return result;
	}

	private static Result check(String uid, String loginKey) throws InterruptedException {
		Result result = new Result();
		new LoginRegistOperation(RuntimeEnvironment.getApplication(), result, 1017).checkAccount(uid, loginKey);
		await(result);
		return result;
	}

	@Test
	public void logInWithTheStoredPasswordOnly() throws Exception {
		Result ok = login("13800000001", "pass10001");
		assertNull(ok.error);
		assertEquals(1001, ok.type);
		UserInfo user = (UserInfo) ok.object;
		assertEquals("10001", user.getUid());
		assertEquals("林小雨", user.getName());
		assertEquals(5, user.getLevel());
		assertEquals("13800000001", user.getPhone());
		assertTrue(user.getLoginCode().length() > 0);

		Result wrong = login("13800000001", "pass10002");
		assertEquals(308, wrong.code);
		assertEquals(1001, wrong.type);
		assertEquals("账号和密码错误", wrong.error);
	}

	@Test
	public void accountCheckAcceptsOnlyAnOpenSessionOfTheUid() throws Exception {
		Result stored = check("10001", "k10001seed");
		assertNull(stored.error);
		assertEquals(1017, stored.type);
		assertEquals("13800000001", stored.object1);

		Result wrongKey = check("10001", "not-a-key");
		assertEquals(125, wrongKey.code);
		assertEquals("用户状态校验失败", wrongKey.error);

		Result otherUid = check("10002", "k10001seed");
		assertEquals(125, otherUid.code);

		String key = ((UserInfo) login("13800000002", "pass10002").object).getLoginCode();
		assertNull(check("10002", key).error);
	}
}
