package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;

/**
 * Job 13 through XiehouActivity: the Baidu fix, then mobileChance.user (XiehouRequest 1613) lists the people near
 * it; 确定 on DiscoveryFilterActivity sends the picked gender back (com.xiehou.near.filter) and the list reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class EncounterTest {

	@After
	public void clearLocation() {
		System.clearProperty("baidu.location");
	}

	@Test
	public void thePeopleNearbyAreListedAndTheFilterChangesTheList() throws Exception {
		System.setProperty("baidu.location", "30.27,120.15");
		String[] me = JobTestSupport.freshUser("邂逅者戊");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final XiehouActivity screen = Robolectric.buildActivity(XiehouActivity.class).setup().get();
		// with no sex of one's own saved, the list starts with the men
		assertTrue("nobody listed", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(screen, "周文");
			}
		}));
		assertFalse(JobTestSupport.shows(screen, "林小雨"));

		DiscoveryFilterActivity filter = Robolectric.buildActivity(DiscoveryFilterActivity.class).setup().get();
		filter.findViewById(R.id.fiter_user_female_ll).performClick();
		filter.findViewById(R.id.title_right_tv).performClick();
		assertTrue(filter.isFinishing());
		assertTrue("the filter did not reach the list", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(screen, "林小雨") && !JobTestSupport.shows(screen, "周文");
			}
		}));
		assertTrue(JobTestSupport.shows(screen, "筛选(女)"));
	}
}
