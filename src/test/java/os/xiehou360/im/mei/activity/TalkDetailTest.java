/*
 * Runs the whole path from an author's post list to a comment on that post, against the stubbed
 * backend. It seeds the post straight into the server's state before any screen loads, then logs
 * in a different user. The list click is checked through the intent it starts, and that same
 * intent is used to build the detail screen. Each step that waits on the server is polled with
 * await rather than asserted at once.
 */
package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.nortenex.andengine.model.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * A user's posts (TalkSelfActivity, dongtai46.getByUid) list a post; tapping it opens TalkDetailActivity, which
 * shows the post (dongtai46.getDetail) with its images; a comment typed and sent (dongtai46.addComment) shows in
 * the comment list under the writer's name once the screen reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkDetailTest {

	@Test
	public void aPostOpenedFromItsAuthorsPostsShowsAndTakesAComment() throws Exception {
		String[] author = JobTestSupport.freshUser("详情作者");
		// Written into the backend table before the list screen is built, so the first getByUid
		// answer already holds it; imgurls joins two addresses with a comma.
		BackendServer.state().table("dongtai").put(new JSONObject().put("id", 8804601).put("uid", author[0])
				.put("context", "talk-detail-post").put("imgurls", "http://img.example/a.jpg,http://img.example/b.jpg"));
		// The reader logs in after the author is created, so the comment is sent as the reader,
		// and the row must later carry the reader's name.
		String[] me = JobTestSupport.freshUser("详情读者");
		JobTestSupport.loggedInAs(me[0], me[1]);
		UserInfo user = new UserInfo();
		user.setUid(author[0]);
		user.setNickname("详情作者");
		// The "info" extra picks whose posts are listed; only uid and nickname are set on it.
		final TalkSelfActivity posts = Robolectric.buildActivity(TalkSelfActivity.class, new Intent().putExtra("info", user))
				.setup().get();
		assertTrue(await(() -> shows(posts, "talk-detail-post")));
		ListView rows = (ListView) posts.findViewById(R.id.talk_plv);
		// Adapter positions count header views, so with one header the first post sits at position
		// 1.
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, first);
		// The list starts the detail screen for a result, so it is read from the for-result queue.
		Intent opened = shadowOf(posts).getNextStartedActivityForResult().intent;
		assertEquals(TalkDetailActivity.class.getName(), opened.getComponent().getClassName());

		final TalkDetailActivity detail = Robolectric.buildActivity(TalkDetailActivity.class, opened).setup().get();
		assertTrue("the post is not shown", await(() -> shows(detail, "talk-detail-post")));
		// Checked only after the post text shows, since the whole post arrives in one answer.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.talk_item_fl2).getVisibility());

		((EditText) detail.findViewById(R.id.talk_et)).setText("talk-detail-comment");
		detail.findViewById(R.id.talk_tv_send).performClick();
		final ListView list = (ListView) detail.findViewById(R.id.talk_lv_multitype);
		assertTrue("the comment is not listed", await(() -> {
			// Rows are built fresh through getView because the list may not have laid them out
			// yet; text and name must be in the same row, so a comment under some other name does
			// not count.
			for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (shows(row, "talk-detail-comment") && shows(row, "详情读者"))
					return true;
			}
			return false;
		}));
	}
}
