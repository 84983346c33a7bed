package os.xiehou360.im.mei.activity.unlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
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

	/**
	 * The register screen's 获取验证码 turns on once a phone number is typed; its 下一步 shows. Rebuilt on 完善资料 (the
	 * phone turned), the profile filled there registers the number with the checked code and the invite code.
	 */
	@Test
	public void registerOffersTheCodeForATypedNumber() throws Exception {
		ActivityController<RegistNewActivity> first = Robolectric.buildActivity(RegistNewActivity.class).setup();
		RegistNewActivity regist = first.get();
		TextView code = (TextView) regist.findViewById(R.id.btn_resend);
		assertTrue(JobTestSupport.seen(code) && "获取验证码".equals(code.getText().toString()) && !code.isEnabled());
		((EditText) regist.findViewById(R.id.phont_edittext)).setText("13900002003");
		assertTrue(code.isEnabled());
		assertTrue(JobTestSupport.seen(regist.findViewById(R.id.create_btn)) && JobTestSupport.shows(regist, "下一步"));
		// the SMS code typed, 下一步 opens the profile page, whose required picture button shows
		((EditText) regist.findViewById(R.id.password_edittext)).setText("pw2003");
		addUser("13900002004", "secret2004");
		String inviter = BackendServer.state().userByNumber("13900002004").getString("uid");
		regist.findViewById(R.id.tv_add_invent).performClick();
		((EditText) regist.findViewById(R.id.tv_rigister_intevent)).setText(inviter);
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
		// the phone turns: the screen is built again from its saved state, still on 完善资料
		Bundle saved = new Bundle();
		first.pause().saveInstanceState(saved).stop().destroy();
		RegistNewActivity again = Robolectric.buildActivity(RegistNewActivity.class).setup(saved).get();
		assertTrue(JobTestSupport.shows(again, "完善资料"));
		// a head from the album, cropped; a nickname, 帅哥 and a birthday; 注册 registers the number and opens the main screen
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = File.createTempFile("head", ".jpg");
		ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		again.findViewById(R.id.regist_img).performClick();
		JobTestSupport.pick("从相册选择");
		JobTestSupport.send(again, picture);
		((EditText) again.findViewById(R.id.nickname_edittext)).setText("注册测试");
		again.findViewById(R.id.regist_sex_ll).performClick();
		JobTestSupport.pick("帅哥");
		again.findViewById(R.id.regist_birthday_ll).performClick();
		View dates = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((DatePicker) ((ViewGroup) JobTestSupport.find(dates, "选择生日").getParent()).getChildAt(1)).updateDate(1990, 0, 1);
		JobTestSupport.find(dates, "确定").performClick();
		again.findViewById(R.id.regist_btn).performClick();
		assertTrue(JobTestSupport.await(() -> SharedPreEditor.getUserInfo(app, "Uid") != null));
		JSONObject user = BackendServer.state().userByNumber("13900002003");
		assertTrue(user.getString("uid").equals(SharedPreEditor.getUserInfo(app, "Uid")) && inviter.equals(user.getString("inviter")));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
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
