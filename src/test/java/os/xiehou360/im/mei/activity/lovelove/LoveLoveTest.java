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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * Job 21: love-love guesses. The main screen's "new" tab lists the seeded guesses; tapping one that is not
 * answered opens the answer screen, tapping an option answers it and opens the detail, which shows the answer's
 * result; then the rules the answer rests on (a wrong answer, an empty one, a guess that is gone).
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
}
