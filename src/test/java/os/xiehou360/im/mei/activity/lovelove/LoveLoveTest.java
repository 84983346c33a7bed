package os.xiehou360.im.mei.activity.lovelove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.CommShareActivity;
import os.xiehou360.im.mei.activity.lovelove.img.UploadImageInfo;

/**
 * Love-love guesses. The main screen's "new" tab lists the guesses; tapping one opens the answer screen,
 * an option answers it (guessNew.addAnswer) and opens the detail, which shows the answer's result: the picture for
 * a right answer, the request to see it for a wrong one; its 更多 reports it (another's guess) or shares and deletes
 * it (one's own). A detail whose guess is gone closes. Publishing: the sticker screen uploads the pictures and opens
 * the question form, which refuses a question without text or right answer; a full one shows in "mine". A form
 * whose share to QQ空间 cannot sign in still closes.
 */
@RunWith(RobolectricTestRunner.class)
public class LoveLoveTest {

	private static Activity next(Activity from, Class<? extends Activity> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The row of the list that shows the text, or null. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && shows(row, text))
				return row;
		}
		return null;
	}

	/** Answers with the option of that id on the answer screen of the guess, and returns the detail it opens. */
	private static Activity answer(final LoveLoveAnswerNewModeActivity answer, int option) throws Exception {
		answer.findViewById(option).performClick();
		assertTrue(await(() -> answer.isFinishing()));
		return next(answer, LoveLoveDetailInfoNewModeActivity.class);
	}

	/** Taps 更多 on the detail and that item of the menu it opens. */
	private static void menu(Activity detail, String item) throws Exception {
		detail.findViewById(R.id.title_right_imagebutton).performClick();
		final View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(await(() -> shows(menu, item)));
		View row = JobTestSupport.find(menu, item);
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	@Test
	public void aGuessFromTheNewListIsAnsweredAndItsDetailShowsThePicture() throws Exception {
		String[] me = JobTestSupport.freshUser("猜猜甲");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final LoveLoveMainActivity main = Robolectric.buildActivity(LoveLoveMainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.listview);
		assertTrue(await(() -> row(list, "我周末最常做什么？") != null));
		row(list, "我周末最常做什么？").performClick();
		final LoveLoveAnswerNewModeActivity answer = (LoveLoveAnswerNewModeActivity) next(main,
				LoveLoveAnswerNewModeActivity.class);
		assertTrue(await(() -> shows(answer, "爬山")));
		final Activity detail = answer(answer, R.id.tv_lovelove_question_ans2);
		final String canSee = detail.getString(R.string.love_love_can_see);
		assertTrue(await(() -> shows(detail, canSee) && shows(detail, "我周末最常做什么？")));
		assertEquals("the author's age", "27", ((TextView) detail.findViewById(R.id.age_tv)).getText().toString());
		assertTrue("更多 shows its picture", JobTestSupport.seen(detail.findViewById(R.id.title_right_imagebutton)));
		assertTrue("@ by the comment box", JobTestSupport.seen(detail.findViewById(R.id.talk_iv_at)));
		// 关注 lists the guesses of those this user follows (10001's), not those another user follows (10002's)
		stubs.server.BackendServer.state().table("follows").put(new org.json.JSONObject().put("uid", JobTestSupport.freshUser("关注丙")[0]).put("tid", "10002"))
				.put(new org.json.JSONObject().put("uid", me[0]).put("tid", "10001"));
		final ListView followed = attentTab();
		assertTrue(await(() -> row(followed, "我养的宠物叫什么？") != null) && row(followed, "我周末最常做什么？") == null);
	}

	/** The list of the main screen opened on its 关注 tab. */
	private static ListView attentTab() {
		LoveLoveMainActivity main = Robolectric.buildActivity(LoveLoveMainActivity.class, new Intent().putExtra("info", 2)).setup().get();
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof LoveLoveAttentFragment)
				return (ListView) f.getView().findViewById(R.id.listview);
		return null;
	}

	@Test
	public void aWrongAnswerAsksToSeeThePictureAndAGoneGuessClosesItsDetail() throws Exception {
		String[] me = JobTestSupport.freshUser("猜猜乙");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final LoveLoveAnswerNewModeActivity answer = Robolectric.buildActivity(LoveLoveAnswerNewModeActivity.class,
				new Intent().putExtra("love_love_id", "6001")).setup().get();
		assertTrue(await(() -> shows(answer, "春天")));
		final Activity detail = answer(answer, R.id.tv_lovelove_question_ans1);
		final String seeRequest = detail.getString(R.string.love_love_see_request);
		assertTrue(await(() -> shows(detail, seeRequest)));
		// the request sent stays sent when a comment redraws the detail
		detail.findViewById(R.id.tv_lovelove_status).performClick();
		final String sent = detail.getString(R.string.love_love_see_request_sended);
		assertTrue(await(() -> shows(detail, sent)));
		((EditText) detail.findViewById(R.id.talk_et)).setText("好难猜");
		detail.findViewById(R.id.talk_tv_send).performClick();
		assertTrue(await(() -> shows(detail, "好难猜") && shows(detail, sent)));
		ShadowToast.reset();
		menu(detail, "举报");
		assertTrue(await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));

		final Activity gone = Robolectric.buildActivity(LoveLoveDetailInfoNewModeActivity.class,
				new Intent().putExtra("love_love_id", "5999")).setup().get();
		assertTrue(await(() -> gone.isFinishing()));
	}

	@Test
	public void twoCommentsSentOneAfterTheOtherBothShow() throws Exception {
		String[] me = JobTestSupport.freshUser("猜猜丁");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final LoveLoveAnswerNewModeActivity answer = Robolectric.buildActivity(LoveLoveAnswerNewModeActivity.class,
				new Intent().putExtra("love_love_id", "6001")).setup().get();
		assertTrue(await(() -> shows(answer, "春天")));
		final Activity detail = answer(answer, R.id.tv_lovelove_question_ans1);
		final String seeRequest = detail.getString(R.string.love_love_see_request);
		assertTrue(await(() -> shows(detail, seeRequest)));
		// the second goes out before the answer to the first is in
		((EditText) detail.findViewById(R.id.talk_et)).setText("第一句");
		detail.findViewById(R.id.talk_tv_send).performClick();
		((EditText) detail.findViewById(R.id.talk_et)).setText("第二句");
		detail.findViewById(R.id.talk_tv_send).performClick();
		assertTrue(await(() -> shows(detail, "第一句") && shows(detail, "第二句")));
	}

	@Test
	public void aCommentAfterAReplyIsNoReplyAndAnotherUsersCommentIsReported() throws Exception {
		String[] me = JobTestSupport.freshUser("猜猜戊");
		JobTestSupport.loggedInAs(me[0], me[1]);
		// a guess of 林小雨's that she has commented on herself
		stubs.server.BackendState s = stubs.server.BackendServer.state();
		s.table("guess_comments").put(new org.json.JSONObject().put("id", "6301").put("lid", "6003").put("uid", "10001")
				.put("name", "林小雨").put("content", "猜猜它叫什么").put("time", "2026-12-03 18:05"));
		final Activity detail = Robolectric.buildActivity(LoveLoveDetailInfoNewModeActivity.class,
				new Intent().putExtra("love_love_id", "6003")).setup().get();
		final ListView list = (ListView) detail.findViewById(R.id.talk_lv_multitype);
		assertTrue(await(() -> row(list, "猜猜它叫什么") != null));
		// 回复 on 林小雨's comment and send, then a plain comment: only the first is stored as a reply
		row(list, "猜猜它叫什么").findViewById(R.id.btn_reply).performClick();
		((EditText) detail.findViewById(R.id.talk_et)).setText("回复你");
		detail.findViewById(R.id.talk_tv_send).performClick();
		assertTrue(await(() -> shows(detail, "回复你")));
		((EditText) detail.findViewById(R.id.talk_et)).setText("随口一说");
		detail.findViewById(R.id.talk_tv_send).performClick();
		assertTrue(await(() -> shows(detail, "随口一说")));
		assertEquals("林小雨^#10001", s.find("guess_comments", "content", "回复你").optString("replyAtMsg"));
		assertEquals("", s.find("guess_comments", "content", "随口一说").optString("replyAtMsg"));
		// long-press 林小雨's comment, 举报: reported, and the detail stays open
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (shows(list.getAdapter().getView(i, null, list), "猜猜它叫什么"))
				list.getOnItemLongClickListener().onItemLongClick(list, null, i, 0);
		final View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(await(() -> shows(menu, "举报")));
		View item = JobTestSupport.find(menu, "举报");
		AdapterView<?> items = (AdapterView<?>) item.getParent();
		ShadowToast.reset();
		items.performItemClick(item, items.getPositionForView(item), 0);
		assertTrue(await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(!detail.isFinishing());
	}

	private static boolean toastAfter(View click, final String text) throws Exception {
		ShadowToast.reset();
		click.performClick();
		return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aStickeredPictureGoesUpAndTheFormRefusesAnIncompleteQuestionButAFullOneShowsInMine() throws Exception {
		String[] me = JobTestSupport.freshUser("猜猜丙");
		JobTestSupport.loggedInAs(me[0], me[1]);
		// the cropped picture the sticker screen gets: stickers go on it, both pictures go up to the Qiniu stand-in
		File picture = File.createTempFile("crop", ".jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		final LoveLoveStickerActivity sticker = Robolectric.buildActivity(LoveLoveStickerActivity.class,
				new Intent().putExtra("info", picture.getAbsolutePath())).setup().get();
		assertEquals("the picture fills the sticker area", sticker.findViewById(R.id.fl).getWidth(), sticker.findViewById(R.id.image).getWidth());
		sticker.findViewById(R.id.title_right_tv).performClick();
		assertTrue(await(() -> shadowOf(sticker).peekNextStartedActivity() != null));
		final LoveLovePublishNewModeActivity publish = (LoveLovePublishNewModeActivity) next(sticker,
				LoveLovePublishNewModeActivity.class);
		View commit = publish.findViewById(R.id.title_right_tv);
		assertTrue(toastAfter(commit, "问题不得为空"));
		((EditText) publish.findViewById(R.id.et_notice)).setText("我的生日在几月？");
		((EditText) publish.findViewById(R.id.et_lovelove_set_quetsiona)).setText("三月");
		((EditText) publish.findViewById(R.id.et_lovelove_set_quetsionb)).setText("九月");
		assertTrue(toastAfter(commit, "设置正确答案"));
		publish.findViewById(R.id.tv_lovelove_set_questiona).performClick();
		assertTrue("the right answer shows its tick", await(() -> JobTestSupport.seen(publish.findViewById(R.id.iv_lovelove_set_selecta))));
		commit.performClick();
		assertTrue(await(() -> publish.isFinishing()));

		final LoveLoveMineActivity mine = Robolectric.buildActivity(LoveLoveMineActivity.class,
				new Intent().putExtra("lianlian_uid", me[0]).putExtra("lianlian_uname", "猜猜丙")).setup().get();
		final ListView list = (ListView) mine.findViewById(R.id.listview);
		assertTrue(await(() -> row(list, "我的生日在几月？") != null));
		// its detail's 更多 shares it (微信 opens the share screen) and deletes it
		row(list, "我的生日在几月？").performClick();
		final Activity detail = next(mine, LoveLoveDetailInfoNewModeActivity.class);
		assertTrue(await(() -> shows(detail, "我的生日在几月？")));
		menu(detail, "分享");
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ll_wechat).performClick();
		assertEquals(CommShareActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		menu(detail, "删除");
		JobTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		assertTrue(await(() -> detail.isFinishing()));
	}

	@Test
	public void aGuessSharedToQzoneClosesItsFormWhenTheSignInFails() throws Exception {
		String[] me = JobTestSupport.freshUser("猜猜戊");
		JobTestSupport.loggedInAs(me[0], me[1]);
		UploadImageInfo pictures = new UploadImageInfo();
		pictures.setFirstImageUrl("http://img.example/guess/" + me[0] + "-1.jpg");
		pictures.setDisplayImage(pictures.getFirstImageUrl());
		pictures.setSecondImageUrl("http://img.example/guess/" + me[0] + "-2.jpg");
		final LoveLovePublishNewModeActivity publish = Robolectric.buildActivity(LoveLovePublishNewModeActivity.class,
				new Intent().putExtra("love_love_upload_img_info", pictures)).setup().get();
		((EditText) publish.findViewById(R.id.et_notice)).setText("我养的猫叫什么？");
		((EditText) publish.findViewById(R.id.et_lovelove_set_quetsiona)).setText("团子");
		((EditText) publish.findViewById(R.id.et_lovelove_set_quetsionb)).setText("豆包");
		publish.findViewById(R.id.tv_lovelove_set_questiona).performClick();
		// the QQ stand-in's sign-in fails: the guess is in, the 正在发布 dialog goes and the form closes
		publish.findViewById(R.id.tv_ll_qzone).performClick();
		publish.findViewById(R.id.title_right_tv).performClick();
		assertTrue(await(() -> publish.isFinishing()));
		assertTrue("no dialog stays", !ShadowDialog.getLatestDialog().isShowing());
	}
}
