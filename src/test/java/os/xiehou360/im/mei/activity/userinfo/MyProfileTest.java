package os.xiehou360.im.mei.activity.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import com.cn.nortenex.andengine.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.authenhead.AuthenHeadEnterActivity;
import os.xiehou360.im.mei.image.CropAndSendImg;
import stubs.server.BackendServer;

/**
 * My profile (UserInfoSelfActivity), opened from the Me tab, opens the edit screen; the signature row
 * opens SetAboutActivity, whose text comes back to the edit screen and is saved with 保存 (mobileUser.update); my
 * profile opened again shows the new signature. The Me tab's 身份标识 lists the marks, each opening its page.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

	/** The shown view of that id below v (the screens keep a hidden one of the same id), or null. */
	private static View shown(View v, int id) {
		if (v.getId() == id && v.isShown())
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), id);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Opens the signature row of the edit screen, types the text and leaves with 返回. */
	private static void editSignature(Activity edit, String text) {
		AdapterView<?> rows = (AdapterView<?>) edit.findViewById(R.id.userbasic_listview1).findViewById(R.id.my_listview);
		// the rows stand below the album, not over it
		int[] album = new int[2], list = new int[2];
		edit.findViewById(R.id.gridview).getLocationOnScreen(album);
		rows.getLocationOnScreen(list);
		assertTrue(list[1] >= album[1] + edit.findViewById(R.id.gridview).getHeight());
		rows.performItemClick(null, 3, 3);
		Intent open = shadowOf(edit).getNextStartedActivity();
		Activity about = Robolectric.buildActivity(SetAboutActivity.class, open).setup().get();
		((EditText) about.findViewById(R.id.name_et)).setText(text);
		about.findViewById(R.id.title_left_tv).performClick();
		assertTrue(about.isFinishing());
		shadowOf(edit).receiveResult(open, shadowOf(about).getResultCode(), shadowOf(about).getResultIntent());
	}

	@Test
	public void aNewSignatureIsSavedAndShownOnMyProfile() throws Exception {
		String[] me = JobTestSupport.freshUser("资料甲");
		BackendServer.state().user(me[0]).getJSONObject("static").put("about", "旧的签名").put("job", 2); // 金融, as the job list shows it
		String fan = JobTestSupport.freshUser("资料粉丝")[0];
		BackendServer.state().table("follows").put(new JSONObject().put("uid", fan).put("tid", me[0]));
		BackendServer.state().table("worlds_gifts_sent").put(new JSONObject().put("fromUid", fan).put("toUid", me[0]).put("giftCode", 302).put("num", 2));
		JobTestSupport.loggedInAs(me[0], me[1]);
		// by the head on the Me tab (a new user has none stored yet: the default head shows)
		Activity main = Robolectric.buildActivity(os.xiehou360.im.mei.activity.MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_me_tv).performClick();
		final View[] profile = new View[1];
		assertTrue(await(() -> (profile[0] = shown(main.getWindow().getDecorView(), R.id.head_img)) != null
				&& JobTestSupport.seen(profile[0])));
		// 我的粉丝 and 我的礼物 count my fan and his 2 gifts, as the tab's own profile answer has them
		assertTrue(await(() -> shows(shown(main.getWindow().getDecorView(), R.id.me_loveme_tv), "1")
				&& shows(shown(main.getWindow().getDecorView(), R.id.me_gift_tv), "2")));
		profile[0].performClick();
		final Activity self = Robolectric.buildActivity(UserInfoSelfActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(await(() -> shows(self, "旧的签名") && shows(self, "金融")));
		// 身份标识 lists the marks (label.getList), each row opening its page: 认证 the head check
		main.findViewById(R.id.star_ll).performClick();
		final Activity marks = Robolectric.buildActivity(UserinfoTitleIntroduceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView labels = (ListView) marks.findViewById(R.id.my_listview);
		assertTrue(await(() -> shows(marks, "通过头像认证") && JobTestSupport.seen(labels)));
		int auth = labels.getPositionForView(JobTestSupport.find(labels, "认证"));
		labels.performItemClick(labels.getChildAt(auth), auth, auth);
		assertEquals(os.xiehou360.im.mei.activity.authenhead.AuthenHeadEnterActivity.class.getName(),
				shadowOf(marks).getNextStartedActivity().getComponent().getClassName());

		self.findViewById(R.id.title_right_tv).performClick();
		final Activity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
				shadowOf(self).getNextStartedActivity()).setup().get();
		// the badges stand in a row under 点击图片添加标签, each opening 身份标识
		assertTrue(await(() -> JobTestSupport.seen(edit.findViewById(R.id.star_gift_img)) && shows(edit, "点击图片添加标签")));
		edit.findViewById(R.id.god_img).performClick();
		assertEquals(UserinfoTitleIntroduceActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		editSignature(edit, "新的签名");
		edit.findViewById(R.id.title_right_tv).performClick();
		assertTrue(await(() -> edit.isFinishing()));
		JSONObject saved = BackendServer.state().user(me[0]).getJSONObject("static");
		assertEquals("新的签名", saved.getString("about"));

		final Activity again = Robolectric.buildActivity(UserInfoSelfActivity.class).setup().get();
		assertTrue(await(() -> shows(again, "新的签名")));

		// the voice intro's 按住录音 shows below its progress circles; held 4 s and saved, it is on my profile for others
		final Activity voice = Robolectric.buildActivity(SetVoiceActivity.class).setup().get();
		assertTrue(await(() -> JobTestSupport.seen(voice.findViewById(R.id.btn_ll)) && shows(voice, "按住录音")));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the recording is kept on the card
		voice.findViewById(R.id.btn_ll).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(await(() -> shows(voice, "00:04")));
		voice.findViewById(R.id.btn_ll).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		String seconds = Integer.parseInt(((TextView) voice.findViewById(R.id.time2_tv)).getText().toString().substring(3)) + "''";
		voice.findViewById(R.id.title_right_tv).performClick();
		assertTrue(await(() -> voice.isFinishing()));

		// the job list ticks my job (none yet: 其他, its last row); 学生 picked is a job of its own, shown to visitors
		final Activity job = Robolectric.buildActivity(SetJobActivity.class).setup().get();
		assertTrue(await(() -> JobTestSupport.seen((ListView) job.findViewById(R.id.my_listview), R.id.ic_selected_red) != null));
		ListView jobs = (ListView) job.findViewById(R.id.my_listview);
		TextView student = JobTestSupport.find(jobs, "学生");
		jobs.performItemClick(student, jobs.getPositionForView(student), 0);
		saved.put("job", shadowOf(job).getResultIntent().getIntExtra("value", 0));

		// a visitor sees my voice intro with its play button and seconds
		String[] visitor = JobTestSupport.freshUser("访客甲");
		JobTestSupport.loggedInAs(visitor[0], visitor[1]);
		UserInfo mine = new UserInfo();
		mine.setUid(me[0]);
		final Activity look = Robolectric.buildActivity(UserInfoOtherActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserInfoOtherActivity.class).putExtra("userInfo", mine)).setup().get();
		assertTrue(await(() -> look.findViewById(R.id.voice_play_pause_img) != null && JobTestSupport.seen(look.findViewById(R.id.voice_play_pause_img))
				&& shows(look.findViewById(R.id.uservoice_view), seconds) && shows(look, "学生")));

		// 删除 on the kept recording takes it off my profile for him too
		JobTestSupport.loggedInAs(me[0], me[1]);
		final Activity drop = Robolectric.buildActivity(SetVoiceActivity.class).setup().get();
		drop.findViewById(R.id.btn_ll).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		drop.findViewById(R.id.btn_ll).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(await(() -> shows(drop, "按住录音")));
		JobTestSupport.loggedInAs(visitor[0], visitor[1]);
		final Activity again2 = Robolectric.buildActivity(UserInfoOtherActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserInfoOtherActivity.class).putExtra("userInfo", mine)).setup().get();
		assertTrue(await(() -> shows(again2, "资料甲")) && !shows(again2.findViewById(R.id.uservoice_view), seconds));
	}

	/** How many times a profile's answer has told the Me tab of it (change_data 11, the answer's last step). */
	private static long toldMeTab() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> "com.xiehou.action.me.change_data"
				.equals(i.getAction()) && i.getIntExtra("type", 0) == 11).count();
	}

	/** Taps the tile of the edit screen's album (a DraggableGridView, which finds the tile by the touch). */
	private static void tapTile(ViewGroup album, int i) throws Exception {
		assertTrue(await(() -> JobTestSupport.seen(album.getChildAt(i))));
		View tile = album.getChildAt(i);
		float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
		album.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		album.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A head picked from the album on the edit screen (相册), cropped and sent (CropAndSendImg, the Qiniu replacement)
	 * is the head that my profile, loaded again, opens in large. A photo added to the album (添加) is kept, and 删除照片
	 * removes it; a background sent from 点击更换背景 and saved is the one another user sees on my profile.
	 */
	@Test
	public void aNewHeadStaysAfterTheProfileReloads() throws Exception {
		String[] me = JobTestSupport.freshUser("资料乙");
		BackendServer.state().user(me[0]).put("dynamic", new JSONObject().put("vipLevel", 1));
		JobTestSupport.loggedInAs(me[0], me[1]);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = File.createTempFile("head", ".jpg");
		ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		Activity self = Robolectric.buildActivity(UserInfoSelfActivity.class).setup().get();
		self.findViewById(R.id.title_right_tv).performClick();
		Activity edit = Robolectric.buildActivity(UserInfoEditActivity.class, shadowOf(self).getNextStartedActivity())
				.setup().get();
		final View headView = shown(edit.getWindow().getDecorView(), R.id.head_img);
		assertTrue(await(() -> JobTestSupport.seen(headView)));
		assertTrue(headView.getParent() == edit.findViewById(R.id.wallpaper_rl)); // on the wallpaper, not between the rows
		headView.performClick();
		JobTestSupport.pick("相册");
		String head = new JSONObject(JobTestSupport.send(edit, picture).getStringExtra("json")).getString("url1");

		ViewGroup album = (ViewGroup) edit.findViewById(R.id.gridview);
		tapTile(album, 0);
		JobTestSupport.pick("相册");
		JobTestSupport.send(edit, picture);
		JSONArray photos = BackendServer.state().user(me[0]).getJSONArray("albums");
		assertTrue(photos.length() == 1 && album.getChildCount() == 2);
		tapTile(album, 0);
		final Activity photo = Robolectric.buildActivity(UserPhotoAlbumActivity.class,
				shadowOf(edit).getNextStartedActivity()).setup().get();
		assertTrue(JobTestSupport.seen(photo.findViewById(R.id.pic_operation_tv)));
		photo.findViewById(R.id.pic_operation_tv).performClick();
		assertTrue(await(() -> photos.length() == 0 && shows(photo, "0/0")));

		assertTrue(JobTestSupport.seen(edit.findViewById(R.id.wallpaper_rl)));
		edit.findViewById(R.id.wallpaper_rl).performClick();
		JobTestSupport.pick("从相册选择");
		Intent changing = shadowOf(edit).getNextStartedActivity();
		Activity background = Robolectric.buildActivity(SetBackgroundActivity.class, changing).setup().get();
		JobTestSupport.send(background, picture);
		shadowOf(edit).receiveResult(changing, shadowOf(background).getResultCode(), shadowOf(background).getResultIntent());
		edit.findViewById(R.id.title_right_tv).performClick();
		assertTrue(await(() -> edit.isFinishing()));

		final long told = toldMeTab();
		final Activity again = Robolectric.buildActivity(UserInfoSelfActivity.class).setup().get();
		// (its answer, which it tells the Me tab of, is awaited before the user changes: it writes to my database, closed by the change)
		assertTrue(await(() -> shows(again, "资料乙") && toldMeTab() > told));
		shown(again.getWindow().getDecorView(), R.id.head_img).performClick();
		assertEquals(head, shadowOf(again).getNextStartedActivity().getStringExtra("small_url"));

		String[] other = JobTestSupport.freshUser("访客");
		JobTestSupport.loggedInAs(other[0], other[1]);
		UserInfo mine = new UserInfo();
		mine.setUid(me[0]);
		final UserInfoOtherActivity look = Robolectric.buildActivity(UserInfoOtherActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserInfoOtherActivity.class).putExtra("userInfo", mine))
				.setup().get();
		assertTrue(await(() -> look.wallpaper_rl.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) look.wallpaper_rl.getBackground()).getBitmap().getPixel(1, 1) == Color.BLACK));
	}

	/**
	 * On a phone 480 wide upright, a crop for a tall picture (other_msg: its height 416/235 of its width) raised the
	 * crop's minimum height; turned across (800 wide), an 800x800 picture of 600 KB picked for the head is not too small.
	 */
	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void aHeadPickedAcrossAfterATallCropIsNotTooSmall() throws Exception {
		String[] me = JobTestSupport.freshUser("资料戊");
		JobTestSupport.loggedInAs(me[0], me[1]);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = File.createTempFile("head", ".png");
		BufferedImage image = new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB);
		Random noise = new Random(1);
		for (int y = 0; y < 250; y++)
			for (int x = 0; x < 800; x++)
				image.setRGB(x, y, noise.nextInt());
		ImageIO.write(image, "png", picture);
		Robolectric.buildActivity(CropAndSendImg.class, new Intent(RuntimeEnvironment.getApplication(), CropAndSendImg.class)
				.putExtra("path", picture.getPath()).putExtra("other_msg", true)).setup();
		RuntimeEnvironment.setQualifiers("+land");
		Activity self = Robolectric.buildActivity(UserInfoSelfActivity.class).setup().get();
		self.findViewById(R.id.title_right_tv).performClick();
		Activity edit = Robolectric.buildActivity(UserInfoEditActivity.class, shadowOf(self).getNextStartedActivity())
				.setup().get();
		shown(edit.getWindow().getDecorView(), R.id.head_img).performClick();
		JobTestSupport.pick("相册");
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		Activity crop = Robolectric.buildActivity(CropAndSendImg.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		assertTrue("the crop turned the picture down as too small", !crop.isFinishing());
	}

	/** A head taken with 拍照 on 认证头像 goes on to the crop when the system recreated the screen while the camera was open. */
	@Test
	public void aPhotoTakenWhileTheScreenWasRecreatedGoesOnToTheCrop() throws Exception {
		String[] me = JobTestSupport.freshUser("资料己");
		JobTestSupport.loggedInAs(me[0], me[1]);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<AuthenHeadEnterActivity> screen = Robolectric.buildActivity(AuthenHeadEnterActivity.class).setup();
		screen.get().findViewById(R.id.authen_btn_1).performClick();
		JobTestSupport.pick("拍照");
		Intent camera = shadowOf(screen.get()).getNextStartedActivity();
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		screen.recreate();
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(screen.get()).getNextStartedActivity();
		assertTrue("the photo was taken as an error", crop != null && photo.getPath().equals(crop.getStringExtra("path")));
	}

	/** The Me tab's VIP row names the level of a user without VIP (its picture is for VIPs only). */
	@Test
	public void theMeTabNamesTheVipLevelOfAUserWithoutVip() throws Exception {
		String[] me = JobTestSupport.freshUser("资料丁");
		JobTestSupport.loggedInAs(me[0], me[1]);
		Activity main = Robolectric.buildActivity(os.xiehou360.im.mei.activity.MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_me_tv).performClick();
		final View[] vip = new View[1];
		assertTrue(await(() -> (vip[0] = shown(main.getWindow().getDecorView(), R.id.me_vip_tv)) != null
				&& shows(vip[0], "普通用户") && JobTestSupport.seen(vip[0])));
	}

	/**
	 * My profile's 勋章 row lists a seeded title (its detail names it); from 头衔显示 a held head frame is worn and
	 * stays worn when the frames are listed again; the level row shows the level that my glamour reaches.
	 */
	@Test
	public void titlesFramesAndLevelsComeFromMyState() throws Exception {
		String[] me = JobTestSupport.freshUser("资料丙");
		BackendServer.state().table("user_boxes").put(new JSONObject().put("uid", me[0]).put("boxId", 2));
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", me[0]).put("glamour", 900));
		BackendServer.state().table("manito_gods").put(new JSONObject().put("id", 99).put("uid", me[0]).put("godCode", 2));
		JobTestSupport.loggedInAs(me[0], me[1]);
		final Activity self = Robolectric.buildActivity(UserInfoSelfActivity.class).setup().get();
		assertTrue(await(() -> shows(self, "资料丙")));
		// a 大神 (his post of 大神降临) with a place on the 魅力榜 (his glamour) shows both marks, and no other star
		View decor = self.getWindow().getDecorView();
		assertTrue(await(() -> shown(decor, R.id.god_img) != null && shown(decor, R.id.star_charm_img) != null));
		assertTrue(shown(decor, R.id.star_rich_img) == null && shown(decor, R.id.star_love_img) == null);

		assertTrue(JobTestSupport.seen(self.findViewById(R.id.me_medal_ll)));
		self.findViewById(R.id.me_medal_ll).performClick();
		Activity titles = Robolectric.buildActivity(UserTitleListActivity.class, shadowOf(self).getNextStartedActivity())
				.setup().get();
		final AdapterView<?> grid = (AdapterView<?>) titles.findViewById(R.id.gridview);
		assertTrue(await(() -> grid.getChildCount() == 2 && JobTestSupport.seen(grid.getChildAt(0))));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != null
				&& shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "初来乍到")));
		assertTrue(JobTestSupport.seen(ShadowDialog.getLatestDialog().findViewById(R.id.img_close)));

		View row = JobTestSupport.find(self.getWindow().getDecorView(), "头衔显示");
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		assertTrue(JobTestSupport.seen(row));
		ListView rows = (ListView) row.getParent();
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		final Activity frame = Robolectric.buildActivity(os.xiehou360.im.mei.newincrease.actvitity.HeadFrameActivity.class,
				shadowOf(self).getNextStartedActivity()).setup().get();
		assertTrue(await(() -> shows(frame, "1/2") && shows(frame, "Lv.3 人见人爱")));
		// (the change button has no picture of its own yet: shown, with a size)
		View change = frame.findViewById(R.id.ib_change_head);
		assertTrue(change.isShown() && change.getWidth() > 0 && change.getHeight() > 0);
		change.performClick();
		Intent boxes = shadowOf(frame).getNextStartedActivity();
		final ViewGroup list = (ViewGroup) Robolectric.buildActivity(
				os.xiehou360.im.mei.newincrease.actvitity.UserBoxListActivity.class, boxes).setup().get()
				.findViewById(R.id.rv_head_frame);
		assertTrue(await(() -> list.getChildCount() == 2 && JobTestSupport.seen(list.getChildAt(1))));
		assertTrue(JobTestSupport.seen(list.getChildAt(0).findViewById(R.id.rl_mask))); // not held: dimmed
		list.getChildAt(1).performClick();
		assertTrue(await(() -> list.getChildAt(1).findViewById(R.id.iv_selected).isShown())); // worn before reopening
		final ViewGroup again = (ViewGroup) Robolectric.buildActivity(
				os.xiehou360.im.mei.newincrease.actvitity.UserBoxListActivity.class, boxes).setup().get()
				.findViewById(R.id.rv_head_frame);
		assertTrue(await(() -> again.getChildCount() == 2
				&& again.getChildAt(1).findViewById(R.id.iv_selected).isShown()));

		assertTrue(JobTestSupport.seen(self.findViewById(R.id.level_title_ll)));
		self.findViewById(R.id.level_title_ll).performClick();
		final Activity level = Robolectric.buildActivity(UserLevelDetailActivity.class,
				shadowOf(self).getNextStartedActivity()).setup().get();
		assertTrue(await(() -> shows(level, "Lv.3")));
	}
}
