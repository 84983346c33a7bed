package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.cn.nortenex.andengine.entity.FeedbackOperation;
import com.cn.nortenex.andengine.model.FeedBackInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import os.xiehou360.im.mei.JobTestSupport.Reply;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/** Job 42: feedback written on FeedbackAddActivity shows in FeedbackListActivity; empty feedback is refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	private String uid;

	@Before
	public void freshUser() throws Exception {
		BackendServer.start();
		JSONObject user = BackendServer.state().addUser(new JSONObject().put("number", "13900042" + System.nanoTime() % 1000)
				.put("static", new JSONObject().put("name", "fb")));
		uid = user.getString("uid");
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("Uid", uid).putString("loginCode", BackendServer.state().newLoginKey(uid)).commit();
	}

	@Test
	public void submittedFeedbackShowsInTheList() throws Exception {
		final Activity add = Robolectric.buildActivity(FeedbackAddActivity.class).setup().get();
		((EditText) add.findViewById(R.id.feedback_et)).setText("聊天页面偶尔卡顿 " + uid);
		View submit = add.findViewById(R.id.title_right_tv);
		assertTrue(submit.isEnabled());
		submit.performClick();
		assertTrue(await(() -> add.isFinishing()));
		assertEquals(1305, shadowOf(add).getResultCode());

		final Activity list = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
		assertTrue(await(() -> shows(list.getWindow().getDecorView(), "聊天页面偶尔卡顿 " + uid)));
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		Activity add = Robolectric.buildActivity(FeedbackAddActivity.class).setup().get();
		((EditText) add.findViewById(R.id.feedback_et)).setText("   ");
		assertFalse(add.findViewById(R.id.title_right_tv).isEnabled());

		Reply reply = new Reply();
		FeedBackInfo info = new FeedBackInfo();
		info.setUid(uid);
		info.setContent("  ");
		info.setType(1);
		new FeedbackOperation(RuntimeEnvironment.getApplication(), reply, 1502).addFeedback(info);
		assertEquals(501, reply.answer().code);
		assertEquals(0, countOf(uid));
	}

	private static int countOf(String uid) throws Exception {
		int n = 0;
		for (int i = 0; i < BackendServer.state().table("money_feedback").length(); i++)
			if (BackendServer.state().table("money_feedback").getJSONObject(i).optString("uid").equals(uid))
				n++;
		return n;
	}
}
