/*
 * Drives publishing a post with one picture end to end against the stubbed backend, plus a second
 * case where the picture is removed first. Each case writes a real JPEG file and hands its path to
 * ImageProcessCallback, then builds the publish screen from the intent TalkSelfActivity started.
 * Server-bound steps (the upload, publishing, reloading) are polled with await. Results are not
 * delivered between activities by themselves, so the test passes the publish screen's result code
 * back to TalkSelfActivity. The picture helper walks a view tree looking for a shown ImageView
 * whose drawable came from Glide.
 */
package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.talk.TalkByUidActivity;
import stubs.server.BackendServer;

/**
 * A personal post: TalkSelfActivity hands the picture it got ready to TalkPublishActivity (ImageProcessCallback,
 * request 1112); the text typed there enables 发布, and the published post (dongtai46.add) closes the screen with
 * 1212, on which TalkSelfActivity reloads and lists the post. The picture shows in the publish screen's slot, goes
 * up with the post, and another user's view of my posts (TalkByUidActivity) shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkPublishActivityTest {

	@Test
	public void aPostPublishedFromMyPostsShowsInMyPosts() throws Exception {
		String[] me = JobTestSupport.freshUser("动态作者");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final TalkSelfActivity mine = Robolectric.buildActivity(TalkSelfActivity.class).setup().get();
		// A real 64x64 JPEG is written so that the publish screen has a decodable file at the path
		// it receives.
		File picture = File.createTempFile("talk", ".jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Calling onImageReady with the path makes TalkSelfActivity start the publish screen,
		// which is read back from the for-result queue below.
		new ImageProcessCallback(mine).onImageReady(picture.getAbsolutePath());
		ShadowActivity.IntentForResult started = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(TalkPublishActivity.class.getName(), started.intent.getComponent().getClassName());

		final TalkPublishActivity publish = Robolectric.buildActivity(TalkPublishActivity.class, started.intent).setup().get();
		// isShown is true only when the view and every ancestor are visible.
		assertTrue("the picture shows in its slot", publish.findViewById(R.id.talk_iv_img1).isShown());
		// the picture goes up (the Qiniu replacement) and its count shows once its address came back
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(publish.findViewById(R.id.talk_tv_img_num), "1")));
		// With a picture ready but no text, the send button stays disabled.
		assertFalse(publish.findViewById(R.id.title_right_tv).isEnabled());
		final String text = "talk-publish-" + me[0];
		((EditText) publish.findViewById(R.id.talk_ev_publish)).setText(text);
		// setText alone enables the button, with no wait, so the screen reacts to text changes as
		// they happen.
		assertTrue(publish.findViewById(R.id.title_right_tv).isEnabled());
		publish.findViewById(R.id.title_right_tv).performClick();
		// The screen finishes only after the server answers the add, so this is polled.
		assertTrue(JobTestSupport.await(() -> publish.isFinishing()));
		assertEquals(1212, shadowOf(publish).getResultCode());

		// receiveResult passes the publish screen's code back to TalkSelfActivity together with
		// the original intent and null data; this is what makes it reload.
		shadowOf(mine).receiveResult(started.intent, shadowOf(publish).getResultCode(), null);
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(mine, text)));

		// another user's view of my posts shows the post's picture (loaded from the address the upload answered)
		String[] other = JobTestSupport.freshUser("动态读者");
		// Switching the logged-in user makes the next screen load my posts as seen by someone
		// else.
		JobTestSupport.loggedInAs(other[0], other[1]);
		final Activity posts = Robolectric.buildActivity(TalkByUidActivity.class,
				new Intent().putExtra("talk_uid", me[0]).putExtra("talk_uname", "动态作者")).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(posts, text)));
		assertFalse("no empty title button", posts.findViewById(R.id.title_right_imagebutton_share).isShown());
		// The helper walks the whole window from the decor view, because the picture's place in
		// the row layout is not fixed here.
		assertTrue("the post shows its picture", JobTestSupport.await(() -> picture(posts.getWindow().getDecorView())));
	}

	@Test
	public void aPictureTakenOutBeforePublishingIsNotPosted() throws Exception {
		String[] me = JobTestSupport.freshUser("去图作者");
		JobTestSupport.loggedInAs(me[0], me[1]);
		TalkSelfActivity mine = Robolectric.buildActivity(TalkSelfActivity.class).setup().get();
		File picture = File.createTempFile("talk", ".jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		new ImageProcessCallback(mine).onImageReady(picture.getAbsolutePath());
		ShadowActivity.IntentForResult started = shadowOf(mine).getNextStartedActivityForResult();
		final TalkPublishActivity publish = Robolectric.buildActivity(TalkPublishActivity.class, started.intent).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(publish.findViewById(R.id.talk_tv_img_num), "1")));

		// Closing slot 1 removes the only picture, so the count view should disappear.
		publish.findViewById(R.id.talk_iv_close1).performClick();
		// This await only waits; its result is not asserted, and the assertions right after check
		// the state.
		JobTestSupport.await(() -> !publish.findViewById(R.id.talk_rl_img_num).isShown());
		assertFalse("the slot is empty", publish.findViewById(R.id.talk_iv_img1).isShown());
		assertFalse("no picture counted", publish.findViewById(R.id.talk_rl_img_num).isShown());
		final String text = "talk-no-picture-" + me[0];
		((EditText) publish.findViewById(R.id.talk_ev_publish)).setText(text);
		publish.findViewById(R.id.title_right_tv).performClick();
		assertTrue(JobTestSupport.await(() -> publish.isFinishing()));
		// optString returns "" when imgurls is missing as well as when it is empty, so either form
		// passes.
		assertEquals("the post goes without the picture", "",
				BackendServer.state().find("dongtai", "context", text).optString("imgurls"));
	}

	/** Whether a shown ImageView below v holds a loaded picture. */
	private static boolean picture(View v) {
		// A view that is not shown ends the search for its whole subtree.
		if (!v.isShown())
			return false;
		if (v instanceof ImageView)
			return ((ImageView) v).getDrawable() instanceof GlideDrawable;
		// The instanceof check in the loop condition makes a leaf that is not an ImageView skip
		// the loop and return false.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (picture(((ViewGroup) v).getChildAt(i)))
				return true;
		return false;
	}
}
