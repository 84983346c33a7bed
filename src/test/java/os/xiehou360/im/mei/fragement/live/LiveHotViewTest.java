package os.xiehou360.im.mei.fragement.live;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.find;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import os.xiehou360.im.mei.domain.live.SGUserInfo;
import os.xiehou360.im.mei.utils.live.SPUtils;
import stubs.server.BackendServer;

/**
 * Job 7 (live video): the hot page of LiveFragment (LiveHotView, live.liveList type 1) in a host activity
 * shows the live on air from the stand-in and not the ended one.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveHotViewTest {

	@Test
	public void hotPageShowsTheLiveOnAir() throws Exception {
		BackendServer.start();
		String uid = BackendServer.state()
				.addUser(new JSONObject().put("static", new JSONObject().put("name", "看直播"))).optString("uid");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SPUtils.put(host, SGUserInfo.uid, uid);
		LiveHotView hot = new LiveHotView(host, 480);
		host.setContentView(hot);
		long end = System.currentTimeMillis() + 10000;
		while (find(hot, "周末聊聊篮球") == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertNotNull("the hot page shows no live", find(hot, "周末聊聊篮球"));
		assertNull(find(hot, "私密直播"));
	}
}
