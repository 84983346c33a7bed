package os.xiehou360.im.mei.http.request.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import os.xiehou360.im.mei.newincrease.entity.ChannelEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelEntryEntity;
import os.xiehou360.im.mei.JobTestSupport.Reply;
import stubs.server.BackendServer;
import stubs.server.BackendState;

/**
 * The rules of job 4 (follow/unfollow; the screens' test is newincrease/widget/ChannelHomeViewsTest) and
 * job 5 (join a room) through ChannelRequest against the backend stand-in, with the
 * parameters NewChannelActivity and ChannelScrollSendGiftView send. The room screen (NewChannelActivity,
 * which joins the MQTT room layer and the audio/RTC stand-ins) is not driven here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelRequestTest {

	@Before
	public void startServer() throws Exception {
		BackendServer.start();
	}

	/** A fresh account with an open session and the given diamonds: {uid, loginKey}. */
	private static String[] newUser(int jewel) throws Exception {
		BackendState s = BackendServer.state();
		String uid = s.addUser(new JSONObject().put("static", new JSONObject().put("name", "频道测试"))).optString("uid");
		s.table("accounts").put(new JSONObject().put("uid", uid).put("jewel", jewel).put("bean", 0).put("glamour", 0));
		return new String[] { uid, s.newLoginKey(uid) };
	}

	private static Reply send(int type, String[] user, Object... params) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", user[0]);
		map.put("loginKey", user[1]);
		for (int i = 0; i < params.length; i += 2) {
			map.put((String) params[i], params[i + 1]);
		}
		Reply result = new Reply();
		new ChannelRequest(RuntimeEnvironment.getApplication(), result, type).sendRequest(map, 0, null);
		return result.answer();
	}

	private static List<Long> ids(List<ChannelEntity> channels) {
		List<Long> ids = new ArrayList<Long>();
		for (ChannelEntity c : channels) {
			ids.add(c.getChannelId());
		}
		return ids;
	}

	@Test
	public void unfollowLeavesTheFollowedListAndAMissingChannelIsRefused() throws Exception {
		String[] me = newUser(0);
		assertNull(send(6046, me, "channelId", 800002L, "type", 0).error);
		@SuppressWarnings("unchecked")
		List<ChannelEntity> followed = (List<ChannelEntity>) send(7001, me).object;
		assertTrue(ids(followed).contains(800002L));
		// NewChannelActivity sends type 1 to unfollow
		assertNull(send(6046, me, "channelId", 800002L, "type", 1).error);
		@SuppressWarnings("unchecked")
		List<ChannelEntity> after = (List<ChannelEntity>) send(7001, me).object;
		assertFalse(ids(after).contains(800002L));

		Reply missing = send(6046, me, "channelId", 899999L, "type", 0);
		assertEquals(600, missing.code);
		assertEquals("频道不存在", missing.error);
		assertEquals(401, send(6046, new String[] { me[0], "not-a-key" }, "channelId", 800002L, "type", 0).code);
	}

	@Test
	public void roomEntryGiftsAndKick() throws Exception {
		String[] me = newUser(150);
		ChannelEntryEntity entry = (ChannelEntryEntity) send(6106, me, "channelId", 800001L).object;
		assertEquals(800001L, entry.getChannelId());

		JSONObject owner = BackendServer.state().find("accounts", "uid", "10002");
		int glamour = owner.optInt("glamour");
		Reply gift = send(6047, me, "channelId", 800001L, "tid", 10002L, "giftCode", 102, "loopId", 0L, "giftNum", 1);
		assertNull(gift.error);
		assertEquals(50, gift.arg2); // the sender's diamonds after the gift
		assertEquals(glamour + 100, owner.optInt("glamour"));

		Reply poor = send(6047, me, "channelId", 800001L, "tid", 10002L, "giftCode", 102, "loopId", 0L, "giftNum", 1);
		assertEquals(601, poor.code);
		assertEquals("0;100", poor.error);

		Reply notMine = send(6126, newUser(0), "channelId", 800001L, "tid", Long.valueOf(me[0]));
		assertEquals(600, notMine.code);
		assertEquals("没有权限", notMine.error);
		String[] host = { "10002", BackendServer.state().newLoginKey("10002") };
		assertNull(send(6126, host, "channelId", 800001L, "tid", Long.valueOf(me[0])).error);
		Reply again = send(6106, me, "channelId", 800001L);
		assertEquals(600, again.code);
		assertEquals("你已被请出该频道", again.error);

		assertEquals("频道不存在", send(6106, me, "channelId", 899999L).error);
	}
}
