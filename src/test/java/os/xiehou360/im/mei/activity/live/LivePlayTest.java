package os.xiehou360.im.mei.activity.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.MainActivity;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import stubs.server.BackendServer;

/**
 * Job 7: a live on air opens from MainActivity's 直播 tab (EnterLive, lianlian.livePay) in LivePlayActivity with
 * its anchor; a gift picked in the room's gift panel (lianlian.gift, lianlian.sendGift) leaves the viewer's
 * diamonds, and the panel shows what is left.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayTest {

	@Test
	public void aLiveOpensFromTheLiveTabAndAGiftLeavesTheBalance() throws Exception {
		String[] me = JobTestSupport.freshUser("送礼观众");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", me[0]).put("jewel", 250).put("bean", 0));
		JobTestSupport.loggedInAs(me[0], me[1]);
		// the diamonds the app keeps of its account (the recharge screen and the channel rooms store them)
		new UserconfigShareprefence(RuntimeEnvironment.getApplication()).setValue_int("diamond", 250);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JobTestSupport.find(main.getWindow().getDecorView(), "直播").performClick();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(main, "周末聊聊篮球");
			}
		}));
		View live = JobTestSupport.find(main.getWindow().getDecorView(), "周末聊聊篮球");
		while (!live.hasOnClickListeners())
			live = (View) live.getParent();
		live.performClick();
		final Intent[] room = new Intent[1];
		assertTrue("the live room opens", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null && LivePlayActivity.class.getName().equals(next.getComponent().getClassName()))
					room[0] = next;
				return room[0] != null;
			}
		}));
		final LivePlayActivity play = Robolectric.buildActivity(LivePlayActivity.class, room[0]).setup().get();
		assertEquals("周文", ((TextView) play.findViewById(R.id.name_tv)).getText().toString());

		play.findViewById(R.id.gift_img).performClick();
		final View[] panel = new View[1];
		assertTrue("the gift panel shows", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				panel[0] = p == null || !p.isShowing() ? null : p.getContentView();
				return panel[0] != null && JobTestSupport.find(panel[0], "游艇") != null;
			}
		}));
		assertTrue(JobTestSupport.shows(panel[0], "余额：250"));
		View yacht = JobTestSupport.find(panel[0], "游艇");
		while (!(yacht.getParent() instanceof AdapterView))
			yacht = (View) yacht.getParent();
		AdapterView<?> grid = (AdapterView<?>) yacht.getParent();
		grid.performItemClick(yacht, grid.getPositionForView(yacht), 0);
		View send = JobTestSupport.find(panel[0], "赠送");
		assertNotNull(send);
		send.performClick();
		assertTrue("the panel shows the diamonds left", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(panel[0], "余额：50");
			}
		}));
	}
}
