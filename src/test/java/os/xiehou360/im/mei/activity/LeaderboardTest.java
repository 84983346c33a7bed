package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cn.nortenex.andengine.entity.RankListRequest;
import com.cn.nortenex.andengine.model.RankInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import os.xiehou360.im.mei.JobTestSupport.Reply;
import stubs.server.BackendServer;

/**
 * Leaderboards through RankListRequest against the stand-in: top.get24Top (2401) gives the ranked users of a
 * tab, the couples of the marriage tab (3), and top.famousList (5309) the famous users.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeaderboardTest {

	@Before
	public void startServer() throws Exception {
		BackendServer.start();
	}

	@SuppressWarnings("unchecked")
	private static List<RankInfo> await(Reply result) throws Exception {
		result.answer();
		assertNull(result.error);
		return (List<RankInfo>) result.object;
	}

	private static List<RankInfo> top24(int tab) throws Exception {
		Reply r = new Reply();
		new RankListRequest(r, RuntimeEnvironment.getApplication(), 2401).requestData(1, "10001", tab, false);
		List<RankInfo> rows = await(r);
		assertEquals(tab, r.arg2);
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

		Reply famous = new Reply();
		new RankListRequest(famous, RuntimeEnvironment.getApplication(), 5309).requestFamous("10002", 1);
		List<RankInfo> names = await(famous);
		assertEquals(1, names.size());
		assertEquals("林小雨", names.get(0).gettName());
	}
}
