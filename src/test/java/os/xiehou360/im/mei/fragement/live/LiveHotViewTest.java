package os.xiehou360.im.mei.fragement.live;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.activity.MainActivity;

/**
 * Job 7 (live video): MainActivity's 直播 tab (LiveFragment, its hot page LiveHotView, live.liveList type 1)
 * shows the live on air from the stand-in and not the ended one.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveHotViewTest {

	@Test
	public void theLiveTabShowsTheLiveOnAir() throws Exception {
		String[] me = JobTestSupport.freshUser("看直播");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = JobTestSupport.find(main.getWindow().getDecorView(), "直播");
		assertNotNull("no 直播 tab", tab);
		tab.performClick();
		assertTrue("the hot page shows the live on air", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(main, "周末聊聊篮球");
			}
		}));
		assertNull(JobTestSupport.find(main.getWindow().getDecorView(), "私密直播"));
	}
}
