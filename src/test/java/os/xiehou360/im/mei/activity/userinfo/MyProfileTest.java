package os.xiehou360.im.mei.activity.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cn.nortenex.andengine.entity.UserinfoOperation;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import os.xiehou360.im.mei.JobTestSupport.Reply;
import stubs.server.BackendServer;

/**
 * My profile through UserinfoOperation against the stand-in: an edit saved by mobileUser.update (1302) shows
 * when mobileUser.info (1301) reads the profile again; an edit without an open session is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyProfileTest {

	private static Reply update(String uid, String key, HashMap<String, Object> map) throws Exception {
		Reply r = new Reply();
		new UserinfoOperation(RuntimeEnvironment.getApplication(), r, 1302).updateUserinof(uid, key, map);
		return r.answer();
	}

	private static UserInfo info(String uid) throws Exception {
		Reply r = new Reply();
		new UserinfoOperation(RuntimeEnvironment.getApplication(), r, 1301).getUserinfo(uid, uid, null, 0, 1);
		r.answer();
		assertNull(r.error);
		return (UserInfo) r.object;
	}

	private static String freshUser(String name) throws Exception {
		BackendServer.start();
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
		Reply saved = update(uid, key, map);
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
		Reply refused = update(uid, "not-a-key", map);
		assertEquals(401, refused.code);
		assertTrue(refused.error.length() > 0);
		assertEquals("旧的签名", info(uid).getAbout());
	}
}
