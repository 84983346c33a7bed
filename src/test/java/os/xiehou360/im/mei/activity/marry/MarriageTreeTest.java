package os.xiehou360.im.mei.activity.marry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.base.net.api.request.MarriageRequest;
import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.model.MarriageTreeInfo;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import os.xiehou360.im.mei.JobTestSupport;
import stubs.server.BackendServer;

/**
 * The marriage tree through MarriageRequest, as MarriageTreeAddActivity (2260, mobileMarry.action) and
 * MarriageTreeListActivity (2230, mobileMarry.listSelf) call it: a post sent shows in the list; a blank post or
 * one without a session is refused. (MarriageTreeAddActivity's layout has no title bar yet, so the screen
 * itself cannot start under Robolectric; MarriageTreeListActivity stays excluded.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarriageTreeTest {

	static class Result implements RequestCallback {
		volatile boolean done;
		volatile Object object;
		volatile String error;
		volatile int code;

		@Override
		public void onSuccess(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
			this.object = object;
			done = true;
		}

		@Override
		public void onFailure(String err, int code, int type) {
			this.error = err;
			this.code = code;
			done = true;
		}
	}

	private String uid;
	private String loginKey;

	@Before
	public void logIn() throws Exception {
		BackendServer.start();
		uid = BackendServer.state().addUser(new JSONObject().put("static", new JSONObject().put("name", "树下人")))
				.optString("uid");
		loginKey = BackendServer.state().newLoginKey(uid);
	}

	private static Result await(final Result result) throws Exception {
		assertTrue("no answer", JobTestSupport.await(() -> result.done));
		return result;
	}

	private Result send(String key, String body) throws Exception {
		Result r = new Result();
		new MarriageRequest(RuntimeEnvironment.getApplication(), r, 2260).sendMarriage(Long.parseLong(uid), key, body, 1);
		return await(r);
	}

	@SuppressWarnings("unchecked")
	private MarriageTreeInfo find(String body) throws Exception {
		Result r = new Result();
		new MarriageRequest(RuntimeEnvironment.getApplication(), r, 2230).getMarriageList(1, loginKey, null, 1,
				Long.parseLong(uid));
		await(r);
		assertNull(r.error);
		for (MarriageTreeInfo info : (List<MarriageTreeInfo>) r.object)
			if (info.getBody().equals(body))
				return info;
		return null;
	}

	@Test
	public void aPostSentShowsInTheTreeList() throws Exception {
		String body = "愿得一人心 " + uid;
		assertNull(send(loginKey, body).error);
		MarriageTreeInfo mine = find(body);
		assertNotNull(mine);
		assertEquals(uid, mine.getUid());
		assertEquals("树下人", mine.getName());
	}

	@Test
	public void aBlankPostOrNoSessionIsRefused() throws Exception {
		assertEquals("内容不能为空", send(loginKey, "   ").error);
		Result noSession = send("not-a-key", "无会话 " + uid);
		assertNotNull(noSession.error);
		assertNull(find("无会话 " + uid));
	}
}
