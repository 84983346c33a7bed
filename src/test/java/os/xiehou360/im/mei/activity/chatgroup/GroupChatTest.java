package os.xiehou360.im.mei.activity.chatgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cn.nortenex.andengine.entity.ChatGroupOperation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import os.xiehou360.im.mei.JobTestSupport;

/**
 * Job 10: a group made as AddMemberActivity makes it (mobileGroup.handler 3) shows in ChatGroupListActivity
 * (mobileGroup.get 6).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	private static final String HANDLER = "http://api.groupchat.example/call.do?cmd=mobileGroup.handler";

	private static JobTestSupport.Reply call(String url, int requestType, Map<String, Object> map) throws Exception {
		JobTestSupport.Reply r = new JobTestSupport.Reply();
		new ChatGroupOperation(RuntimeEnvironment.getApplication(), r, url, requestType).requestActions(map, 1, null);
		return r.answer();
	}

	private static Map<String, Object> ask(String uid, String key, int type) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("loginKey", key);
		map.put("type", type);
		return map;
	}

	@Test
	public void aNewGroupIsInTheGroupList() throws Exception {
		String[] me = JobTestSupport.freshUser("群主丙");
		Map<String, Object> create = ask(me[0], me[1], 3);
		create.put("uids", new JSONArray().put("10002"));
		assertNull(call(HANDLER, 6011, create).error);
		JobTestSupport.loggedInAs(me[0], me[1]);
		final ChatGroupListActivity a = Robolectric.buildActivity(ChatGroupListActivity.class).setup().get();
		assertTrue("the group is listed", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(a, "群主丙、周文");
			}
		}));
	}

	@Test
	public void groupActionsWithoutASessionAreRefused() throws Exception {
		String[] me = JobTestSupport.freshUser("群主丁");
		assertEquals(401, call(HANDLER, 6001, ask(me[0], "wrongkey", 1)).code);
		assertEquals(401, call(HANDLER, 6011, ask(me[0], "wrongkey", 3)).code);
	}
}
