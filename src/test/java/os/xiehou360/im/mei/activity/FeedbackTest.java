/*
 * Drives the feedback screens under Robolectric against the backend server's state: a fresh
 * logged-in user opens the empty list, picks a kind from a dialog, then writes and submits
 * feedback. The add screen's result is handed back to the list by hand, and the list is awaited
 * until it shows the text. A staff reply is then put into the backend table so the detail screen,
 * built from the intent the list starts, has a reply to rate. listIn finds the list inside dialog
 * and detail windows.
 */
package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * On an empty FeedbackListActivity the empty view's button offers the feedback kinds; the one picked opens
 * FeedbackAddActivity, whose submit (service.submitFeedback) stays off while the text is blank; the sent feedback
 * closes the screen with 1305 and the list (service.getFeedbackList) shows it; the service's reply to it is rated 满意.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * Depth-first search that returns the first ListView found, the view itself if it is one, and
	 * null when the subtree holds none; callers use the result without a null check.
	 */
	private static ListView listIn(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = listIn(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	@Test
	public void feedbackWrittenFromTheEmptyListShowsInTheList() throws Exception {
		String[] me = JobTestSupport.freshUser("反馈者");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final FeedbackListActivity list = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
		final View emptyButton = list.findViewById(R.id.empty_btn);
		assertTrue(await(() -> emptyButton != null && emptyButton.isShown()));
		emptyButton.performClick();
		ListView kinds = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// The row passed in is built fresh from the adapter, so the click does not need a laid-out
		// child; position 0 is the first kind offered.
		kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(FeedbackAddActivity.class.getName(), next.getComponent().getClassName());

		final Activity add = Robolectric.buildActivity(FeedbackAddActivity.class, next).setup().get();
		View addPicture = add.findViewById(R.id.add_picture_img);
		assertTrue(await(() -> JobTestSupport.seen(addPicture)));
		assertFalse(add.findViewById(R.id.img_delete).isShown());
		addPicture.performClick();
		assertTrue(await(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册")));
		ShadowDialog.getLatestDialog().dismiss();
		View submit = add.findViewById(R.id.title_right_tv);
		EditText text = (EditText) add.findViewById(R.id.feedback_et);
		// Text of spaces only counts as blank, so submit must stay disabled until real text is
		// typed.
		text.setText("   ");
		assertFalse(submit.isEnabled());
		text.setText("聊天页面偶尔卡顿 " + me[0]);
		assertTrue(submit.isEnabled());
		submit.performClick();
		assertTrue(await(() -> add.isFinishing()));
		assertEquals(1305, shadowOf(add).getResultCode());

		// Activities built one by one do not pass results to each other, so the add screen's
		// result code is delivered to the list here before the list is awaited.
		shadowOf(list).receiveResult(next, shadowOf(add).getResultCode(), null);
		assertTrue(await(() -> shows(list, "聊天页面偶尔卡顿 " + me[0])));
		assertEquals(View.VISIBLE, list.findViewById(R.id.title_right_tv).getVisibility());
		// its row opens the detail, which shows the feedback in its block above the replies
		View row = JobTestSupport.find(list.getWindow().getDecorView(), "聊天页面偶尔卡顿 " + me[0]);
		// Climbs from the text view to the row that is the ListView's direct child, which is what
		// getPositionForView and performItemClick need.
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		ListView rows = (ListView) row.getParent();
		assertTrue(shows(row, "处理中"));
		// The reply id is 9000 plus the uid modulo 1000; for example, uid 12345 gives 9345.
		// feedbackId is taken from the feedback row just stored for this user, which ties the
		// reply to it.
		JSONObject staffReply = new JSONObject().put("id", 9000 + Integer.parseInt(me[0]) % 1000).put("replyType", 1)
				.put("content", "已转交技术处理").put("feedbackId", BackendServer.state().find("money_feedback", "uid", me[0]).getInt("id"));
		// The reply is put in before the row is tapped, so it exists when the detail screen loads.
		BackendServer.state().table("money_feedback_replies").put(staffReply);
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		final Activity detail = Robolectric.buildActivity(FeedbackDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertTrue(shows(detail.findViewById(R.id.content_ll), "聊天页面偶尔卡顿 " + me[0]));
		// the service's reply is rated 满意 (service.submitSatisfy), which the row then shows chosen
		assertTrue(await(() -> JobTestSupport.seen(listIn(detail.getWindow().getDecorView()), R.id.satisfied_tv) != null));
		TextView satisfied = (TextView) JobTestSupport.seen(listIn(detail.getWindow().getDecorView()), R.id.satisfied_tv);
		// The colour before the tap is kept; a changed colour together with a removed click
		// listener means the rating was taken.
		int unchosen = satisfied.getCurrentTextColor();
		satisfied.performClick();
		assertTrue(await(() -> satisfied.getCurrentTextColor() != unchosen && !satisfied.hasOnClickListeners()));
		// This reads the same JSONObject that was put into the table, so the check passes only if
		// isSatisfied was written onto that stored object.
		assertEquals(1, staffReply.getInt("isSatisfied"));
		// opened, the unanswered feedback still reads 处理中
		assertTrue(await(() -> shows(list, "处理中") && !shows(list, "已处理")));
	}
}
