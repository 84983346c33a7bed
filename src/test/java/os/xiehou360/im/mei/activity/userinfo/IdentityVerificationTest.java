package os.xiehou360.im.mei.activity.userinfo;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cn.nortenex.andengine.entity.UserinfoOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.JobTestSupport.Reply;

/**
 * Identity verification through UserinfoOperation against the stand-in: an incomplete form or a missing session
 * is refused by mobileUser.photo type 7 (6038) and type 8 (6039) still gives no card. The card that goes through
 * is in authenhead/IdentityAuthTest (the screens).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdentityVerificationTest {

	private static Reply auth(String uid, String key, String url, String idCard) throws Exception {
		Reply r = new Reply();
		new UserinfoOperation(RuntimeEnvironment.getApplication(), r, 6038).indentityAuth(key, uid, url, idCard, "王某");
		return r.answer();
	}

	private static Reply info(String uid, String key) throws Exception {
		Reply r = new Reply();
		new UserinfoOperation(RuntimeEnvironment.getApplication(), r, 6039).indentityInfo(key, uid);
		return r.answer();
	}

	@Test
	public void anIncompleteFormOrNoSessionIsRefused() throws Exception {
		String[] me = JobTestSupport.freshUser("认证乙");
		String uid = me[0], key = me[1];
		Reply noCard = auth(uid, key, "http://img.example/card/x.jpg", "");
		assertEquals("请填写完整的认证信息", noCard.error);
		Reply noSession = auth(uid, "not-a-key", "http://img.example/card/x.jpg", "110101199001011234");
		assertEquals(401, noSession.code);
		assertEquals("", info(uid, key).object);
	}
}
