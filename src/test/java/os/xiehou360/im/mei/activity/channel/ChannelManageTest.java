package os.xiehou360.im.mei.activity.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;

/**
 * Job 6: the owner renames a channel in ChannelCreateActivity (opened by ChannelDetailActivity's "编辑"),
 * channel.eidt stores it and ChannelDetailActivity reads the new name back (channel.getInfo).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelManageTest {

	/** A channel made as ChannelCreateActivity makes it (channel.addInfo); answers the request's reply. */
	private static JobTestSupport.Reply create(String[] owner, String name) throws Exception {
		JobTestSupport.Reply r = new JobTestSupport.Reply();
		new ChannelRequest(RuntimeEnvironment.getApplication(), r, 6040).uploadCreateData(owner[0], owner[1], 1, name,
				"http://img.example/channel/cover.jpg");
		return r.answer();
	}

	@Test
	public void aRenamedChannelShowsItsNewNameInTheDetail() throws Exception {
		String[] me = JobTestSupport.freshUser("频道主丙");
		String channelId = (String) create(me, "丙的小屋").object1;
		JobTestSupport.loggedInAs(me[0], me[1]);
		final ChannelDetailActivity detail = Robolectric.buildActivity(ChannelDetailActivity.class,
				new Intent().putExtra("id", channelId)).setup().get();
		assertTrue("my channel with its edit button", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(detail, "丙的小屋") && JobTestSupport.shows(detail, "编辑");
			}
		}));
		detail.findViewById(R.id.title_right_tv).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertNotNull(edit);
		final ChannelCreateActivity editor = Robolectric.buildActivity(ChannelCreateActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.et_channel_name)).setText("丙的新家");
		editor.findViewById(R.id.title_right_tv).performClick();
		assertTrue("the detail reads the new name back", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return editor.isFinishing() && JobTestSupport.shows(detail, "丙的新家");
			}
		}));
	}

	/** What channel.eidt and channel.addInfo refuse: someone else's channel, an empty name, a second channel. */
	@Test
	public void onlyTheOwnerRenamesAndOnlyOnce() throws Exception {
		String[] owner = JobTestSupport.freshUser("频道主丁");
		String[] other = JobTestSupport.freshUser("路人戊");
		String channelId = (String) create(owner, "丁的小屋").object1;
		assertEquals("没有权限", edit(other, channelId, "抢来的名字").error);
		assertEquals("还没有输入频道名", edit(owner, channelId, " ").error);
		assertEquals("你已经创建过频道了", create(owner, "第二个").error);
	}

	private static JobTestSupport.Reply edit(String[] user, String channelId, String name) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", user[0]);
		map.put("loginKey", user[1]);
		map.put("labelId", 1);
		map.put("name", name);
		map.put("imgUrl", "http://img.example/channel/cover.jpg");
		map.put("channelId", channelId);
		JobTestSupport.Reply r = new JobTestSupport.Reply();
		new ChannelRequest(RuntimeEnvironment.getApplication(), r, 6081).sendRequest(map, 0, null);
		return r.answer();
	}
}
