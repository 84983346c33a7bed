/*
 * Opens AddContactsMain as seeded account 10001, types a number into its search field and taps
 * search. One test expects a profile screen to start with the found user; the other expects only a
 * toast for a malformed or unknown number. The search helper polls until either an activity start
 * or a toast appears.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cn.nortenex.andengine.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;

/** Search a user by account number on AddContactsMain; a found user opens their profile. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {

	private AddContactsMain screen;

	@Before
	public void open() throws Exception {
		JobTestSupport.loggedInAs("10001", "k10001seed");
		// A fresh screen is built before each test, so the two tests share no typed text or
		// results.
		screen = Robolectric.buildActivity(AddContactsMain.class).setup().get();
	}

	private Intent search(String number) throws Exception {
		((EditText) screen.findViewById(R.id.et_add_contacts_num)).setText(number);
		screen.findViewById(R.id.tv_add_contacts_search).performClick();
		// getNextStartedActivity removes the intent it returns, so the value is kept in an array
		// the anonymous condition can write into.
		final Intent[] next = new Intent[1];
		JobTestSupport.await(new JobTestSupport.Condition() {
			public boolean holds() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				// Either outcome ends the wait; the intent is null when only a toast appeared.
				return next[0] != null || ShadowToast.getLatestToast() != null;
			}
		});
		return next[0];
	}

	@Test
	public void foundAccountOpensItsProfile() throws Exception {
		Intent next = search("10002");
		assertNotNull("no profile opened", next);
		assertEquals(UserInfoOtherActivity.class.getName(), next.getComponent().getClassName());
		// The profile receives the found user as a serializable UserInfo under "userInfo".
		assertEquals("10002", ((UserInfo) next.getSerializableExtra("userInfo")).getUid());
	}

	@Test
	public void badOrUnknownAccountsOpenNothing() throws Exception {
		// A number that is not all digits opens nothing.
		assertNull(search("0abc"));
		assertEquals("只能通过恋恋号添加", ShadowToast.getTextOfLatestToast());
		// Clearing the toasts means the next check can only see the unknown number's message.
		ShadowToast.reset();
		// the stand-in refuses an unknown number (901); the app shows the answer's message, opens nothing
		assertNull(search("99999"));
		assertNotNull(ShadowToast.getLatestToast());
	}
}
