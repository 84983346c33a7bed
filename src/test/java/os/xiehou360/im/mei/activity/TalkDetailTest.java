package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
 * TalkDetailActivity opened as TalkSelfActivity's list opens it (the post id as int extra "info") shows the post
 * (dongtai46.getDetail) with its images; a comment typed and sent is stored by the stand-in (dongtai46.addComment)
 * and shows in the comment list once the screen reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkDetailTest {

	@Test
	public void thePostShowsAndASentCommentIsStoredAndListed() throws Exception {
		final String[] me = JobTestSupport.freshUser("详情读者");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final int id = 8804601;
		final JSONObject post = new JSONObject().put("id", id).put("uid", "10001").put("context", "talk-detail-post")
				.put("imgurls", "http://img.example/a.jpg,http://img.example/b.jpg");
		BackendServer.state().table("dongtai").put(post);
		final TalkDetailActivity detail = Robolectric
				.buildActivity(TalkDetailActivity.class, new Intent().putExtra("info", id)).setup().get();
		final ListView list = (ListView) detail.findViewById(R.id.talk_lv_multitype);
		assertTrue("the post is not shown", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(detail, "talk-detail-post");
			}
		}));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.talk_item_fl2).getVisibility());

		((EditText) detail.findViewById(R.id.talk_et)).setText("talk-detail-comment");
		detail.findViewById(R.id.talk_tv_send).performClick();
		assertTrue("the comment is not listed", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
					if (JobTestSupport.shows(list.getAdapter().getView(i, null, list), "talk-detail-comment"))
						return true;
				}
				return false;
			}
		}));
		JSONArray pls = post.getJSONArray("pls");
		assertEquals("talk-detail-comment", pls.getJSONObject(pls.length() - 1).getString("replayContext"));
		assertEquals(me[0], pls.getJSONObject(pls.length() - 1).getString("uid"));
	}
}
