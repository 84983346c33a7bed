package os.xiehou360.im.mei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cn.nortenex.andengine.entity.ContactsRequest;
import com.cn.nortenex.andengine.entity.RelationOperation;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import os.xiehou360.im.mei.JobTestSupport;

/**
 * Job 11: a follow (RelationOperation 1406, as the profile's follow button sends it) shows in the concerns list
 * (ContactsRequest type 2, what FansConcernActivity asks). Through the classes: FansConcernActivity cannot open yet
 * (include_pulltofresh_fans_head has no head_contentLayout, which PullToRefreshListViewHead.setHeadView needs).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	private static JobTestSupport.Reply follow(String uid, String tid, String loginKey) throws Exception {
		JobTestSupport.Reply r = new JobTestSupport.Reply();
		new RelationOperation(RuntimeEnvironment.getApplication(), r, 1406).addCancelAtten(uid, 4, tid, loginKey, null);
		return r.answer();
	}

	@Test
	public void aFollowShowsInTheConcernsList() throws Exception {
		String[] me = JobTestSupport.freshUser("关注者甲");
		JobTestSupport.loggedInAs(me[0], me[1]);
		assertNull(follow(me[0], "10002", me[1]).error);
		JobTestSupport.Reply list = new JobTestSupport.Reply();
		new ContactsRequest(RuntimeEnvironment.getApplication(), list, 2).requestContastInfo(me[0], 1);
		@SuppressWarnings("unchecked")
		List<UserInfo> concerns = (List<UserInfo>) list.answer().object;
		assertEquals(1, concerns.size());
		assertEquals("10002", concerns.get(0).getUid());
		assertEquals("周文", concerns.get(0).getName());
	}

	@Test
	public void followsWithoutASessionOrOfOneselfAreRefused() throws Exception {
		String[] me = JobTestSupport.freshUser("关注者乙");
		assertEquals(401, follow(me[0], "10002", "wrongkey").code);
		assertEquals(401, follow(me[0], me[0], me[1]).code);
		assertEquals(401, follow(me[0], "99999", me[1]).code);
	}
}
