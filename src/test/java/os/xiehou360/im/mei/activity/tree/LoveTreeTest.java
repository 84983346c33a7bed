package os.xiehou360.im.mei.activity.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cn.nortenex.andengine.entity.TreeHandler;
import com.cn.nortenex.andengine.factory.HttpMsg_Treeoperation;
import com.cn.nortenex.andengine.model.TreeInfo;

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
 * The love tree through TreeHandler against the stand-in: watering (4) and sun (5) by mobileTree.actionSelf add
 * growth that mobileTree.infoSelf (1) reads back; a tree not planted or an action without a session is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoveTreeTest {

	static class Result implements HttpMsg_Treeoperation {
		volatile boolean done;
		volatile Object data;
		volatile String error;

		@Override
		public void treeOperation(Object data, Object account, int type, int code) {
			this.data = data;
			done = true;
		}

		@Override
		public void treeError(String err, int type) {
			this.error = err;
			done = true;
		}
	}

	@Before
	public void startServer() throws Exception {
		BackendServer.start();
	}

	private static void await(final Result result) throws Exception {
		assertTrue("no answer", JobTestSupport.await(() -> result.done));
	}

	private static Result run(int type, String uid, String key, int treeId) throws Exception {
		Result r = new Result();
		TreeHandler handler = new TreeHandler(RuntimeEnvironment.getApplication(), r, type);
		if (type == 1) {
			handler.getTreeInfoSelf(uid, key);
		} else if (type == 2) {
			handler.getTreeInfoOther(key, uid);
		} else {
			handler.actionSelf(type, uid, treeId, key, 0);
		}
		await(r);
		return r;
	}

	private static String freshUser(String name) throws Exception {
		return BackendServer.state().addUser(new JSONObject().put("static", new JSONObject().put("name", name)))
				.optString("uid");
	}

	@Test
	public void waterAndSunAddGrowthThatTheTreeShows() throws Exception {
		String uid = freshUser("种树甲");
		String key = BackendServer.state().newLoginKey(uid);
		TreeInfo tree = (TreeInfo) run(1, uid, key, 0).data;
		assertEquals(0, tree.getGrowth());
		assertEquals(1, tree.getTreeLevel());

		Result water = run(4, uid, key, tree.getTreeId());
		assertNull(water.error);
		assertTrue(((String) water.data).startsWith("10,"));
		assertNull(run(5, uid, key, tree.getTreeId()).error);

		TreeInfo grown = (TreeInfo) run(1, uid, key, 0).data;
		assertEquals(20, grown.getGrowth());
		assertEquals(tree.getTreeId(), grown.getTreeId());
	}

	@Test
	public void noTreeOrNoSessionIsRefused() throws Exception {
		String uid = freshUser("种树乙");
		Result other = run(2, uid, "10001", 0);
		assertEquals("对方还没激活爱情树", other.error);

		String key = BackendServer.state().newLoginKey(uid);
		TreeInfo tree = (TreeInfo) run(1, uid, key, 0).data;
		Result noSession = run(4, uid, "not-a-key", tree.getTreeId());
		assertTrue(noSession.error != null && noSession.error.length() > 0);
		assertEquals(0, ((TreeInfo) run(1, uid, key, 0).data).getGrowth());
	}
}
