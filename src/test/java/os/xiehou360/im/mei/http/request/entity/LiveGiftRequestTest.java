package os.xiehou360.im.mei.http.request.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import stubs.server.BackendServer;
import stubs.server.BackendState;

/**
 * Job 7 (live video), a gift in a live, through MainRequest against the backend stand-in, with the commands
 * and parameters LivePlayActivity (lianlian.gift) and ScrollSendGiftView (lianlian.sendGift) send; the list
 * is fragement/live/LiveHotViewTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveGiftRequestTest {

	static class Result implements HttpMsg {
		volatile boolean done;
		volatile Object object;
		volatile String error;
		volatile int arg1;

		@Override
		public void despatch(Object object, Object object1, Object extra, Object tag, int type, int arg1, int arg2,
				int arg3) {
			this.object = object;
			this.arg1 = arg1;
			done = true;
		}

		@Override
		public void handleErrorInfo(String s, String s1, int code, int type, int arg2, int arg3) {
			this.error = s;
			done = true;
		}
	}

	@Before
	public void startServer() throws Exception {
		BackendServer.start();
	}

	private static Result await(final Result result) throws Exception {
		assertTrue("no answer", JobTestSupport.await(() -> result.done));
		return result;
	}

	private static Result main(String cmd, int type, Map<String, Object> map, int callbackInt) throws Exception {
		Result result = new Result();
		new MainRequest(RuntimeEnvironment.getApplication(), result, "http://api.example/call.do?cmd=" + cmd, type)
				.requestActions(map, callbackInt, null);
		return await(result);
	}

	private static Map<String, Object> gift(String uid, int giftCode) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("lid", 900001);
		map.put("toUid", "10002");
		map.put("giftCode", giftCode);
		map.put("num", 1);
		return map;
	}

	@Test
	public void aLiveGiftMovesDiamondsAndIsRefusedWithoutThem() throws Exception {
		BackendState s = BackendServer.state();
		String uid = s.addUser(new JSONObject().put("static", new JSONObject().put("name", "直播测试"))).optString("uid");
		s.table("accounts").put(new JSONObject().put("uid", uid).put("jewel", 250).put("bean", 0).put("glamour", 0));

		Map<String, Object> who = new HashMap<String, Object>();
		who.put("uid", uid);
		assertEquals(250, main("lianlian.gift", 1114, who, 0).arg1);
		JSONObject live = s.find("live_list", "id", "900001");
		int income = live.optInt("income");
		assertNull(main("lianlian.sendGift", 1115, gift(uid, 202), 200).error);
		assertEquals(50, main("lianlian.gift", 1114, who, 0).arg1);
		assertEquals(income + 200, live.optInt("income"));

		assertEquals("钻石不足", main("lianlian.sendGift", 1115, gift(uid, 202), 200).error);
		assertEquals(50, main("lianlian.gift", 1114, who, 0).arg1);
	}
}
