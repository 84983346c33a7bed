package os.xiehou360.im.mei.activity.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cn.nortenex.andengine.entity.UserinfoOperation;
import com.cn.nortenex.andengine.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import os.xiehou360.im.mei.JobTestSupport;

/**
 * Job 15: the profile UserInfoOtherActivity asks for when it opens (UserinfoOperation 1301, mobileUser.info).
 * Through the request class: the screen cannot inflate yet (include_userinfo_view puts a child inside
 * FreshScrollView, which takes content only through addChild).
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

	@Test
	public void anotherUsersProfileComesFromTheServer() throws Exception {
		JobTestSupport.loggedInAs("10001", "k10001seed");
		JobTestSupport.Reply r = new JobTestSupport.Reply();
		new UserinfoOperation(RuntimeEnvironment.getApplication(), r, 1301).getUserinfo("10001", "10002", null, 0, 0);
		r.answer();
		assertNull(r.error);
		UserInfo u = (UserInfo) r.object;
		assertEquals("10002", u.getUid());
		assertEquals("周文", u.getName());
	}
}
