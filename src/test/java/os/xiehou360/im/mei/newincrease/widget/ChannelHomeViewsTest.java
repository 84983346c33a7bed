package os.xiehou360.im.mei.newincrease.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.find;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import stubs.server.BackendServer;
import stubs.server.BackendState;

/**
 * Job 4 (browse channels) on the home channel views of MainActivity's channel page, each hosted in an
 * activity under the saved account of a fresh user: the "all" page lists the stand-in's channels and a tap
 * opens the room; a follow (channel_v3.follow, as the room sends it) shows on the "followed" page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelHomeViewsTest {

	private Activity host;

	@Before
	public void logIn() throws Exception {
		BackendServer.start();
		BackendState s = BackendServer.state();
		String uid = s.addUser(new JSONObject().put("static", new JSONObject().put("name", "浏览测试"))).optString("uid");
		host = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreEditor.saveChangeUserInfo_comm(host, "Uid", uid);
		SharedPreEditor.saveChangeUserInfo_comm(host, "loginCode", s.newLoginKey(uid));
	}

	/** Idles until the text shows in the view, or ~10 s. */
	private static TextView await(View v, String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		TextView t = null;
		while ((t = find(v, text)) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		return t;
	}

	private static View row(View item) {
		while (!(item.getParent() instanceof android.support.v7.widget.RecyclerView)) {
			item = (View) item.getParent();
		}
		return item;
	}

	@Test
	public void allChannelsOpenARoomAndAFollowShowsOnTheFollowedPage() throws Exception {
		ChannelAllTagView all = new ChannelAllTagView(host);
		host.setContentView(all);
		all.onResume();
		// the hottest channel comes first
		TextView name = await(all, "午夜电台");
		assertNotNull("the all-channels page shows no channel", name);

		row(name).performClick();
		Intent room = null;
		long end = System.currentTimeMillis() + 10000;
		while ((room = shadowOf(host).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNotNull("no room opened", room);
		assertEquals(NewChannelActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("800001", room.getStringExtra("channelId"));

		ChannelAttentionView followed = new ChannelAttentionView(host);
		host.setContentView(followed);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(find(followed, "交友大厅"));

		final boolean[] done = { false };
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", SharedPreEditor.getUserInfo(host, "Uid"));
		params.put("loginKey", SharedPreEditor.getUserInfo(host, "loginCode"));
		params.put("channelId", 800003L);
		params.put("type", 0);
		new ChannelRequest(host, new HttpMsg() {
			@Override
			public void despatch(Object o, Object o1, Object extra, int type, int arg1, int arg2) {
				done[0] = true;
			}

			@Override
			public void handleErrorInfo(String err, int code, int type) {
			}
		}, 6046).sendRequest(params, 0, null);
		end = System.currentTimeMillis() + 10000;
		while (!done[0] && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("the follow was not accepted", done[0]);

		ChannelAttentionView again = new ChannelAttentionView(host);
		host.setContentView(again);
		assertNotNull("the followed page does not show the followed channel", await(again, "交友大厅"));
	}
}
