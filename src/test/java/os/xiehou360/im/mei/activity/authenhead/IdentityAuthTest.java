/*
 * Drives the identity checks under Robolectric, each test with a freshly made user logged in. The
 * card-photo helper starts the gallery pick and feeds a generated PNG back as its result. It then
 * builds CompressImg from the intent the screen starts and relays its result back by hand.
 * Submission is tested for success, with the local card state, the stored server record and the
 * info screen checked, and for each validation refusal. The video test fakes a front camera and
 * its preview surface, records and submits. It then clears local preferences and logs in again, so
 * the edit screen's "审核中" must come from the server.
 */
package os.xiehou360.im.mei.activity.authenhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserIndentityAuthActivity;
import os.xiehou360.im.mei.activity.userinfo.UserIndentityInfoActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoEditActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.image.CompressImg;
import stubs.server.BackendServer;

/**
 * On UserIndentityAuthActivity the user picks a card photo (compressed by CompressImg), gives name and
 * ID number and submits: the photo goes up through the Qiniu stand-in, mobileUser.photo type 7 keeps the check
 * (the card state becomes "under review") and UserIndentityInfoActivity (type 8) shows the name and number. A
 * video recorded and submitted on AuthenHeadVideoActivity leaves the user under review (视频认证 审核中 on the edit
 * screen), after the next log-in as well.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityAuthTest {

	/** A fresh logged-in user on UserIndentityAuthActivity. */
	private static UserIndentityAuthActivity openAuth(String name) throws Exception {
		// Each call creates a new user, so checks never share an identity record.
		String[] me = JobTestSupport.freshUser(name);
		JobTestSupport.loggedInAs(me[0], me[1]);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the photo cache is on the card
		return Robolectric.buildActivity(UserIndentityAuthActivity.class).setup().get();
	}

	/** Picks a card photo from the gallery; CompressImg compresses it for the upload. */
	private static void pickPhoto(UserIndentityAuthActivity screen) throws Exception {
		// A 1200x800 PNG written to a temp file serves as the gallery's picture.
		File photo = File.createTempFile("card", ".png");
		ImageIO.write(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "png", photo);
		// Before a pick the delete button is hidden.
		assertTrue(!screen.findViewById(R.id.delete_img).isShown());
		screen.findViewById(R.id.indentity_ll).performClick();
		// Tapping the card area must ask the gallery to pick.
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked file's Uri goes back as an OK result, which makes the screen start
		// CompressImg.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent compress = shadowOf(screen).getNextStartedActivity();
		final Activity compressing = Robolectric.buildActivity(CompressImg.class, compress).setup().get();
		// Submitting is waited on until the compress screen's image control is visible.
		assertTrue(await(() -> JobTestSupport.seen(compressing.findViewById(R.id.compress_iv_turn))));
		compressing.findViewById(R.id.compress_tv_submit).performClick();
		assertTrue(await(() -> compressing.isFinishing()));
		// The result is passed back to the waiting screen by hand, with CompressImg's own code and
		// intent.
		shadowOf(screen).receiveResult(compress, shadowOf(compressing).getResultCode(),
				shadowOf(compressing).getResultIntent());
		// Both the image and its delete button must be visible afterwards.
		assertTrue(await(() -> JobTestSupport.seen(screen.findViewById(R.id.delete_img))
				&& JobTestSupport.seen(screen.findViewById(R.id.indentity_img))));
	}

	private static void submit(Activity screen, String name, String idCard) {
		((EditText) screen.findViewById(R.id.nickname_edittext)).setText(name);
		((EditText) screen.findViewById(R.id.indentity_edittext)).setText(idCard);
		// Name and number are filled in first, so the click validates what was typed.
		screen.findViewById(R.id.authen_btn).performClick();
	}

	@Test
	public void aSubmittedCheckIsUnderReviewAndShowsInTheIdentityInfo() throws Exception {
		final UserIndentityAuthActivity screen = openAuth("认证用户");
		pickPhoto(screen);
		// An 18-digit number with a name in Chinese passes every check.
		submit(screen, "王小明", "110101199001011234");
		// The latest toast is the failure message, so a refusal is reported by its text.
		assertTrue(ShadowToast.getTextOfLatestToast(), await(() -> screen.isFinishing()));
		assertEquals("提交成功，审核中", ShadowToast.getTextOfLatestToast());
		// The local card state becomes 1 once the check is kept.
		assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getInt("cardState", 0));
		String uid = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("Uid", "");
		// The uploaded photo's URL is stored on the server with the identity.
		assertTrue(BackendServer.state().user(uid).getJSONObject("identity").getString("url").startsWith("http://img.example/"));

		// A fresh info screen has to read the name and number back.
		final Activity info = Robolectric.buildActivity(UserIndentityInfoActivity.class).setup().get();
		assertTrue(await(() -> shows(info, "王小明")));
		assertTrue(shows(info, "110101199001011234"));
	}

	@Test
	public void noPhotoALatinNameOrAShortNumberStayOnTheScreen() throws Exception {
		UserIndentityAuthActivity screen = openAuth("认证用户乙");
		// With no photo picked, the photo is the first thing refused.
		submit(screen, "王小明", "110101199001011234");
		assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());
		pickPhoto(screen);
		// A Latin name is refused even with a photo and a valid number.
		submit(screen, "Wang", "110101199001011234");
		assertEquals("真实姓名只能为中文", ShadowToast.getTextOfLatestToast());
		// 10 digits is neither 15 nor 18.
		submit(screen, "王小明", "1101011990");
		assertEquals("请填写15或18位的身份证号码", ShadowToast.getTextOfLatestToast());
		String uid = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("Uid", "");
		// After all three refusals the screen is still open and the server holds no identity for
		// the user.
		assertTrue(!screen.isFinishing() && !BackendServer.state().user(uid).has("identity"));
	}

	@Test
	public void aSubmittedVideoIsUnderReviewAfterTheNextLogIn() throws Exception {
		String[] me = JobTestSupport.freshUser("视频认证用户");
		JobTestSupport.loggedInAs(me[0], me[1]);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A front-facing camera is registered so the video screen has one to open.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		Activity enter = Robolectric.buildActivity(AuthenHeadEnterActivity.class).setup().get();
		assertTrue(shows(enter, "第一步") && shows(enter, "第二步") && shows(enter, "第三步")); // the three steps, not the third alone
		enter.findViewById(R.id.authen_btn_2).performClick();
		Intent record = shadowOf(enter).getNextStartedActivity();
		final Activity video = Robolectric.buildActivity(AuthenHeadVideoActivity.class, record).setup().get();
		org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) video.findViewById(R.id.authen_sv_video)).getFakeSurfaceHolder();
		// The callbacks are copied to an array first, so a callback that changes the holder's list
		// cannot disturb the loop.
		for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			c.surfaceCreated(holder); // the camera's preview surface comes up
		}
		final View button = video.findViewById(R.id.authen_tv_btn_video);
		// The first click starts recording; the button stays disabled until stopping is allowed.
		button.performClick();
		assertTrue(await(() -> button.isEnabled())); // stop is allowed after 3 seconds
		// The second click stops recording and shows the submit button.
		button.performClick();
		final View submit = video.findViewById(R.id.authen_btn_video_examine);
		assertTrue(await(() -> JobTestSupport.seen(submit)));
		assertTrue(!button.isShown()); // its group (authen_rl_first) hides once the video is recorded
		submit.performClick();
		assertTrue(await(() -> video.isFinishing()));
		// The video screen finishes with result code 100.
		assertEquals(100, shadowOf(video).getResultCode());
		// Code 100 is relayed to the enter screen, which sets isAuth to -1.
		shadowOf(enter).receiveResult(record, 100, null);
		assertEquals(-1, RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getInt("isAuth", 0));

		// the next log-in (another phone): the profile comes from the server
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().clear().commit();
		// A new login key is issued for the same user, as on a second log-in.
		JobTestSupport.loggedInAs(me[0], BackendServer.state().newLoginKey(me[0]));
		final Activity self = Robolectric.buildActivity(UserInfoSelfActivity.class).setup().get();
		assertTrue(await(() -> shows(self, "视频认证用户")));
		// The title's right button opens the edit screen, built here from the intent it starts.
		self.findViewById(R.id.title_right_tv).performClick();
		Activity edit = Robolectric.buildActivity(UserInfoEditActivity.class, shadowOf(self).getNextStartedActivity())
				.setup().get();
		View row = JobTestSupport.find(edit.getWindow().getDecorView(), "视频认证");
		// The row's parent holds both the "视频认证" label and its state.
		assertTrue(shows((View) row.getParent(), "审核中"));
	}
}
