package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * A personal post typed in TalkPublishActivity and published with no share platform chosen is stored by the
 * stand-in (dongtai46.add) under the writer's uid; the screen reports 1212 and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkPublishActivityTest {

	@Test
	public void aPublishedPostIsStoredForTheWriterAndThePageCloses() throws Exception {
		final String[] me = JobTestSupport.freshUser("动态作者");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final TalkPublishActivity publish = Robolectric
				.buildActivity(TalkPublishActivity.class, new Intent().putExtra("topic", false)).setup().get();
		((EditText) publish.findViewById(R.id.talk_ev_publish)).setText("talk-publish-test");
		assertTrue(publish.findViewById(R.id.title_right_tv).isEnabled());
		publish.findViewById(R.id.title_right_tv).performClick();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return publish.isFinishing();
			}
		}));
		assertEquals(1212, shadowOf(publish).getResultCode());
		JSONArray posts = BackendServer.state().table("dongtai");
		boolean stored = false;
		for (int i = 0; i < posts.length(); i++) {
			JSONObject post = posts.getJSONObject(i);
			stored |= me[0].equals(post.optString("uid")) && "talk-publish-test".equals(post.optString("context"));
		}
		assertTrue("the post is not stored under the writer's uid", stored);
	}
}
