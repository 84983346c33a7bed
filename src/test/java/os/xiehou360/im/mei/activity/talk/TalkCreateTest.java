package os.xiehou360.im.mei.activity.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.await;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.talk.img.bean.TalkPublishInfo;
import stubs.server.BackendServer;

/**
 * Rules of the publish path's side screens: TalkCreateTxtActivity refuses an empty post and sends a
 * typed one (dongtai46.add, into the feed's table); a mood tag needs text, and the tag chosen through
 * SelectImageAddTagActivity's menu and TalkCreateMoodTagActivity shows on the image. Posts published from
 * TalkCreateWithImgActivity into the feed (TalkNewFragment): a text post after an image post is stored without
 * the image, and the feed, empty before, shows the posts without its empty view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class TalkCreateTest {

	private static boolean feedHas(String uid, String text) throws Exception {
		synchronized (BackendServer.state()) {
			JSONArray posts = BackendServer.state().table("dongtai");
			for (int i = 0; i < posts.length(); i++) {
				if (uid.equals(posts.getJSONObject(i).optString("uid"))
						&& text.equals(posts.getJSONObject(i).optString("context"))) {
					return true;
				}
			}
			return false;
		}
	}

	/** Publishes a post through TalkCreateWithImgActivity (as its draft "info") and waits until it is stored. */
	private static JSONObject publish(Activity feed, String text, String image) throws Exception {
		TalkPublishInfo draft = new TalkPublishInfo();
		List<String> imgs = new ArrayList<String>();
		if (image != null) {
			imgs.add(image);
		}
		draft.setImgurls(imgs);
		draft.setContext(text);
		Robolectric.buildActivity(TalkCreateWithImgActivity.class,
				new Intent(feed, TalkCreateWithImgActivity.class).putExtra("info", draft)).setup().get()
				.findViewById(R.id.title_right_tv).performClick();
		// a post without images is sent half a second after the feed gets it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final JSONObject[] stored = new JSONObject[1];
		final String context = text;
		assertTrue(await(new JobTestSupport.Condition() {
			public boolean holds() {
				synchronized (BackendServer.state()) {
					stored[0] = BackendServer.state().find("dongtai", "context", context);
				}
				return stored[0] != null;
			}
		}));
		return stored[0];
	}

	@Test
	public void aTextPostAfterAnImagePostCarriesNoImage() throws Exception {
		final String[] me = JobTestSupport.freshUser("先图后字");
		JobTestSupport.loggedInAs(me[0], me[1]);
		synchronized (BackendServer.state()) { // a feed with no posts yet: it opens on its empty view
			for (JSONArray posts = BackendServer.state().table("dongtai"); posts.length() > 0;)
				posts.remove(0);
		}
		Activity feed = Robolectric.buildActivity(TalkMainActivity.class).setup().get();
		assertTrue(await(() -> JobTestSupport.seen(feed.findViewById(R.id.empty_view))));
		// 发布 opens the tag menu: its heading, the tags side by side; a tag opens the publish screen with it
		final android.support.v4.app.Fragment tab = ((android.support.v4.app.FragmentActivity) feed).getSupportFragmentManager().getFragments().get(0);
		tab.getView().findViewById(R.id.title_right_imagebutton).performClick();
		final java.lang.reflect.Field menu = TalkNewFragment.class.getDeclaredField("menuWindow");
		menu.setAccessible(true);
		assertTrue(await(() -> menu.get(tab) != null));
		View pop = ((android.widget.PopupWindow) menu.get(tab)).getContentView();
		GridView tags = (GridView) pop.findViewById(R.id.gv_talk_select_tag);
		assertTrue(JobTestSupport.shows(pop, "选一个标签发布") && tags.getChildAt(1).getTop() == tags.getChildAt(0).getTop());
		tags.performItemClick(tags.getChildAt(1), 1, 1);
		assertEquals("征男友", shadowOf(feed).getNextStartedActivity().getStringExtra("talk_select_tag"));
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "first-post.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(publish(feed, "with-image-" + me[0], picture.getAbsolutePath()).optString("imgurls").length() > 0);
		assertEquals("", publish(feed, "text-only-" + me[0], null).optString("imgurls"));
		assertTrue(await(() -> JobTestSupport.shows(feed, "text-only-" + me[0])));
		assertFalse("the feed's 还没有恋恋说 left with its posts", JobTestSupport.seen(feed.findViewById(R.id.empty_view)));
	}

	/** A fresh user's 我的恋恋说 (TalkByUidActivity) and the editor that its 发布 opens for the tag 征男友. */
	private static Activity[] mineAndEditor(String name) throws Exception {
		String[] me = JobTestSupport.freshUser(name);
		JobTestSupport.loggedInAs(me[0], me[1]);
		final Activity mine = Robolectric.buildActivity(TalkByUidActivity.class, new Intent().putExtra("talk_uid", me[0])).setup().get();
		mine.findViewById(R.id.title_right_imagebutton).performClick();
		final java.lang.reflect.Field menu = TalkByUidActivity.class.getDeclaredField("menuWindow");
		menu.setAccessible(true);
		assertTrue(await(() -> menu.get(mine) != null));
		GridView tags = (GridView) ((android.widget.PopupWindow) menu.get(mine)).getContentView().findViewById(R.id.gv_talk_select_tag);
		assertTrue(await(() -> tags.getChildCount() > 1));
		tags.performItemClick(tags.getChildAt(1), 1, 1);
		return new Activity[] { mine, Robolectric.buildActivity(TalkCreateWithImgActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get() };
	}

	/** 我的恋恋说's 发布 (TalkByUidActivity): its post, sent with the tag's id only, shows under the tag picked. */
	@Test
	public void aPostPublishedFromMyPostsShowsItsTag() throws Exception {
		Activity[] opened = mineAndEditor("我的标签");
		final Activity mine = opened[0], create = opened[1];
		((android.widget.TextView) create.findViewById(R.id.et_talk_msg)).setText("找个伴");
		create.findViewById(R.id.title_right_tv).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(await(() -> JobTestSupport.shows(mine, "#征男友 找个伴")));
		View words = JobTestSupport.find(mine.getWindow().getDecorView(), "#征男友 找个伴"); // a tap on its words opens it
		int[] at = new int[2];
		words.getLocationInWindow(at);
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP })
			mine.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action,
					at[0] + words.getWidth() / 2, at[1] + words.getHeight() / 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TalkDetailInfoActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * 我的恋恋说: a picture post whose upload token finds no network shows 话题发布失败，请重试; with it pending, "+"
	 * opens it in the editor, whose 发布 (network back) publishes it here under its tag.
	 */
	@Test
	public void aPicturePostThatFailedIsPublishedAgainFromMyPosts() throws Exception {
		Activity[] opened = mineAndEditor("图帖重发");
		final Activity mine = opened[0], create = opened[1];
		GridView pictures = (GridView) create.findViewById(R.id.gv_talk_publish_img); // its last cell opens the picture library
		pictures.performItemClick(pictures.getChildAt(pictures.getCount() - 1), pictures.getCount() - 1, pictures.getCount() - 1);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "again.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(picture.getAbsolutePath());
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("select_img_for_talk", chosen));
		((android.widget.TextView) create.findViewById(R.id.et_talk_msg)).setText("再发一次");
		String[] proxy = { System.getProperty("http.proxyPort"), System.getProperty("https.proxyPort") };
		System.setProperty("http.proxyPort", "1");
		System.setProperty("https.proxyPort", "1");
		try {
			create.findViewById(R.id.title_right_tv).performClick();
			assertTrue(await(() -> JobTestSupport.shows(mine, "话题发布失败，请重试")));
		} finally {
			System.setProperty("http.proxyPort", proxy[0]);
			System.setProperty("https.proxyPort", proxy[1]);
		}
		mine.findViewById(R.id.title_right_imagebutton).performClick();
		Robolectric.buildActivity(TalkCreateWithImgActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get()
				.findViewById(R.id.title_right_tv).performClick();
		assertTrue(await(() -> JobTestSupport.shows(mine, "#征男友 再发一次")));
	}

	/** The feed's tag menu → 自定义标签: a tag added there is listed in the menu, a post under it shows it, 删除 drops it. */
	@Test
	public void aCustomTagIsListedPostedUnderAndDeleted() throws Exception {
		String[] me = JobTestSupport.freshUser("自定标签");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final Activity feed = Robolectric.buildActivity(TalkMainActivity.class).setup().get();
		final android.support.v4.app.Fragment tab = ((android.support.v4.app.FragmentActivity) feed).getSupportFragmentManager().getFragments().get(0);
		TalkUsrTagActivity edit = customTags(feed, tab);
		assertTrue(JobTestSupport.shows(edit, "已选0个") && !JobTestSupport.shows(edit, "旅行")); // none of his own yet
		android.widget.EditText box = (android.widget.EditText) edit.findViewById(R.id.et_talk_search_tag);
		for (String name : new String[] { "爬山", "游泳", "跑步", "读书", "电影", "唱歌" }) { // he keeps six: each added clears the box
			box.setText(name);
			tap(edit.findViewById(R.id.btn_talk_tag_add));
			assertTrue(name, await(() -> box.getText().length() == 0));
		}
		assertTrue(await(() -> JobTestSupport.shows(edit, "#爬山")));
		tap(edit.findViewById(R.id.title_right_tv)); // 排序 lists them without the name box and 添加标签
		Activity sort = Robolectric.buildActivity(TalkUsrTagSortActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		assertFalse(JobTestSupport.seen(sort.findViewById(R.id.et_talk_search_tag)) || JobTestSupport.shows(sort, "添加标签"));
		GridView tags = tagMenu(tab);
		int at = 3; // after the fixed ones
		assertTrue(JobTestSupport.shows(tags.getChildAt(at), "爬山") && JobTestSupport.seen(tags.getChildAt(at)));
		tags.performItemClick(tags.getChildAt(at), at, at);
		Activity create = Robolectric.buildActivity(TalkCreateWithImgActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		((android.widget.TextView) create.findViewById(R.id.et_talk_msg)).setText("上山去" + me[0]);
		tap(create.findViewById(R.id.title_right_tv));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(await(() -> JobTestSupport.shows(feed, "#爬山 上山去" + me[0])));
		TalkUsrTagActivity again = customTags(feed, tab);
		View row = JobTestSupport.find(again.getWindow().getDecorView(), "#爬山");
		tap(((View) row.getParent()).findViewById(R.id.tv_talk_delete));
		assertTrue(await(() -> !JobTestSupport.shows(again, "#爬山")));
		assertFalse(JobTestSupport.shows(tagMenu(tab), "爬山"));
	}

	/** Taps 发布 on the feed's tab and waits for its tag menu; answers the menu's tags. */
	private static GridView tagMenu(android.support.v4.app.Fragment tab) throws Exception {
		final java.lang.reflect.Field menu = TalkNewFragment.class.getDeclaredField("menuWindow");
		menu.setAccessible(true);
		final Object before = menu.get(tab);
		tap(tab.getView().findViewById(R.id.title_right_imagebutton));
		assertTrue(await(() -> menu.get(tab) != before && menu.get(tab) != null));
		return (GridView) ((android.widget.PopupWindow) menu.get(tab)).getContentView().findViewById(R.id.gv_talk_select_tag);
	}

	/** Opens 自定义标签 from the feed's tag menu. */
	private static TalkUsrTagActivity customTags(Activity feed, android.support.v4.app.Fragment tab) throws Exception {
		tap(((View) tagMenu(tab).getParent()).findViewById(R.id.tv_user_config));
		return Robolectric.buildActivity(TalkUsrTagActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
	}

	/** Taps a control the user sees. */
	private static void tap(View v) {
		assertTrue(v + " is shown", JobTestSupport.seen(v));
		v.performClick();
	}

	@Test
	public void postsNeedTextAndAChosenTagShowsOnTheImage() throws Exception {
		final String[] me = JobTestSupport.freshUser("写字的人");
		JobTestSupport.loggedInAs(me[0], me[1]);

		final TalkCreateTxtActivity txt = Robolectric.buildActivity(TalkCreateTxtActivity.class).setup().get();
		View send = txt.findViewById(R.id.title_right_tv);
		assertFalse(send.isEnabled());
		send.performClick();
		assertEquals("内容不得为空", ShadowToast.getTextOfLatestToast());
		assertFalse(txt.isFinishing());
		final String text = "今天天气很好 " + me[0];
		txt.inputEdit.setText(text);
		assertTrue(send.isEnabled());
		send.performClick();
		assertTrue(await(new JobTestSupport.Condition() {
			public boolean holds() {
				return txt.isFinishing();
			}
		}));
		assertTrue(feedHas(me[0], text));

		// a tag on a picture: the editor's menu opens the mood tag screen
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tag-me.jpg");
		Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		SelectImageAddTagActivity editor = Robolectric.buildActivity(SelectImageAddTagActivity.class,
				new Intent().putExtra("image_path", picture.getAbsolutePath())).setup().get();
		editor.findViewById(R.id.ll_talk_add_tag).performClick();
		((ViewGroup) editor.tagMenu.getContentView()).getChildAt(0).performClick();
		Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(TalkCreateMoodTagActivity.class.getName(), started.getComponent().getClassName());

		TalkCreateMoodTagActivity mood = Robolectric.buildActivity(TalkCreateMoodTagActivity.class, started)
				.setup().get();
		mood.inputEdit.setText("   ");
		mood.findViewById(R.id.btn_loc_add).performClick();
		assertEquals("请输入需要添加的内容", ShadowToast.getTextOfLatestToast());
		assertFalse(mood.isFinishing());
		GridView faces = (GridView) mood.findViewById(R.id.gv_face_mood);
		faces.performItemClick(null, 3, 3);
		mood.inputEdit.setText("晒太阳");
		mood.findViewById(R.id.btn_loc_add).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(mood).getResultCode());
		Intent tag = shadowOf(mood).getResultIntent();
		assertEquals("开心 晒太阳", tag.getStringExtra("talk_add_tag_name"));

		shadowOf(editor).receiveResult(started, Activity.RESULT_OK, tag);
		assertEquals(1, editor.tags.size());
		assertTrue(JobTestSupport.shows(editor.findViewById(R.id.tagsContainer), "开心 晒太阳"));
	}
}
