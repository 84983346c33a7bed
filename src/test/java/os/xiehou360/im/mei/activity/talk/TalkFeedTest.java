/*
 * Drives the post feed screens under Robolectric against an in-process BackendServer, whose tables
 * the tests seed before building screens and read back after publishing. Each test builds
 * activities, replays the intents they record as started, and polls the main looper through
 * awaitText or JobTestSupport.await until the expected text or state appears. setUp runs first and
 * leaves a stored user that later tests may replace with JobTestSupport.loggedInAs. The private
 * helpers walk view trees: contains searches text views and every adapter row, picture takes the
 * first image view depth-first, and likes and like act on the shown list rows that hold a given
 * text.
 */
package os.xiehou360.im.mei.activity.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.marry.MarryDiaryImageActivity;
import os.xiehou360.im.mei.activity.talk.img.bean.TalkPublishInfo;
import stubs.server.BackendServer;

/**
 * The post feed (TalkMainActivity, its TalkNewFragment asking dongtai46.getNewest) and
 * publishing (TalkCreateWithImgActivity's broadcast, the image going up through ImgHandler and the Qiniu
 * replacement, dongtai46.add), read back in the feed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class TalkFeedTest {

	/**
	 * Runs before every test, so screens built without loggedInAs still find a uid and login code
	 * in shared preferences.
	 */
	@Before
	public void setUp() throws Exception {
		// Each screen asks the backend for data as it is set up, so the server has to be running
		// before any activity is built.
		BackendServer.start();
		SharedPreEditor.saveChangeUserInfo_comm(RuntimeEnvironment.getApplication(), "Uid", "10001");
		SharedPreEditor.saveChangeUserInfo_comm(RuntimeEnvironment.getApplication(), "loginCode", "k10001seed");
	}

	@Test
	public void feedShowsTheNewestPosts() throws Exception {
		// The post holds one face code in its text, two in its comment and two comma-separated
		// image urls; the detail checks below count one and two image spans and expect the whole
		// imgurls string to reach the large view.
		JSONObject post = new JSONObject().put("id", "77001").put("uid", "10002").put("name", "周文")
				.put("context", "feed-post-77001 [f001]").put("imgurls", "http://img.example/77001a.jpg,http://img.example/77001b.jpg").put("lastUpdateTime", "2026-01-02 10:00:00")
				.put("pls", new org.json.JSONArray().put(new JSONObject().put("id", "1").put("name", "李雷").put("replayContext", "好美 [f000][f003]")));
		// The shared state is read and written under its own monitor, the same lock every state
		// access in this file takes.
		synchronized (BackendServer.state()) {
			BackendServer.state().table("dongtai").put(post);
		}
		Activity main = Robolectric.buildActivity(TalkMainActivity.class).setup().get();
		assertTrue("the post is not in the feed", awaitText(main, "feed-post-77001"));
		// its row opens the post's detail, which draws the faces of the post and of its comments
		AdapterView<?> feed = (AdapterView<?>) main.findViewById(R.id.listview);
		// The first post sits after any list headers: with one header it is position 1. getView
		// with a null convertView builds a fresh row to pass as the clicked view.
		int row = ((android.widget.ListView) feed).getHeaderViewsCount();
		feed.performItemClick(feed.getAdapter().getView(row, null, feed), row, feed.getAdapter().getItemId(row));
		// Robolectric only records the started intent, so the detail screen is built from it by
		// hand.
		Activity detail = Robolectric.buildActivity(TalkDetailInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(awaitText(detail, "李雷：好美"));
		// The text still contains the raw codes, so the full string finds the comment's view; the
		// codes are covered by spans, not removed.
		TextView comment = JobTestSupport.find(detail.getWindow().getDecorView(), "李雷：好美 [f000][f003]");
		assertEquals(2, ((android.text.Spanned) comment.getText()).getSpans(0, comment.length(), android.text.style.ImageSpan.class).length);
		TextView text = JobTestSupport.find(detail.getWindow().getDecorView(), "feed-post-77001 [f001]");
		assertEquals(1, ((android.text.Spanned) text.getText()).getSpans(0, text.length(), android.text.style.ImageSpan.class).length);
		// it shows the post's pictures, a tap on one opens the large view of them
		final ImageView picture = picture(detail.findViewById(R.id.talk_ll_detail));
		assertTrue("the post's picture is not seen", picture != null && JobTestSupport.await(() -> JobTestSupport.seen(picture)));
		picture.performClick();
		Intent big = shadowOf(detail).getNextStartedActivity();
		assertEquals(MarryDiaryImageActivity.class.getName(), big.getComponent().getClassName());
		// The large view is handed every url at once, as the comma-joined string, not only the
		// tapped one.
		assertEquals(post.getString("imgurls"), big.getStringExtra("imageBig"));
		detail.findViewById(R.id.title_left_tv).performClick(); // its title bar's 返回 closes it
		assertTrue(detail.isFinishing());
		// the tab shown is the one checked
		assertTrue(((android.widget.RadioButton) JobTestSupport.find(main.findViewById(R.id.contacts_rg), "新鲜事")).isChecked());
		// 标签 searches the labels: the hot ones show, a word finds its label, which opens the label's posts
		View tags = main.findViewById(R.id.title_right_imagebutton_share);
		assertTrue(JobTestSupport.seen(tags));
		tags.performClick();
		final Activity search = Robolectric.buildActivity(TalkSearchTagActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		assertTrue(JobTestSupport.seen(search.findViewById(R.id.btn_talk_tag_search)));
		assertTrue(awaitText(search, "美食"));
		((TextView) search.findViewById(R.id.et_talk_search_tag)).setText("旅");
		final AdapterView<?> found = (AdapterView<?>) search.findViewById(R.id.lv_talk_search_result);
		assertTrue(JobTestSupport.await(() -> found.isShown() && JobTestSupport.shows(found, "旅行")));
		found.performItemClick(null, 1, 0);
		assertEquals(TalkTopicActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPublishedPostWithAnImageShowsInTheFeed() throws Exception {
		// The feed is built before publishing so that it is already running when the publish
		// broadcast comes and can show the notice and the new post.
		Activity main = Robolectric.buildActivity(TalkMainActivity.class).setup().get();
		File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "publish-test.png");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// try-with-resources closes the stream, so the PNG is complete on disk before the publish
		// screen reads it.
		try (FileOutputStream out = new FileOutputStream(img)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		TalkPublishInfo draft = new TalkPublishInfo();
		List<String> imgs = new ArrayList<String>();
		imgs.add(img.getAbsolutePath());
		draft.setImgurls(imgs);
		draft.setContext("published-post-with-image");
		Intent it = new Intent(main, TalkCreateWithImgActivity.class).putExtra("info", draft);
		Activity create = Robolectric.buildActivity(TalkCreateWithImgActivity.class, it).setup().get();
		assertTrue("表情 and @ are shown", JobTestSupport.seen(create.findViewById(R.id.talk_iv_face)) && JobTestSupport.seen(create.findViewById(R.id.talk_iv_at)));
		android.widget.GridView pictures = (android.widget.GridView) create.findViewById(R.id.gv_talk_publish_img);
		// Equal tops mean the picture at position 0 and the add cell at position 1 lie on one grid
		// row.
		assertEquals("the add cell stands beside the picture", pictures.getChildAt(0).getTop(), pictures.getChildAt(1).getTop());
		// With the draft's single picture at position 0, position 1 is the add cell.
		pictures.performItemClick(pictures.getChildAt(1), 1, 1); // 添加 opens the chooser, whose left button (相册) lists the albums
		Activity chooser = Robolectric.buildActivity(SelectImageActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
		JobTestSupport.find(chooser.getWindow().getDecorView(), "相册").performClick();
		assertEquals(SelectAlbumActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		// Publishing goes through the title bar's right button; the feed then gets the post and
		// the upload result.
		create.findViewById(R.id.title_right_tv).performClick();
		assertTrue("the published post is not in the feed", awaitText(main, "published-post-with-image"));
		assertEquals("话题发布成功", ((TextView) main.findViewById(R.id.tv_talk_publish_notice)).getText().toString());
		JSONObject stored = null;
		synchronized (BackendServer.state()) {
			stored = BackendServer.state().find("dongtai", "context", "published-post-with-image");
		}
		// The stored imgurls must start with the image host's prefix, which shows the local file
		// path was swapped for an uploaded url before the post was sent.
		assertTrue("no image url was sent: " + stored, stored.optString("imgurls").startsWith("http://img.example/"));
	}

	/** The picture chooser on a phone with no pictures (its grid gets no adapter): 完成 closes it. */
	@Test
	public void theChooserWithNoPicturesClosesOnFinish() throws Exception {
		Activity chooser = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
		// Runs the chooser's pending main-looper tasks so its loading is done before 完成 is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		chooser.findViewById(R.id.tv_sct_img_finish).performClick();
		assertTrue(chooser.isFinishing());
	}

	/**
	 * The feed's likes and 关注: a like counts for everyone but shows as liked only to its liker, so another reader adds
	 * his own; the 关注 tab (dongtai46.getAtt) lists the posts of those the reader follows, not a stranger's.
	 */
	@Test
	public void aLikeIsTheLikersOwnAndTheFollowTabListsTheFollowed() throws Exception {
		// Index 0 of each freshUser pair is the uid; both entries are what loggedInAs takes.
		String[] author = JobTestSupport.freshUser("被赞作者"), stranger = JobTestSupport.freshUser("陌生作者");
		final String liked = "liked-post-" + author[0], other = "stranger-post-" + stranger[0];
		synchronized (BackendServer.state()) {
			// Each post's id is its author's uid, which keeps ids apart between fresh users; the
			// liked post belongs to the author the fan will follow.
			BackendServer.state().table("dongtai").put(new JSONObject().put("id", author[0]).put("uid", author[0])
					.put("context", liked).put("lastUpdateTime", "2026-01-02 10:00:00"));
			BackendServer.state().table("dongtai").put(new JSONObject().put("id", stranger[0]).put("uid", stranger[0])
					.put("context", other).put("lastUpdateTime", "2026-01-02 10:00:00"));
		}
		String[] fan = JobTestSupport.freshUser("点赞粉丝");
		// The fan follows only the author (uid to tid), so the 关注 tab should show the liked post
		// and not the stranger's.
		BackendServer.state().table("follows").put(new JSONObject().put("uid", fan[0]).put("tid", author[0]));
		JobTestSupport.loggedInAs(fan[0], fan[1]);
		final Activity main = Robolectric.buildActivity(TalkMainActivity.class).setup().get();
		final android.widget.ListView feed = (android.widget.ListView) main.findViewById(R.id.listview);
		// likes answers null while no shown row holds the text, so the await keeps polling until
		// the row is on screen with a count of 0.
		assertTrue(JobTestSupport.await(() -> "0".equals(likes(feed, liked))));
		like(feed, liked);
		assertTrue(JobTestSupport.await(() -> "1".equals(likes(feed, liked))));
		JobTestSupport.find(main.getWindow().getDecorView(), "关注").performClick();
		// The negative half is checked once, right after the followed post has shown.
		assertTrue("关注 lists the followed only", JobTestSupport.await(() -> JobTestSupport.shows(main, liked)) && !JobTestSupport.shows(main, other));

		String[] reader = JobTestSupport.freshUser("另一个读者");
		JobTestSupport.loggedInAs(reader[0], reader[1]);
		final android.widget.ListView seen = (android.widget.ListView) Robolectric.buildActivity(TalkMainActivity.class)
				.setup().get().findViewById(R.id.listview);
		// The second reader sees the fan's like in the count, yet his own tap below must still
		// raise it from 1 to 2 rather than undo it.
		assertTrue(JobTestSupport.await(() -> "1".equals(likes(seen, liked))));
		like(seen, liked);
		assertTrue("his own like is taken", JobTestSupport.await(() -> "2".equals(likes(seen, liked))));
	}

	/**
	 * Two users' notices (pushes 69, 70, 67 into the feed's 评论 tab, TalkMessageFragment): one @s the other in a
	 * post; the other, told of it, likes the post and comments on it in its detail; the poster is told of both.
	 */
	@Test
	public void anAtALikeAndACommentReachTheOtherUsersRemindTab() throws Exception {
		// pushUser makes users whose notices arrive through the push service used by reminds;
		// dropPushUsers clears them at the end.
		String[] poster = JobTestSupport.pushUser("发帖提人"), reader = JobTestSupport.pushUser("被提读者");
		JobTestSupport.loggedInAs(poster[0], poster[1]);
		Activity main = Robolectric.buildActivity(TalkMainActivity.class).setup().get();
		TalkPublishInfo draft = new TalkPublishInfo();
		draft.setImgurls(new ArrayList<String>());
		draft.setContext("提到你的帖子 ");
		Activity create = Robolectric.buildActivity(TalkCreateWithImgActivity.class,
				new Intent(main, TalkCreateWithImgActivity.class).putExtra("info", draft)).setup().get();
		create.findViewById(R.id.talk_iv_at).performClick(); // @ picks the reader among the contacts
		com.cn.nortenex.andengine.model.UserInfo at = new com.cn.nortenex.andengine.model.UserInfo();
		at.setUid(reader[0]);
		at.setName("被提读者");
		List<com.cn.nortenex.andengine.model.UserInfo> picked = new ArrayList<com.cn.nortenex.andengine.model.UserInfo>();
		picked.add(at);
		// The contact picker is never really run: receiveResult answers its recorded intent with
		// result code 1307 and the picked users under "userInfos".
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), 1307, new Intent().putExtra("userInfos", (java.io.Serializable) picked));
		create.findViewById(R.id.title_right_tv).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // a post without pictures goes half a second later
		// The picked contact's name is appended to the draft's text as an @ mention.
		assertTrue(awaitText(main, "提到你的帖子 @被提读者"));

		JobTestSupport.loggedInAs(reader[0], reader[1]);
		// After the switch to the reader, reminds waits for his push notices before opening the 评论
		// tab.
		final Activity remind = reminds();
		assertTrue(awaitText(remind, "提到你的帖子 @被提读者") && awaitText(remind, "发帖提人"));
		final android.widget.ListView feed = (android.widget.ListView) Robolectric.buildActivity(TalkMainActivity.class)
				.setup().get().findViewById(R.id.listview);
		assertTrue(JobTestSupport.await(() -> "0".equals(likes(feed, "@被提读者"))));
		like(feed, "@被提读者");
		assertTrue(JobTestSupport.await(() -> "1".equals(likes(feed, "@被提读者"))));
		android.widget.ListView rows = (android.widget.ListView) remind.findViewById(R.id.listview);
		// Clicks the first row after the headers with id 0; the notice row starts the post's
		// detail.
		rows.performItemClick(rows.getChildAt(rows.getHeaderViewsCount()), rows.getHeaderViewsCount(), 0); // the notice opens the post
		Activity detail = Robolectric.buildActivity(TalkDetailInfoActivity.class, shadowOf(remind).getNextStartedActivity()).setup().get();
		assertTrue(awaitText(detail, "提到你的帖子"));
		((TextView) detail.findViewById(R.id.talk_et)).setText("看到了，谢谢");
		// Sending the typed text adds it to the detail as a comment under the reader's name.
		detail.findViewById(R.id.talk_tv_send).performClick();
		assertTrue(awaitText(detail, "被提读者：看到了，谢谢"));
		remind.findViewById(R.id.ll_talk_comment).performClick(); // 我评论的 lists the post he commented on
		assertTrue(awaitText(Robolectric.buildActivity(TalkByUidActivity.class, shadowOf(remind).getNextStartedActivity()).setup().get(), "提到你的帖子"));

		JobTestSupport.loggedInAs(poster[0], poster[1]);
		final Activity mine = reminds(); // (a like, type 70, is kept by the app only when it comes live, not with the offline ones)
		assertTrue(awaitText(mine, "看到了，谢谢") && awaitText(mine, "被提读者"));
		// The comment's grandparent is the notice row, and its avatar view is looked up there.
		View said = JobTestSupport.find(mine.getWindow().getDecorView(), "看到了，谢谢"), head = ((View) said.getParent().getParent()).findViewById(R.id.iv_ll_usrimg);
		int[] saidAt = new int[2], headAt = new int[2];
		said.getLocationInWindow(saidAt);
		head.getLocationInWindow(headAt);
		// The comment must start right of the avatar's right edge and its top must lie above the
		// avatar's bottom edge.
		assertTrue("the comment stands beside the head", saidAt[0] >= headAt[0] + head.getWidth() && saidAt[1] < headAt[1] + head.getHeight());
		// The poster's 我发布的 count must read 1, his single post in this test.
		assertTrue(JobTestSupport.await(() -> "1".equals(((TextView) mine.findViewById(R.id.tv_talk_publish_count)).getText().toString()))); // 我发布的: his one post
		JobTestSupport.dropPushUsers();
	}

	/** The feed on its 评论 tab once the user's push has brought his post notices. */
	private static Activity reminds() throws Exception {
		// Starts the push service only long enough for the logged-in user's notices to be stored.
		org.robolectric.android.controller.ServiceController<cn.elderen.client.NotificationService> push = Robolectric
				.buildService(cn.elderen.client.NotificationService.class).create();
		// The wait's outcome is kept in a variable so the service is destroyed before the assert,
		// whether or not notices came.
		boolean came = JobTestSupport.await(() -> new os.xiehou360.im.mei.db.MessageDao(os.xiehou360.im.mei.app.XiehouApplication
				.getInstance().getSqliteInstance()).getDynamicMessage().size() > 0);
		push.destroy();
		assertTrue("the post's notices came", came);
		// A new feed is built after the notices are stored, and its 评论 tab is opened.
		Activity main = Robolectric.buildActivity(TalkMainActivity.class).setup().get();
		JobTestSupport.find(main.getWindow().getDecorView(), "评论").performClick();
		return main;
	}

	/** The like count that the list's shown row of the post shows, or null. */
	private static String likes(android.widget.ListView list, String text) {
		// Looks only at the list's current child views, so a post scrolled out of view counts as
		// absent; the first matching row wins.
		for (int i = 0; i < list.getChildCount(); i++)
			if (JobTestSupport.shows(list.getChildAt(i), text))
				return ((TextView) list.getChildAt(i).findViewById(R.id.talk_item_tv_love)).getText().toString();
		return null;
	}

	private static void like(android.widget.ListView list, String text) {
		// Taps the like control of each shown row that holds the text, so the text should pick out
		// a single post.
		for (int i = 0; i < list.getChildCount(); i++)
			if (JobTestSupport.shows(list.getChildAt(i), text))
				list.getChildAt(i).findViewById(R.id.talk_item_tv_love).performClick();
	}

	/** Idles the main looper until a text shows in the screen's views or in a row of one of its lists. */
	static boolean awaitText(Activity activity, String text) throws InterruptedException {
		// Polls for up to 15 seconds of wall time, idling the main looper each round so posted
		// results are handled, then sleeping 20 ms so background work can finish.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// contains also builds every adapter row, so a post counts even when its row is not on
			// screen.
			if (contains(activity.getWindow().getDecorView(), text)) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	private static ImageView picture(View v) {
		// Searches children before the view itself, so the deepest first image view in child order
		// is returned.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ImageView found = picture(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		// A view with no image view below it answers itself only if it is an image view, else
		// null.
		return v instanceof ImageView ? (ImageView) v : null;
	}

	private static boolean contains(View v, String text) {
		if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) {
			return true;
		}
		// A list is searched through rows freshly built from its adapter, not through its child
		// views.
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			Adapter adapter = list.getAdapter();
			// A null adapter or an empty one leaves the loop at once, and the list counts as not
			// holding the text.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, list);
				if (row != null && contains(row, text)) {
					return true;
				}
			}
			// A list's own child views are never walked, so only what its adapter returns is
			// searched.
			return false;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (contains(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
