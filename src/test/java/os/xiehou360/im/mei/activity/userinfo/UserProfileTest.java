package os.xiehou360.im.mei.activity.userinfo;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cn.nortenex.andengine.model.UserInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * Job 15: UserInfoOtherActivity asks for another user's profile when it opens (UserinfoOperation 1301,
 * mobileUser.info) and shows it; following from its bottom bar (RelationOperation 1406) reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

	@Test
	public void anotherUsersProfileShowsAndCanBeFollowed() throws Exception {
		final String[] me = JobTestSupport.freshUser("visitor");
		JobTestSupport.loggedInAs(me[0], me[1]);
		UserInfo other = new UserInfo();
		other.setUid("10002");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoOtherActivity.class).putExtra("userInfo", other);
		final UserInfoOtherActivity screen = Robolectric.buildActivity(UserInfoOtherActivity.class, intent).setup().get();
		assertTrue("the profile's name is not shown", JobTestSupport.await(new JobTestSupport.Condition() {
			@Override
			public boolean holds() {
				return JobTestSupport.shows(screen, "周文");
			}
		}));

		screen.findViewById(R.id.bottom_tool_follow_ll).performClick();
		assertTrue("the follow did not reach the server", JobTestSupport.await(new JobTestSupport.Condition() {
			@Override
			public boolean holds() throws Exception {
				JSONArray follows = BackendServer.state().table("follows");
				for (int i = 0; i < follows.length(); i++) {
					if (me[0].equals(follows.getJSONObject(i).optString("uid"))
							&& "10002".equals(follows.getJSONObject(i).optString("tid"))) {
						return true;
					}
				}
				return false;
			}
		}));
	}
}
