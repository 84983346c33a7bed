package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.baidu.location.BDLocation;
import com.cn.nortenex.andengine.entity.XiehouRequest;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.location.BLocation;
import os.xiehou360.im.mei.location.IBLocationListener;

/**
 * Job 13, as XiehouActivity joins it: the Baidu fix, then mobileChance.user (request 1613) with it. Through the
 * classes, not the screen: XiehouActivity cannot open yet (its
 * pull-to-refresh head layout has no head_contentLayout, which PullToRefreshListViewHead.setHeadView needs).
 */
@RunWith(RobolectricTestRunner.class)
public class EncounterTest {

	@After
	public void clearLocation() {
		System.clearProperty("baidu.location");
	}

	@Test
	public void peopleNearTheFixAreListedWithoutOneself() throws Exception {
		System.setProperty("baidu.location", "30.27,120.15");
		String[] me = JobTestSupport.freshUser("邂逅者戊");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final BDLocation[] fix = new BDLocation[1];
		new BLocation((XiehouApplication) RuntimeEnvironment.getApplication(), new IBLocationListener() {
			public void getLongLat(BDLocation location, int position) {
				fix[0] = location;
			}
		}, 0).bLocation();
		JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return fix[0] != null;
			}
		});
		assertNotNull("no fix", fix[0]);
		assertEquals(30.27, fix[0].getLatitude(), 1e-6);
		JobTestSupport.Reply r = new JobTestSupport.Reply();
		new XiehouRequest(RuntimeEnvironment.getApplication(), r, 1613).getXiehou(me[0], fix[0].getLongitude(),
				fix[0].getLatitude(), 0, 0, new ArrayList<Long>(), 0, 0, 0);
		r.answer();
		assertNull(r.error);
		@SuppressWarnings("unchecked")
		List<UserInfo> near = (List<UserInfo>) r.object;
		List<String> uids = new ArrayList<String>();
		for (UserInfo u : near)
			uids.add(u.getUid());
		assertEquals(true, uids.contains("10002"));
		assertEquals(false, uids.contains(me[0]));
	}
}
