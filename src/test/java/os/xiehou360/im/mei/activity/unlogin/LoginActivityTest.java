package os.xiehou360.im.mei.activity.unlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.cn.nortenex.andengine.db.SharedPreEditor;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.MainActivity;
import stubs.server.BackendServer;

/** Log in with account and password on LoginActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	private static void addUser(String number, String pwd) throws Exception {
		if (BackendServer.state().userByNumber(number) == null)
			BackendServer.state().addUser(new JSONObject().put("number", number).put("code", 86).put("pwd", pwd)
					.put("static", new JSONObject().put("name", "登录测试").put("gender", 1)));
	}

	private LoginActivity typeAndTap(String account, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// the screen's own fields and its WeChat log-in come first, not under the old screen's views
		assertTrue(JobTestSupport.seen(login.findViewById(R.id.account_edittext))
				&& JobTestSupport.seen(login.findViewById(R.id.btn_login_wechat)));
		// the old screen's form (its boxes, 登录, 忘记密码) is not shown under it
		assertTrue(!login.findViewById(R.id.login_username).isShown() && !login.findViewById(R.id.btn_forgetpassword).isShown());
		// nor are the developer's 测试环境/发布环境 buttons, which only toast and keep a server address nothing reads
		assertTrue(!login.findViewById(R.id.btn_test_env).isShown() && !login.findViewById(R.id.btn_release_env).isShown());
		((EditText) login.findViewById(R.id.account_edittext)).setText(account);
		((EditText) login.findViewById(R.id.password_edittext)).setText(pwd);
		login.findViewById(R.id.title_right_tv).performClick();
		return login;
	}

	@Test
	public void accountAndPasswordReachMain() throws Exception {
		addUser("13900002001", "secret2001");
		typeAndTap("13900002001", "secret2001");
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("no screen opened", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		String uid = BackendServer.state().userByNumber("13900002001").getString("uid");
		assertEquals(uid, SharedPreEditor.getUserInfo(app, "Uid"));
		assertTrue(BackendServer.state().checkSession(uid, SharedPreEditor.getUserInfo(app, "loginCode")));
	}

	/** The register screen's 获取验证码 turns on once a phone number is typed; its 下一步 shows. */
	@Test
	public void registerOffersTheCodeForATypedNumber() throws Exception {
		RegistNewActivity regist = Robolectric.buildActivity(RegistNewActivity.class).setup().get();
		TextView code = (TextView) regist.findViewById(R.id.btn_resend);
		assertTrue(JobTestSupport.seen(code) && "获取验证码".equals(code.getText().toString()) && !code.isEnabled());
		((EditText) regist.findViewById(R.id.phont_edittext)).setText("13900002003");
		assertTrue(code.isEnabled());
		assertTrue(JobTestSupport.seen(regist.findViewById(R.id.create_btn)) && JobTestSupport.shows(regist, "下一步"));
		// the SMS code typed, 下一步 opens the profile page, whose required picture button shows
		((EditText) regist.findViewById(R.id.password_edittext)).setText("pw2003");
		code.performClick();
		JobTestSupport.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		assertTrue(JobTestSupport.await(() -> !"获取验证码".equals(code.getText().toString()))); // the code is sent, its count-down runs
		((EditText) regist.findViewById(R.id.edittext)).setText(BackendServer.state().smsCode("13900002003"));
		regist.findViewById(R.id.create_btn).performClick();
		assertTrue(JobTestSupport.await(() -> regist.findViewById(R.id.regist_img) != null
				&& JobTestSupport.seen(regist.findViewById(R.id.regist_img))));
		// its box reads 昵称; 生日 and 性别 offer 选择 in their own rows, where a tap picks them
		TextView birthday = (TextView) regist.findViewById(R.id.birthday_tv);
		assertTrue("昵称".equals(((TextView) regist.findViewById(R.id.nickname_edittext)).getHint().toString())
				&& "选择".equals(birthday.getHint().toString()) && birthday.getParent() == regist.findViewById(R.id.regist_birthday_ll));
		// a WeChat account's info page offers its gender and (required) birthday to tap
		RegistByWechatEditInfoActivity wechat = Robolectric.buildActivity(RegistByWechatEditInfoActivity.class).setup().get();
		assertTrue(JobTestSupport.seen(wechat.findViewById(R.id.sex_tv)) && JobTestSupport.seen(wechat.findViewById(R.id.birthday_tv)));
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		addUser("13900002002", "secret2002");
		LoginActivity login = typeAndTap("13900002002", "wrong");
		// QQ, 微博 and 人人 stand in one row, centred under 微信登录
		View qq = login.findViewById(R.id.btn_login_qq), renren = login.findViewById(R.id.btn_login_renren), row = (View) qq.getParent();
		assertTrue(JobTestSupport.seen(renren) && renren.getTop() == qq.getTop() && row.getLeft() > 0
				&& row.getLeft() == ((View) row.getParent()).getWidth() - row.getRight());
		for (int i = 0; i < 500 && !"账号和密码错误".equals(ShadowToast.getTextOfLatestToast()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("账号和密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(SharedPreEditor.getUserInfo(app, "Uid"));
		// a number with no account: the app offers to register it, and 注册 opens the register screen
		typeAndTap("13900002009", "any");
		assertTrue(JobTestSupport.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && JobTestSupport.shows(
				org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该帐号不存在，是否注册帐号？")));
		JobTestSupport.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注册").performClick();
		assertEquals(RegistNewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
