package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cn.nortenex.andengine.entity.RankListRequest;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.RankInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.BackendServer;

/**
 * Leaderboards through RankListRequest against the stand-in: top.get24Top (2401) gives the ranked users of a
 * tab, the couples of the marriage tab (3), and top.famousList (5309) the famous users.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeaderboardTest {

	static class Result implements HttpMsg {
		volatile boolean done;
		volatile Object object;
		volatile String error;
		volatile int tab = -1;

		@Override
		public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
			this.object = object;
			this.tab = arg2;
			done = true;
		}

		@Override
		public void handleErrorInfo(String err, int code, int type) {
			this.error = err;
			done = true;
		}
	}

	@Before
	public void startServer() throws Exception {
		BackendServer.start();
	}

	@SuppressWarnings("unchecked")
	private static List<RankInfo> await(Result result) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!result.done && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("no answer", result.done);
		assertNull(result.error);
		return (List<RankInfo>) result.object;
	}

	private static List<RankInfo> top24(int tab) throws Exception {
		Result r = new Result();
		new RankListRequest(r, RuntimeEnvironment.getApplication(), 2401).requestData(1, "10001", tab, false);
		List<RankInfo> rows = await(r);
		assertEquals(tab, r.tab);
		return rows;
	}

	@Test
	public void theBoardsListTheRankedUsersAndCouples() throws Exception {
		List<RankInfo> users = top24(1);
		assertEquals(4, users.size());
		assertEquals("10001", users.get(0).getUid());
		assertEquals(980, users.get(0).getValue());
		assertEquals("http://img.example/head/10001.jpg", users.get(0).getImageUrl());
		assertEquals("10002", users.get(1).getUid());
		assertTrue(users.get(0).getValue() > users.get(3).getValue());

		List<RankInfo> couples = top24(3);
		assertEquals(1, couples.size());
		assertEquals("10002", couples.get(0).getUid());
		assertEquals("10001", couples.get(0).getTid());
		assertEquals(1314, couples.get(0).getValue());

		Result famous = new Result();
		new RankListRequest(famous, RuntimeEnvironment.getApplication(), 5309).requestFamous("10002", 1);
		List<RankInfo> names = await(famous);
		assertEquals(1, names.size());
		assertEquals("林小雨", names.get(0).gettName());
	}
}
