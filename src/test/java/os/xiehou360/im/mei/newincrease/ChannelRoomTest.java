package os.xiehou360.im.mei.newincrease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.newincrease.mqtt.managers.MqttManager;
import stubs.server.BackendServer;

/**
 * Job 5: a message typed in NewChannelActivity's room goes out as channel_v3.pubMessage, comes back from
 * mosquitto (127.0.0.1:1883) on the room's MQTT topic and shows in the room's chat list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelRoomTest {

	/** Logs in a fresh user and lets the app join MQTT as SplashActivity's startService() does. */
	private static String[] connected(String name) throws Exception {
		String[] me = JobTestSupport.freshUser(name);
		JobTestSupport.loggedInAs(me[0], me[1]);
		final Application app = RuntimeEnvironment.getApplication();
		XiehouApplication.getInstance().startService();
		joined = true;
		assertTrue("MQTT connected", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				for (Intent i : shadowOf(app).getBroadcastIntents()) {
					if ("com.xiehou360.im.mei.mqtt.connectSuccess".equals(i.getAction()))
						return true;
				}
				return false;
			}
		}));
		return me;
	}

	/** Opens NewChannelActivity on a channel and waits until the room's entry answer is shown. */
	private static NewChannelActivity enter(String channelId) throws Exception {
		final NewChannelActivity a = Robolectric.buildActivity(NewChannelActivity.class,
				new Intent().putExtra("channelId", channelId)).setup().get();
		assertTrue("entered", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(a.findViewById(R.id.tv_channel_hot), "热");
			}
		}));
		return a;
	}

	private static boolean chatShows(final NewChannelActivity a, final String text) throws Exception {
		return JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(a.findViewById(R.id.rv_chat), text);
			}
		});
	}

	@Test
	public void aMessageSentInTheRoomShowsThere() throws Exception {
		connected("听众甲");
		NewChannelActivity a = enter("800003");
		((EditText) a.findViewById(R.id.broadcast_et)).setText("大家晚上好");
		a.findViewById(R.id.img_broadcast_send).performClick();
		assertTrue("the line came back over MQTT and shows in the room", chatShows(a, "大家晚上好"));
		assertFalse("the room stays open", a.isFinishing());
	}

	/** The app-wide topic that startService() subscribes (MqttAppManager): a server notice shows in the open room. */
	@Test
	public void anAppWideNoticeShowsInTheRoom() throws Exception {
		connected("听众丙");
		NewChannelActivity a = enter("800002");
		MqttClient server = new MqttClient("tcp://127.0.0.1:1883", "test-" + System.nanoTime(), new MemoryPersistence());
		server.connect();
		JSONObject body = new JSONObject().put("user", new JSONObject().put("uid", 10002).put("name", "系统")).put("userLabel", new JSONObject())
				.put("msg", new JSONObject().put("content", "今晚八点全服抽奖"));
		server.publish("lianai/server/broadcast/app", new JSONObject().put("action", "notice").put("data",
				new JSONObject().put("type", 20102).put("subType", 200).put("body", body)).toString().getBytes("UTF-8"), 2, false);
		server.disconnect();
		assertTrue(chatShows(a, "今晚八点全服抽奖"));
	}

	/** What channel_v3.pubMessage refuses: no session, a member the host has forbidden to speak. */
	@Test
	public void speakingNeedsASessionAndNoForbid() throws Exception {
		String[] me = JobTestSupport.freshUser("听众乙");
		assertEquals(401, say(me[0], "wrongkey", "在吗").code);
		Map<String, Object> forbid = new HashMap<String, Object>();
		forbid.put("uid", "20002");
		forbid.put("loginKey", BackendServer.state().newLoginKey("20002"));
		forbid.put("channelId", 800003L);
		forbid.put("tid", me[0]);
		forbid.put("forbid", 1);
		JobTestSupport.Reply r = new JobTestSupport.Reply();
		new ChannelRequest(RuntimeEnvironment.getApplication(), r, 6125).sendRequest(forbid, 1, null);
		assertNull(r.answer().error);
		assertEquals("你已被禁言", say(me[0], me[1], "在吗").error);
	}

	private static JobTestSupport.Reply say(String uid, String loginKey, String content) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("loginKey", loginKey);
		map.put("channelId", 800003L);
		map.put("content", content);
		JobTestSupport.Reply r = new JobTestSupport.Reply();
		new ChannelRequest(RuntimeEnvironment.getApplication(), r, 6120).sendRequest(map, 0, null);
		return r.answer();
	}

	private static boolean joined;

	@After
	public void leaveBroker() {
		if (joined)
			MqttManager.getInstance().disconnect();
		joined = false;
	}
}
