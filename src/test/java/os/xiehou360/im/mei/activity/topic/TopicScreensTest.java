package os.xiehou360.im.mei.activity.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.nortenex.andengine.model.TopicInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.TalkPublishActivity;
import os.xiehou360.im.mei.activity.marry.MarryDiaryImageActivity;
import os.xiehou360.im.mei.image.CompressImg;
import os.xiehou360.im.mei.image.CropAndSendImg;
import stubs.server.BackendServer;

/**
 * Topics through their screens: a topic made in TopicCreateActivity (conditions, name, introduction,
 * an icon picked in TopicSelectIconActivity) is in the creator's "my topics" tab of TopicMainActivity; another user
 * finds it in the hot tab beside the seeded topics (stubs/data/backend-topic.json), joins it in
 * TopicDetailActivity and has it in their "my topics"; a post written there with two pictures from 相册 carries
 * their addresses and shows both on the topic's page, a tap on one opening the large view; its host's new introduction
 * shows when its info screen is reopened, its 广播邀请 goes on the square and its 恋恋好友 invite reaches the friend picked; another user's reply to it shows in the post's detail, to him and
 * to its writer. An open award, reached from 我参与的, takes a user's entry (a picture from 相册 and words) and lists it. The create form refuses a missing name, introduction or
 * icon; a topic the server does not know shows its error and offers no join.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicScreensTest {

	private static TopicCreateActivity openCreate(String name) throws Exception {
		String[] me = JobTestSupport.freshUser(name);
		JobTestSupport.loggedInAs(me[0], me[1]);
		final TopicCreateActivity create = Robolectric.buildActivity(TopicCreateActivity.class).setup().get();
		// the conditions (topic.createCondition) come first, then "go" opens the form
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return create.findViewById(R.id.topic_create_tv_go).isEnabled()
						&& JobTestSupport.shows(create, "已登录");
			}
		}));
		create.findViewById(R.id.topic_create_tv_go).performClick();
		return create;
	}

	private static void fill(TopicCreateActivity create, String name, String intro) {
		((EditText) create.findViewById(R.id.topic_et1)).setText(name);
		((EditText) create.findViewById(R.id.topic_et2)).setText(intro);
	}

	private static boolean toasted(final String text) throws Exception {
		return JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static TopicMainActivity openMain() throws Exception {
		return Robolectric.buildActivity(TopicMainActivity.class).setup().get();
	}

	private static boolean showsSoon(final Activity a, final String... texts) throws Exception {
		return JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				for (String text : texts) {
					if (!JobTestSupport.shows(a, text)) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Test
	public void aCreatedTopicIsInMyTopicsAndAnotherUserJoinsItFromTheHotTab() throws Exception {
		final TopicCreateActivity create = openCreate("话题主人甲");
		fill(create, "screen-test-topic", "a topic made through the screens");
		// the icon screen lists topic.icons; a tap broadcasts the choice back to the create form
		final TopicSelectIconActivity icons = Robolectric
				.buildActivity(TopicSelectIconActivity.class, new Intent().putExtra("id", 0)).setup().get();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return icons.iconList.size() == 3;
			}
		}));
		ListView iconList = icons.listView;
		iconList.getAdapter().getView(iconList.getHeaderViewsCount(), null, iconList).performClick();
		assertTrue(icons.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(JobTestSupport.seen(create.findViewById(R.id.topic_create_tv)) && JobTestSupport.shows(create.findViewById(R.id.topic_create_tv), "创建话题"));
		create.findViewById(R.id.topic_create_tv).performClick();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return create.findViewById(R.id.topic_create_ll3).getVisibility() == View.VISIBLE;
			}
		}));
		assertTrue(showsSoon(openMain(), "screen-test-topic"));
		String[] other = JobTestSupport.freshUser("话题成员乙");
		hostEditsAndInvites(create.getMyUid(), other[0]);

		// another user finds it in the hot tab (beside the seeded topics), opens it and joins
		JobTestSupport.loggedInAs(other[0], other[1]);
		// on his phone the square shows the host's 广播邀请
		assertTrue(showsSoon(Robolectric.buildActivity(os.xiehou360.im.mei.activity.SquareActivity.class).setup().get(), "快来加入话题“screen-test-topic”"));
		final TopicDetailActivity detail = fromHotTab();
		assertTrue(showsSoon(detail, "加入"));
		detail.findViewById(R.id.title_right_tv).performClick();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return detail.findViewById(R.id.title_right_tv).getVisibility() == View.GONE;
			}
		}));
		offersNoJoin(detail); // its info screen, opened after joining there, knows it
		TopicMainActivity mine = openMain();
		assertTrue(showsSoon(mine, "screen-test-topic"));
		// opened from 我参与的, its info screen offers no 加入话题 to a member
		ListView rows = (ListView) mine.findViewById(R.id.listview);
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		offersNoJoin(Robolectric.buildActivity(TopicDetailActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get());
		// nor opened from the hot tab (topic.list gives his memberRole)
		offersNoJoin(fromHotTab());
	}

	/** The host's info screen (from 我参与的): a new introduction is kept; 广播邀请 goes on the square, 恋恋好友 to the friend picked. */
	private static void hostEditsAndInvites(final String host, final String friend) throws Exception {
		TopicMainActivity mine = openMain();
		assertTrue(showsSoon(mine, "screen-test-topic"));
		((ListView) mine.findViewById(R.id.listview)).performItemClick(null, ((ListView) mine.findViewById(R.id.listview)).getHeaderViewsCount(), 0);
		Activity page = Robolectric.buildActivity(TopicDetailActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(page.findViewById(R.id.title_right_imagebutton))));
		page.findViewById(R.id.title_right_imagebutton).performClick();
		Activity info = Robolectric.buildActivity(TopicInfoActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		assertTrue(showsSoon(info, "a topic made through the screens"));
		assertEquals("1", ((android.widget.TextView) info.findViewById(R.id.topic_tv_num)).getText().toString()); // its host
		info.findViewById(R.id.topic_info_ll_introduce).performClick();
		Activity edit = Robolectric.buildActivity(TopicEditIntroduceActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.topic_et_introduce)).setText("a new introduction");
		edit.findViewById(R.id.topic_tv_save).performClick();
		assertTrue(JobTestSupport.await(() -> edit.isFinishing()));
		page.findViewById(R.id.title_right_imagebutton).performClick(); // reopened, the info screen shows the one kept
		assertTrue(showsSoon(Robolectric.buildActivity(TopicInfoActivity.class, shadowOf(page).getNextStartedActivity()).setup().get(), "a new introduction"));
		info.findViewById(R.id.topic_info_ll_add).performClick();
		Activity invite = Robolectric.buildActivity(TopicInviteActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		assertTrue(JobTestSupport.find(invite.findViewById(R.id.topic_invite_lianai), "邀请好友").getLeft() > 0); // not against the edge
		invite.findViewById(R.id.topic_invite_broadcast).performClick(); // its two invites, once topic.inviteInfo answers
		assertTrue(JobTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享“screen-test-topic”到朋友圈") != null));
		View item = JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享“screen-test-topic”到朋友圈");
		((ListView) item.getParent()).performItemClick(item, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2).performClick();
		invite.findViewById(R.id.topic_invite_lianai).performClick();
		UserInfo picked = new UserInfo();
		picked.setUid(friend);
		shadowOf(invite).receiveResult(shadowOf(invite).getNextStartedActivity(), 1307, new Intent().putExtra("userInfos", new java.util.ArrayList<UserInfo>(java.util.Arrays.asList(picked))));
		assertTrue("the invite is on the square and with the friend", JobTestSupport.await(() -> {
			synchronized (BackendServer.state()) {
				JSONObject sent = BackendServer.state().find("broadcasts", "uid", host);
				String kept = BackendServer.state().table("push_offline").toString();
				return sent != null && sent.optString("body").contains("screen-test-topic") && kept.contains("\"to\":\"" + friend + "\"") && kept.contains("邀请你加入话题“screen-test-topic”");
			}
		}));
	}

	/** The hot tab lists the seeded topics and screen-test-topic; a tap on the latter opens it. */
	private static TopicDetailActivity fromHotTab() throws Exception {
		TopicMainActivity main = openMain();
		main.findViewById(R.id.talk_rb_2).performClick();
		assertTrue(showsSoon(main, "周末去哪儿", "摄影爱好者", "screen-test-topic"));
		assertTrue(JobTestSupport.shows(main.findViewById(R.id.title_tv), "热门"));
		List hot = ((TopicHotFragment) main.fragments.get(1)).recommendTopics;
		int index = 0;
		while (!"screen-test-topic".equals(((TopicInfo) hot.get(index)).getName())) {
			index++;
		}
		((ListView) main.findViewById(R.id.mylistview)).performItemClick(null, index, index);
		return Robolectric.buildActivity(TopicDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** A member's topic page opens the topic's info screen, which offers no 加入话题. */
	private static void offersNoJoin(final Activity joined) throws Exception {
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(joined.findViewById(R.id.title_right_imagebutton))));
		joined.findViewById(R.id.title_right_imagebutton).performClick();
		Activity info = Robolectric.buildActivity(TopicInfoActivity.class, shadowOf(joined).getNextStartedActivity()).setup().get();
		assertTrue(showsSoon(info, "screen-test-topic") && !JobTestSupport.seen(info.findViewById(R.id.topic_tv_join)));
	}

	/** Whether a row of the topic's post list shows the text. */
	private static boolean lists(TopicDetailActivity detail, String text) {
		ListView list = (ListView) detail.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && JobTestSupport.shows(row, text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aPostWrittenInATopicShowsThereAndThePublishScreenCloses() throws Exception {
		String[] me = JobTestSupport.freshUser("话题发帖人");
		JobTestSupport.loggedInAs(me[0], me[1]);
		TopicInfo topic = new TopicInfo();
		topic.setTopicId("900002");
		topic.setName("摄影爱好者");
		final TopicDetailActivity detail = Robolectric
				.buildActivity(TopicDetailActivity.class, new Intent().putExtra("info", topic)).setup().get();
		// the screen takes clicks once the topic has loaded
		assertTrue(JobTestSupport.await(() -> {
			detail.findViewById(R.id.topic_detail_ll).performClick();
			return shadowOf(detail).peekNextStartedActivityForResult() != null;
		}));
		Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
		final TalkPublishActivity publish = Robolectric.buildActivity(TalkPublishActivity.class, started).setup().get();
		// two pictures from 相册, each cropped and sent (CropAndSendImg), fill the first slots and go with the post
		File photo = File.createTempFile("topic", ".png");
		ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", photo);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		View album = publish.findViewById(R.id.talk_img_pic);
		String url = "";
		for (int n = 1; n <= 2; n++) {
			assertTrue(album.isShown() && album.getWidth() > 0);
			album.performClick();
			shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(photo)));
			Intent cropping = shadowOf(publish).getNextStartedActivity();
			final Activity crop = Robolectric.buildActivity(CropAndSendImg.class, cropping).setup().get();
			crop.findViewById(R.id.cropimg_btn_send).performClick();
			assertTrue(JobTestSupport.await(() -> crop.isFinishing()));
			url += (n > 1 ? "," : "") + new JSONObject(shadowOf(crop).getResultIntent().getStringExtra("json")).getString("url1");
			shadowOf(publish).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
			final String count = String.valueOf(n);
			assertTrue(JobTestSupport.await(() -> JobTestSupport.shows(publish.findViewById(R.id.talk_tv_img_num), count)));
		}
		assertTrue("the pictures show in their slots", publish.findViewById(R.id.talk_iv_img2).isShown());
		View box = publish.findViewById(R.id.talk_ev_publish);
		android.graphics.Rect onScreen = new android.graphics.Rect();
		assertTrue("the text box is on screen whole", box.getGlobalVisibleRect(onScreen) && onScreen.height() == box.getHeight());
		((EditText) box).setText("topic-post-" + me[0]);
		publish.findViewById(R.id.title_right_tv).performClick();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return publish.isFinishing();
			}
		}));
		shadowOf(detail).receiveResult(started, shadowOf(publish).getResultCode(), null);
		final String text = "topic-post-" + me[0];
		synchronized (BackendServer.state()) {
			assertEquals(url, BackendServer.state().find("dongtai", "context", text).optString("imgurls"));
		}
		assertTrue("the post is not in the topic", JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return lists(detail, text);
			}
		}));
		// its row on the topic's page shows both pictures; a tap on the second opens the large view at it
		final ListView list = (ListView) detail.findViewById(R.id.listview);
		final View[] row = new View[1];
		assertTrue(JobTestSupport.await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				row[0] = JobTestSupport.shows(list.getChildAt(i), text) ? list.getChildAt(i) : row[0];
			}
			return row[0] != null && JobTestSupport.seen(row[0].findViewById(R.id.talk_item_iv1))
					&& JobTestSupport.seen(row[0].findViewById(R.id.talk_item_iv2));
		}));
		assertTrue(((android.widget.TextView) row[0].findViewById(R.id.talk_item_tv_love)).getCompoundDrawables()[0] != null);
		row[0].findViewById(R.id.talk_item_iv2).performClick();
		Intent big = shadowOf(detail).getNextStartedActivity();
		assertEquals(MarryDiaryImageActivity.class.getName(), big.getComponent().getClassName());
		Activity large = Robolectric.buildActivity(MarryDiaryImageActivity.class, big).setup().get();
		assertTrue("the large view shows the second of two", showsSoon(large, "2/2"));
		assertEquals("the picture fills the screen's width", large.getWindow().getDecorView().getWidth(), large.findViewById(R.id.imageView).getWidth());
		// its info screen names the host (topic.info), its members screen lists them by name (topic.members)
		topic.setId("900002");
		final Activity info = Robolectric.buildActivity(TopicInfoActivity.class, new Intent().putExtra("info", topic)).setup().get();
		assertTrue(showsSoon(info, "周文") && JobTestSupport.await(() -> JobTestSupport.seen(info.findViewById(R.id.topic_iv_head1))));
		assertTrue(showsSoon(Robolectric.buildActivity(TopicMembersActivity.class, new Intent().putExtra("id", "900002")).setup().get(), "周文"));

		// another user likes the post (topic.like): opened again, the topic shows his like
		String[] fan = JobTestSupport.freshUser("话题点赞人");
		JobTestSupport.loggedInAs(fan[0], fan[1]);
		final TopicDetailActivity liking = Robolectric.buildActivity(TopicDetailActivity.class, new Intent().putExtra("info", topic)).setup().get();
		assertTrue(JobTestSupport.await(() -> love(liking, text) != null));
		love(liking, text).performClick();
		assertTrue(JobTestSupport.await(() -> {
			synchronized (BackendServer.state()) {
				return BackendServer.state().find("dongtai", "context", text).optInt("likedNum") == 1;
			}
		}));
		final TopicDetailActivity again = Robolectric.buildActivity(TopicDetailActivity.class, new Intent().putExtra("info", topic)).setup().get();
		assertTrue("the like is kept", JobTestSupport.await(() -> love(again, text) != null && "1".equals(love(again, text).getText().toString())));

		// he taps the post's text: its detail (TopicDetailInfoActivity) shows it; his reply (topic.reply) shows below it, and
		// the post's writer, opening it, sees the reply (topic.replies)
		ListView posts = (ListView) again.findViewById(R.id.listview);
		int at = 0;
		while (!JobTestSupport.shows(posts.getChildAt(at), text)) {
			at++;
		}
		while (shadowOf(again).getNextStartedActivityForResult() != null) { // (the large picture's start is still listed)
		}
		View words = posts.getChildAt(at).findViewById(R.id.tv_talk_title);
		int[] xy = new int[2];
		words.getLocationInWindow(xy);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			again.getWindow().getDecorView().dispatchTouchEvent(
					MotionEvent.obtain(0, 0, action, xy[0] + words.getWidth() / 2f, xy[1] + words.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // the list clicks once the press has shown
		final Intent opening = shadowOf(again).getNextStartedActivityForResult().intent;
		final TopicDetailInfoActivity post = Robolectric.buildActivity(TopicDetailInfoActivity.class, opening).setup().get();
		assertTrue("the post's detail shows it", showsSoon(post, text));
		final String reply = "topic-reply-" + fan[0];
		((EditText) post.findViewById(R.id.talk_et)).setText(reply);
		post.findViewById(R.id.talk_tv_send).performClick();
		assertTrue("the reply shows below the post", JobTestSupport.await(() -> { // the list moves to it 200 ms on
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			return seesReply(post, reply);
		}));
		JobTestSupport.loggedInAs(me[0], me[1]);
		final TopicDetailInfoActivity writers = Robolectric.buildActivity(TopicDetailInfoActivity.class, opening).setup().get();
		assertTrue(showsSoon(writers, "1条评论"));
		final ListView replies = (ListView) writers.findViewById(R.id.talk_lv_multitype);
		assertTrue("the post's writer sees the reply", JobTestSupport.await(() -> { // he scrolls down below the post to it
			replies.scrollListBy(40);
			return seesReply(writers, reply);
		}));
	}

	/** Whether a shown row of the post's reply list shows the text. */
	private static boolean seesReply(TopicDetailInfoActivity post, String text) {
		android.widget.TextView row = JobTestSupport.find(post.findViewById(R.id.talk_lv_multitype), text);
		return row != null && JobTestSupport.seen(row);
	}

	/** The like count of the topic page's shown row of the post, or null. */
	private static android.widget.TextView love(TopicDetailActivity detail, String text) {
		ListView list = (ListView) detail.findViewById(R.id.listview);
		for (int i = 0; i < list.getChildCount(); i++)
			if (JobTestSupport.shows(list.getChildAt(i), text))
				return (android.widget.TextView) list.getChildAt(i).findViewById(R.id.talk_item_tv_love);
		return null;
	}

	/** 我参与的 is headed by the open award (topic.mine); its list opens the award's page: title, helper text, rule and its entries. */
	@Test
	public void theAwardOnMyTopicsOpensItsPageWithItsEntries() throws Exception {
		String[] me = JobTestSupport.freshUser("悬赏参与人");
		JobTestSupport.loggedInAs(me[0], me[1]);
		synchronized (BackendServer.state()) { // an entry of the award (its posts carry its id as topicId)
			BackendServer.state().table("dongtai").put(new JSONObject().put("id", 990101).put("uid", "10002").put("userId", "10002")
					.put("topicId", "900101").put("content", "award-entry").put("context", "award-entry").put("time", "2024-05-01 10:00:00"));
		}
		final TopicMainActivity main = openMain();
		assertTrue(JobTestSupport.await(() -> JobTestSupport.seen(main.findViewById(R.id.event_ll))));
		assertTrue(JobTestSupport.shows(main.findViewById(R.id.event_ll), "最美街拍")); // the award's name within what a tap reaches
		main.findViewById(R.id.event_ll).performClick();
		final Activity awards = Robolectric.buildActivity(TopicAwardListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) awards.findViewById(R.id.listview);
		assertTrue(showsSoon(awards, "最美街拍"));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		final Activity award = Robolectric.buildActivity(TopicActDetailActivity.class, shadowOf(awards).getNextStartedActivity()).setup().get();
		assertTrue(showsSoon(award, "最美街拍", "上传一张你的街拍", "award-entry"));
		award.findViewById(R.id.title_right_tv).performClick(); // 规则
		assertTrue(JobTestSupport.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "前三名获得奖励"));
		// he enters it: 参加 (act_publish) → 从相册选择 → the picture compressed → 发布照片 with his words → 发布
		assertTrue(JobTestSupport.seen(award.findViewById(R.id.act_publish)));
		award.findViewById(R.id.act_publish).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View album = JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
		((ListView) album.getParent()).performItemClick(album, 0, 0);
		File photo = File.createTempFile("award", ".png");
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", photo);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(award).receiveResult(shadowOf(award).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent compress = shadowOf(award).getNextStartedActivity();
		final Activity compressing = Robolectric.buildActivity(CompressImg.class, compress).setup().get();
		compressing.findViewById(R.id.compress_tv_submit).performClick();
		assertTrue(JobTestSupport.await(() -> compressing.isFinishing()));
		shadowOf(award).receiveResult(compress, shadowOf(compressing).getResultCode(), shadowOf(compressing).getResultIntent());
		Intent publishing = shadowOf(award).getNextStartedActivity();
		final Activity publish = Robolectric.buildActivity(TopicActPublishActivity.class, publishing).setup().get();
		((EditText) publish.findViewById(R.id.edittext)).setText("my-entry-" + me[0]);
		publish.findViewById(R.id.title_right_tv).performClick();
		assertTrue(JobTestSupport.await(() -> publish.isFinishing()) && toasted("已参加“最美街拍”"));
		shadowOf(award).receiveResult(publishing, shadowOf(publish).getResultCode(), null);
		assertTrue("his entry shows on the award's page with its picture", JobTestSupport.await(() -> JobTestSupport.shows(award, "my-entry-" + me[0])
				&& JobTestSupport.seen((ListView) award.findViewById(R.id.listview), R.id.talk_item_iv1) != null));
	}

	/** Pulled down, a topic's page reloads its first page in place: its post is listed once. */
	@Test
	public void aPulledDownTopicPageListsItsPostOnce() throws Exception {
		String[] me = JobTestSupport.freshUser("话题刷新人");
		JobTestSupport.loggedInAs(me[0], me[1]);
		BackendServer.state().table("topics").put(new JSONObject().put("id", 909095).put("topicId", "909095").put("name", "refresh-topic")
				.put("introduce", "intro").put("iconId", "1").put("members", new org.json.JSONArray()).put("memberCount", 0));
		BackendServer.state().table("dongtai").put(new JSONObject().put("id", 909096).put("uid", me[0]).put("topicId", "909095")
				.put("content", "refresh-post").put("context", "refresh-post").put("name", "话题刷新人").put("time", "2026-01-02 10:00:00"));
		TopicInfo topic = new TopicInfo();
		topic.setTopicId("909095");
		topic.setName("refresh-topic");
		final TopicDetailActivity detail = Robolectric
				.buildActivity(TopicDetailActivity.class, new Intent().putExtra("info", topic)).setup().get();
		assertTrue(JobTestSupport.await(() -> lists(detail, "refresh-post")));
		final os.xiehou360.im.mei.widget.PullToRefreshListView list = (os.xiehou360.im.mei.widget.PullToRefreshListView) detail.findViewById(R.id.listview);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 12, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 1500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 1500, 0));
		assertTrue("refresh answered", JobTestSupport.await(() -> list.getState() != 2));
		int rows = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows += row != null && JobTestSupport.shows(row, "refresh-post") ? 1 : 0;
		}
		assertEquals(1, rows);
	}

	@Test
	public void theCreateFormRefusesAMissingFieldAndAnUnknownTopicOffersNoJoin() throws Exception {
		TopicCreateActivity create = openCreate("话题主人乙");
		int topics = BackendServer.state().table("topics").length();
		View createButton = create.findViewById(R.id.topic_create_tv);
		fill(create, "  ", "intro");
		createButton.performClick();
		assertTrue(toasted("话题名不能为空"));
		fill(create, "rule-test-topic", "");
		createButton.performClick();
		assertTrue(toasted("话题介绍不能为空"));
		fill(create, "rule-test-topic", "intro");
		createButton.performClick();
		assertTrue(toasted("请选择一个图标"));
		assertEquals(View.GONE, create.findViewById(R.id.topic_create_ll3).getVisibility());
		assertEquals(topics, BackendServer.state().table("topics").length());

		// a topic the server does not know: its error shows and no join is offered
		TopicInfo gone = new TopicInfo();
		gone.setTopicId("no-such-topic");
		gone.setName("no-such-topic");
		TopicDetailActivity detail = Robolectric
				.buildActivity(TopicDetailActivity.class, new Intent().putExtra("info", gone)).setup().get();
		assertTrue(toasted("非法操作"));
		assertEquals(View.GONE, detail.findViewById(R.id.title_right_tv).getVisibility());
	}
}
