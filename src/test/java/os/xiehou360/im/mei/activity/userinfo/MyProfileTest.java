package os.xiehou360.im.mei.activity.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.xiehou360.im.mei.JobTestSupport.await;
import static os.xiehou360.im.mei.JobTestSupport.shows;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * Job 31: on my profile (UserInfoSelfActivity) the edit screen opens; the signature row opens SetAboutActivity,
 * whose text comes back to the edit screen and is saved with 保存 (mobileUser.update); my profile opened again
 * shows the new signature.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

	/** Opens the signature row of the edit screen, types the text and leaves with 返回. */
	private static void editSignature(Activity edit, String text) {
		AdapterView<?> rows = (AdapterView<?>) edit.findViewById(R.id.userbasic_listview1).findViewById(R.id.my_listview);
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
		BackendServer.state().user(me[0]).getJSONObject("static").put("about", "旧的签名");
		JobTestSupport.loggedInAs(me[0], me[1]);
		final Activity self = Robolectric.buildActivity(UserInfoSelfActivity.class).setup().get();
		assertTrue(await(() -> shows(self, "旧的签名")));

		self.findViewById(R.id.title_right_tv).performClick();
		final Activity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
				shadowOf(self).getNextStartedActivity()).setup().get();
		editSignature(edit, "新的签名");
		edit.findViewById(R.id.title_right_tv).performClick();
		assertTrue(await(() -> edit.isFinishing()));
		JSONObject saved = BackendServer.state().user(me[0]).getJSONObject("static");
		assertEquals("新的签名", saved.getString("about"));

		final Activity again = Robolectric.buildActivity(UserInfoSelfActivity.class).setup().get();
		assertTrue(await(() -> shows(again, "新的签名")));
	}
}
