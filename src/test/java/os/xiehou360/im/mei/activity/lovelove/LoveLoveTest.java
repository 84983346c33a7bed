package os.xiehou360.im.mei.activity.lovelove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * Job 21: love-love guesses. The main screen's "new" tab lists the seeded guesses; tapping one that is not
 * answered opens the answer screen, tapping an option answers it and opens the detail, which shows the answer's
 * result; then the rules around it: a wrong, second or own answer; publishing (the stickered picture and the
 * original go up to the Qiniu stand-in, a question without text or right answer stays, a full one shows in
 * "mine"); a guess that is gone and an expired session.
 */
@RunWith(RobolectricTestRunner.class)
public class LoveLoveTest {

	private static Activity next(Activity from, Class<? extends Activity> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	@Test
	public void aGuessFromTheNewListIsAnsweredAndItsDetailShowsTheResult() throws Exception {
		String[] me = JobTestSupport.freshUser("猜猜甲");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final LoveLoveMainActivity main = Robolectric.buildActivity(LoveLoveMainActivity.class).setup().get();
		final LoveLoveNewFragment newTab = (LoveLoveNewFragment) main.getSupportFragmentManager().getFragments().get(0);
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return newTab.adapter.getCount() == 3;
			}
		}));
		// newest first: 6003 (mine), 6002, 6001
		assertEquals("我周末最常做什么？", newTab.adapter.getItem(1).getQuestion());
		assertEquals("我最喜欢的季节是？", newTab.adapter.getItem(2).getQuestion());
		ListView list = (ListView) main.findViewById(R.id.listview);
		View row = newTab.adapter.getView(1, null, list);
		assertTrue(JobTestSupport.shows(row, "我周末最常做什么？"));
		row.performClick();
		final LoveLoveAnswerNewModeActivity answer = (LoveLoveAnswerNewModeActivity) next(main,
				LoveLoveAnswerNewModeActivity.class);
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(answer, "爬山");
			}
		}));
		answer.findViewById(R.id.tv_lovelove_question_ans2).performClick();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return answer.isFinishing();
			}
		}));
		final Activity detail = next(answer, LoveLoveDetailInfoNewModeActivity.class);
		final String canSee = detail.getString(R.string.love_love_can_see);
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(detail, canSee) && JobTestSupport.shows(detail, "我周末最常做什么？");
			}
		}));
		assertEquals("1", BackendServer.state().find("guess_answers", "uid", me[0]).optString("status"));
	}

	private static LoveLoveAnswerNewModeActivity answerScreen(String guessId, final String option) throws Exception {
		final LoveLoveAnswerNewModeActivity answer = Robolectric.buildActivity(LoveLoveAnswerNewModeActivity.class,
				new Intent().putExtra("love_love_id", guessId)).setup().get();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(answer, option);
			}
		}));
		return answer;
	}

	private static boolean toastAfter(View click, final String text) throws Exception {
		ShadowToast.reset();
		click.performClick();
		return JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void aWrongAnswerHidesThePictureAndASecondOrOwnAnswerIsRefused() throws Exception {
		String[] me = JobTestSupport.freshUser("猜猜乙");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final LoveLoveAnswerNewModeActivity answer = answerScreen("6001", "春天");
		answer.findViewById(R.id.tv_lovelove_question_ans1).performClick();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return answer.isFinishing();
			}
		}));
		final Activity detail = next(answer, LoveLoveDetailInfoNewModeActivity.class);
		final String seeRequest = detail.getString(R.string.love_love_see_request);
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return JobTestSupport.shows(detail, seeRequest);
			}
		}));
		assertEquals("-1", BackendServer.state().find("guess_answers", "uid", me[0]).optString("status"));

		LoveLoveAnswerNewModeActivity again = answerScreen("6001", "秋天");
		assertTrue(toastAfter(again.findViewById(R.id.tv_lovelove_question_ans3), "你已经回答过了"));
		assertTrue(!again.isFinishing());

		JobTestSupport.loggedInAs("10001", "k10001seed");
		LoveLoveAnswerNewModeActivity own = answerScreen("6003", "豆豆");
		assertTrue(toastAfter(own.findViewById(R.id.tv_lovelove_question_ans1), "不能回答自己的问题"));
		assertEquals(null, BackendServer.state().find("guess_answers", "lid", "6003"));
	}

	@Test
	public void aStickeredPictureIsUploadedAndAQuestionWithoutTextOrAnswerIsNotPublishedButAFullOneShowsInMine() throws Exception {
		String[] me = JobTestSupport.freshUser("猜猜丙");
		JobTestSupport.loggedInAs(me[0], me[1]);
		// the cropped picture the sticker screen gets: stickers go on it, both pictures go up to the Qiniu stand-in
		java.io.File picture = java.io.File.createTempFile("crop", ".jpg");
		java.io.FileOutputStream out = new java.io.FileOutputStream(picture);
		android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		final LoveLoveStickerActivity sticker = Robolectric.buildActivity(LoveLoveStickerActivity.class,
				new Intent().putExtra("info", picture.getAbsolutePath())).setup().get();
		sticker.findViewById(R.id.title_right_tv).performClick();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return shadowOf(sticker).peekNextStartedActivity() != null;
			}
		}));
		final LoveLovePublishNewModeActivity publish = (LoveLovePublishNewModeActivity) next(sticker,
				LoveLovePublishNewModeActivity.class);
		View commit = publish.findViewById(R.id.title_right_tv);
		assertTrue(toastAfter(commit, "问题不得为空"));
		((android.widget.EditText) publish.findViewById(R.id.et_notice)).setText("我的生日在几月？");
		((android.widget.EditText) publish.findViewById(R.id.et_lovelove_set_quetsiona)).setText("三月");
		((android.widget.EditText) publish.findViewById(R.id.et_lovelove_set_quetsionb)).setText("九月");
		assertTrue(toastAfter(commit, "设置正确答案"));
		publish.findViewById(R.id.tv_lovelove_set_questiona).performClick();
		commit.performClick();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return publish.isFinishing();
			}
		}));
		final LoveLoveMineActivity mine = Robolectric.buildActivity(LoveLoveMineActivity.class,
				new Intent().putExtra("lianlian_uid", me[0]).putExtra("lianlian_uname", "猜猜丙")).setup().get();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return mine.adapter.getCount() == 1;
			}
		}));
		assertEquals("我的生日在几月？", mine.adapter.getItem(0).getQuestion());
		org.json.JSONObject stored = BackendServer.state().find("guesses", "uid", me[0]);
		assertTrue(stored.getString("imageUrl").startsWith("http://img.example/"));
		assertTrue(stored.getString("originalImageUrl").startsWith("http://img.example/"));
		assertTrue(!stored.getString("imageUrl").equals(stored.getString("originalImageUrl")));
	}

	@Test
	public void aDeletedGuessAndAnExpiredSessionAreReported() throws Exception {
		String[] me = JobTestSupport.freshUser("猜猜丁");
		JobTestSupport.loggedInAs(me[0], me[1]);
		ShadowToast.reset();
		final Activity detail = Robolectric.buildActivity(LoveLoveDetailInfoNewModeActivity.class,
				new Intent().putExtra("love_love_id", "5999")).setup().get();
		assertTrue(JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				return "该问题已删除".equals(ShadowToast.getTextOfLatestToast()) && detail.isFinishing();
			}
		}));

		JobTestSupport.loggedInAs(me[0], "expired");
		LoveLoveAnswerNewModeActivity answer = answerScreen("6002", "爬山");
		assertTrue(toastAfter(answer.findViewById(R.id.tv_lovelove_question_ans2), "请重新登录"));
		assertEquals(null, BackendServer.state().find("guess_answers", "uid", me[0]));
	}
}
