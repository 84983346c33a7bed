package com.cn.nortenex.andengine.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cn.nortenex.andengine.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import os.xiehou360.im.mei.JobTestSupport.Reply;
import stubs.server.BackendServer;

/** LoginRegistOperation against the backend stand-in: log-in (1001) and the account check (1017). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginRegistOperationTest {

	@Before
	public void startServer() throws Exception {
		BackendServer.start();
	}

	private static Reply login(String number, String pwd) throws Exception {
		Reply result = new Reply();
		new LoginRegistOperation(RuntimeEnvironment.getApplication(), result, 1001).loginComm(number, pwd, "86",
				-1, null);
		return result.answer();
	}

	private static Reply check(String uid, String loginKey) throws Exception {
		Reply result = new Reply();
		new LoginRegistOperation(RuntimeEnvironment.getApplication(), result, 1017).checkAccount(uid, loginKey);
		return result.answer();
	}

	@Test
	public void logInWithTheStoredPasswordOnly() throws Exception {
		Reply ok = login("13800000001", "pass10001");
		assertNull(ok.error);
		assertEquals(1001, ok.type);
		UserInfo user = (UserInfo) ok.object;
		assertEquals("10001", user.getUid());
		assertEquals("林小雨", user.getName());
		assertEquals(5, user.getLevel());
		assertEquals("13800000001", user.getPhone());
		assertTrue(user.getLoginCode().length() > 0);

		Reply wrong = login("13800000001", "pass10002");
		assertEquals(308, wrong.code);
		assertEquals(1001, wrong.type);
		assertEquals("账号和密码错误", wrong.error);
	}

	@Test
	public void accountCheckAcceptsOnlyAnOpenSessionOfTheUid() throws Exception {
		Reply stored = check("10001", "k10001seed");
		assertNull(stored.error);
		assertEquals(1017, stored.type);
		assertEquals("13800000001", stored.object1);

		Reply wrongKey = check("10001", "not-a-key");
		assertEquals(125, wrongKey.code);
		assertEquals("用户状态校验失败", wrongKey.error);

		Reply otherUid = check("10002", "k10001seed");
		assertEquals(125, otherUid.code);

		String key = ((UserInfo) login("13800000002", "pass10002").object).getLoginCode();
		assertNull(check("10002", key).error);
	}
}
