/*
 * Signs the user in either with an account and password or through QQ, Sina Weibo or Renren
 * authorization, then stores the returned identity and opens the introduction screen on first use
 * or the main screen otherwise. Every network and authorization callback is turned into a Message
 * on one Handler, so all results are processed in handleMessage, where msg.what selects the stage.
 * For password login, step starts at 0 so the login reply lands in case 0, which switches step to
 * 2 and requests the profile; that reply then lands in case 2. Third-party logins fill openid and
 * srcType in callbackActivity and post LOGIN_LOCIAT to send them, and the result posted by
 * onCompletion is handled as case 13.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.PersonalInfo;
import com.cn.nortenex.andengine.entity.TposOauth;
import com.cn.nortenex.andengine.entity.Userlogin;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;
import com.renren.api.connect.android.Renren;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.umeng.analytics.MobclickAgent;

import os.android.moauth.IonResult;
import os.android.moauth.PartnerInfo;
import os.android.moauth.PartnerTools;
import os.android.moauth.TposshareEditor;
import os.android.tpos.moauth.qovd.Renrennet;
import os.android.tpos.moauth.sina.Sinaweibo;
import os.android.tpos.moauth.tencent.qzone.Tencentqzone;
import os.android.tpos.moauth.tencent.weibo.Tencentweibo;
import os.tpos.auth.TposListener;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.unlogin.RegistByWechatEditInfoActivity;
import os.xiehou360.im.mei.activity.unlogin.RegistNewActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.location.IBLocationListener;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 用户登录界面
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements View.OnClickListener, HttpMsg, IBLocationListener, TposListener,IonResult {

	/**
	 * 用户名文本编辑框
	 */
	private EditText user_name_et;
	/**
	 * 密码文本编辑框
	 */
	private EditText password_et;

	
	/**
	 * Identity from the third-party authorization and its account type code; both are set in
	 * callbackActivity and read later by the LOGIN_LOCIAT and 13 cases and by getLongLat, so they
	 * must be filled before LOGIN_LOCIAT is posted.
	 */
	private String openid;
	private String srcType;
	/**
	 * 标题左边按钮
	 */
	private ImageButton title_left_imgbtn;
	/**
	 * 登陆按钮
	 */
	private Button login_btn;
	/**
	 * 忘记密码按钮
	 */
	private Button btn_forgetpassword;
	private Button title_right_btn;
	private TextView title_text;
	
	/**
	 * 进度条对话框
	 */
	private Dialog dialog;
	/**
	 * Views inside the loading dialog; showDialog assigns them when it builds the dialog, and case
	 * 0 rewrites textView to report the profile stage.
	 */
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Stage of the password login, copied into msg.what by despatch: 0 routes the login reply to
	 * case 0, 2 routes the profile reply to case 2 and tells case 1 that the login itself already
	 * succeeded.
	 */
	private int step;
	
	 /**
	  * Renren session handed over in callbackActivity type 27; being static, it outlives this
	  * activity instance.
	  */
	 public static Renren renren;

	/**
	 * Fixed longitude and latitude sent with every login started from onClick or LOGIN_LOCIAT;
	 * getLongLat works with its own local copies and does not change these fields.
	 */
	double _longit = 113.380, _latit = 23.127;
	UserconfigShareprefence userconfigShareprefence;
	// 获取经纬度
	private static final int LOGIN_LOCIAT = -5;
	/**
	 * 与服务器通信时候产生的反馈信息
	 */
	Handler handler = new Handler() {

		// Runs on the thread that created the handler, the main thread for an activity field, so
		// the dialogs and activity starts below happen there whichever thread posted the message.
		public void handleMessage(Message msg) {
			int code = msg.what;
			switch (code) {
			// Posted by callbackActivity after a QQ, Sina or Renren grant; sends openid and
			// srcType with the default coordinates, and the result is handled in case 13 once
			// onCompletion posts it.
			case LOGIN_LOCIAT:
				showDialog("\u6b63\u5728\u5904\u7406,\u8bf7\u7a0d\u5019...", 0);
				TposOauth tposOauth = new TposOauth(LoginActivity.this, LoginActivity.this);
				tposOauth.tposLog(0, openid, srcType, _longit, _latit);
				break;
			// Login reply while step is 0: saves the typed account and password along with uid,
			// head image URL and login code, stamps session_time, then moves step to 2 so the
			// following profile reply reaches case 2 instead of this case. The background service
			// is started before the profile arrives.
			case 0:
				UserInfo userInfo = (UserInfo) msg.obj;
				SharedPreEditor.saveChangeUserInfo_comm(LoginActivity.this, "Account", user_name_et.getText().toString());
				SharedPreEditor.saveChangeUserInfo_comm(LoginActivity.this, "PassWord", password_et.getText().toString());
				SharedPreEditor.saveChangeUserInfo_comm(LoginActivity.this, "Uid", userInfo.getUid());
				SharedPreEditor.saveChangeUserInfo_comm(LoginActivity.this, "Head", userInfo.getImageUrl());
				SharedPreEditor.saveChangeUserInfo_comm(LoginActivity.this, "loginCode", userInfo.getLoginCode());
				userconfigShareprefence.setValue_string("session_time", Commtool.getCurrentdate());
				
				step = 2;
				if(textView!=null){
					textView.setText("正在加载个人资料");
				}
				PersonalInfo personalInfo = new PersonalInfo(LoginActivity.this, LoginActivity.this);
				personalInfo.personInfo(userInfo.getUid());
				startService();

				break;

			// Any error from handleErrorInfo or onError. If step is 2 the credentials were already
			// saved in case 0, so a failed profile load still goes on to MainActivity; at step 0
			// the user stays on this screen to retry.
			case 1:
				closeDialog();
				//登录错误
				Commtool.messageBox(LoginActivity.this, String.valueOf(msg.obj));
				if(step==2){
					startService();
					Intent it = new Intent(LoginActivity.this, MainActivity.class);
					Commtool.clearActivity();
					startActivity(it);
					finish();
				}
				
				
				break;
			
			
			// Profile reply at step 2: the full user record is saved, and is_first_use, read as
			// true when never set, chooses IntroduceActivity and clears the flag so this happens
			// once; otherwise MainActivity opens.
			case 2:
				UserInfo uservo = (UserInfo)msg.obj;
				UserconfigShareprefence userconfigShareprefence = new UserconfigShareprefence(LoginActivity.this);
				userconfigShareprefence.saveUserinfo(uservo);
				
				if (userconfigShareprefence.getAppInfo("is_first_use", true)) { 
					//跳转到欢迎界面
					Commtool.clearActivity();
					closeDialog();
					userconfigShareprefence.setAppInfo_boolean("is_first_use", false);
					Intent it = new Intent(LoginActivity.this, IntroduceActivity.class);
					it.putExtra("type", "");
					startActivity(it);
					finish();
				} else { 
					Commtool.clearActivity();
					Intent it = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(it);
					closeDialog();
					finish();
				}
				break;	
			// Third-party login result. A null object means the account is not registered yet, so
			// openid and srcType go to the registration screen; otherwise the third-party identity
			// is saved together with whatever is in the text fields, and the same first-use split
			// as case 2 follows, here passing srcType as the introduction type.
			case 13:
				UserInfo tposInfo = (UserInfo) msg.obj;
				if (tposInfo == null) {
					// 第三方账号尚未注册，跳转到注册界面
					closeDialog();
					Intent qzone = new Intent(LoginActivity.this, RegistByWechatEditInfoActivity.class);
					qzone.putExtra("openid", openid);
					qzone.putExtra("srcType", srcType);
					startActivity(qzone);
					finish();
				} else {
					SharedPreEditor.saveChangeUserInfo_comm(LoginActivity.this, "OpenId", openid);
					SharedPreEditor.saveChangeUserInfo_comm(LoginActivity.this, "srcType", srcType);
					SharedPreEditor.saveChangeUserInfo_comm(LoginActivity.this, "Account", user_name_et.getText().toString());
					SharedPreEditor.saveChangeUserInfo_comm(LoginActivity.this, "PassWord", password_et.getText().toString());
					SharedPreEditor.saveChangeUserInfo_comm(LoginActivity.this, "Uid", tposInfo.getUid());
					SharedPreEditor.saveChangeUserInfo_comm(LoginActivity.this, "Head", tposInfo.getImageUrl());
					SharedPreEditor.saveChangeUserInfo_comm(LoginActivity.this, "loginCode", tposInfo.getLoginCode());
					UserconfigShareprefence userconfigPrefs = new UserconfigShareprefence(LoginActivity.this);
					if (userconfigPrefs.getAppInfo("is_first_use", true)) {
						Commtool.clearActivity();
						userconfigPrefs.setAppInfo_boolean("is_first_use", false);
						startService();
						Intent it = new Intent(LoginActivity.this, IntroduceActivity.class);
						it.putExtra("type", srcType);
						startActivity(it);
						closeDialog();
						finish();
					} else {
						Commtool.clearActivity();
						Intent it = new Intent(LoginActivity.this, MainActivity.class);
						startService();
						startActivity(it);
						closeDialog();
						finish();
					}
					
				}
				break;
			// Posted at the start of every callbackActivity call so the dialog appears while the
			// grant is processed.
			case 20:
				System.out.println(System.currentTimeMillis());
				showDialog("\u6b63\u5728\u5904\u7406,\u8bf7\u7a0d\u5019...", 0);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		
		
		com.umeng.analytics.MobclickAgent.updateOnlineConfig(this);
		
		user_name_et = (EditText) findViewById(R.id.login_username);
		password_et = (EditText) findViewById(R.id.login_password);
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		login_btn = (Button) findViewById(R.id.login_btn);
		btn_forgetpassword = (Button) findViewById(R.id.btn_forgetpassword);
		btn_forgetpassword.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		
		userconfigShareprefence = new UserconfigShareprefence(LoginActivity.this);
		title_text.setText("登录/注册");
		title_left_imgbtn.setOnClickListener(this);
		title_right_btn.setText("忘记密码");
		title_right_btn.setOnClickListener(this);
		
		user_name_et.requestFocus();
		String user_nameString = SharedPreEditor.getUserInfo(this, "Account");
		user_name_et.setText(user_nameString == null ? "" : user_nameString);

		// 初始化QQ图标
		frameview_qq = (ImageButton) findViewById(R.id.login_qq);
		frameview_qq.setOnClickListener(this);
		// 初始化新浪图标
		frameview_sina = (ImageButton) findViewById(R.id.login_sina);
		frameview_sina.setOnClickListener(this);
		// 初始化人人图标
		frameview_renren = (ImageButton) findViewById(R.id.login_renren);
		frameview_renren.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		
		
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.title_right_btn: // 忘记密码
		{
			Commtool.closeKeybord(LoginActivity.this, user_name_et);
			it = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
			startActivity(it);
		}
			break;
		case R.id.title_left_imgbtn:
			finish();
			break;

		case R.id.btn_forgetpassword: // 注册
			
			MobclickAgent.onEvent(this, "reg");
			
			it = new Intent(LoginActivity.this, RegistNewActivity.class);
			Commtool.addActivity(this);
			startActivity(it);
			break;
		case R.id.login_btn: // 登录
			// Both fields must be non-blank after trimming, and the trimmed account must pass
			// Commtool.isEmail or Commtool.isNumeric; for example an account made only of spaces
			// fails the first check and shows the empty-field message.
			if (!password_et.getText().toString().trim().equals("")
					&& !user_name_et.getText().toString().trim().equals("")) {

				if (Commtool.isEmail(user_name_et.getText().toString().trim())
						|| Commtool.isNumeric(user_name_et.getText().toString().trim())) {

					// 调用登陆函数
					showDialog("正在登录，请稍候..", 0);

					// Set before the request so the reply posted by despatch is handled by case 0.
					step = 0;
					Userlogin userlogin = new Userlogin(this, this);
					userlogin.log(user_name_et.getText().toString(), password_et.getText().toString(),_longit,_latit);
				} else {
					Commtool.messageBox(LoginActivity.this, "账号格式错误..");
				}
			} else {
				Commtool.messageBox(LoginActivity.this, "用户名和密码不能为空");
			}

			break;
		case R.id.login_qq:
			// The QQ object is kept in a field and isDestroy is set so onDestroy can unregister
			// its receivers; the Sina and Renren objects are not kept.
			qzone = new Tencentqzone(LoginActivity.this, LoginActivity.this);
			qzone.onStart();
			isDestroy = true;
			break;
		case R.id.login_sina:
			Sinaweibo sina = new Sinaweibo(LoginActivity.this, LoginActivity.this);
			sina.start();
			break;
		case R.id.login_renren:
			Renrennet renrennet = new Renrennet(LoginActivity.this, LoginActivity.this);
			renrennet.start();
			break;
		}
	}

	// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<登录中

	/**
	 * 与服务器通信完毕以后返回的信息进行处理
	 */
	public void despatch(Object o) {
		// Result callback for requests made with this activity as listener; tagging the message
		// with the current step lets the same method serve both the login and the profile request.
		Message msg = new Message();
		msg.what = step;
		msg.obj = o;
		handler.sendMessage(msg);
	};

	/**
	 * 处理异常的行为
	 */
	public void handleErrorInfo(String err) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = err;
		handler.sendMessage(msg);
	};

	/**
	 * Location callback: falls back to the same default coordinates when location is null, after
	 * telling the user. onResult 13, set by any QQ, Sina or Renren grant, sends the third-party
	 * login; otherwise the password login is sent again with step 0.
	 */
	@Override
	public void getLongLat(BDLocation location) {
		// 获取当前的位置
		double _longit = 113.38, _latit = 23.127;
		if (location != null) {
			_longit = location.getLongitude();
			_latit = location.getLatitude();
		} else {
			Commtool.messageBox(LoginActivity.this, "无法获取您当前的位置，请重试！");
		}
		if (onResult == 13) {
			TposOauth tposOauth = new TposOauth(LoginActivity.this, LoginActivity.this);
			tposOauth.tposLog(0, openid, srcType,_longit,_latit);
		} else {
			step = 0;
			Userlogin userlogin = new Userlogin(this, this);
			userlogin.log(user_name_et.getText().toString(), password_et.getText().toString(),_longit,_latit);
		}
	}

	/**
	 * Starts the application-wide service manager; called once a uid is known, in case 0, in case
	 * 1 at step 2, and in case 13.
	 */
	private void startService() {
		XiehouApplication.serviceManager.startService();
	}

	// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<登录结束
	// <<<<<<<<<<<<<<<<<<<<<<<阶三方登录
	private ImageButton frameview_qq; // qq账号登陆
	/**
	 * 新浪微博
	 */
	private ImageButton frameview_sina;

	/**
	 * 人人
	 */
	private ImageButton frameview_renren;

	/**
	 * Set to 13 by callbackActivity for QQ, Sina and Renren, which selects the third-party branch
	 * in getLongLat.
	 */
	private int onResult;
	private Tencentqzone qzone;

	@Override
	public void onCompletion(Object obj, String srcType) {
		// The srcType argument is not used; case 13 reads the field set in callbackActivity.
		Message msg = new Message();
		msg.what = 13;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(String err) {
		// Shares code 1 with handleErrorInfo, so authorization errors are shown and handled the
		// same way as server errors.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = err;
		handler.sendMessage(msg);
	}

	@Override
	public void callbackActivity(Object obj, Object ob, int type) {
		// The dialog message is posted first; every branch that proceeds then posts LOGIN_LOCIAT
		// to the same handler, which is queued behind it, so the dialog is shown before the server
		// call.
		handler.sendEmptyMessage(20);
		switch (type) {
		case 24: // 腾讯weibo
			// obj=腾讯微博的核心
			PartnerTools.setFiles((OAuthV1) obj, "tencentweibo");
			OAuthV1 auth = (OAuthV1) PartnerTools.getFiles("tencentweibo");
			Tencentweibo.userInfo(auth);
			// 腾讯微博没有登录用的账号类型(srcType)：不发微博，关掉进度框并提示
			onError("暂不支持腾讯微博登录");
			break;
		case 25: // tencent qq
			// For QQ, openid is taken from getExpires_in, while the Sina and Renren branches take
			// it from getToken; that value is what LOGIN_LOCIAT and case 13 send and save.
			PartnerInfo pInfo = (PartnerInfo) obj;
			String openId = pInfo.getToken();
			openid = pInfo.getExpires_in();
			TposshareEditor.shareEditor(this, openId, openid, "7"); // 7代表qq
			onResult = 13;
			srcType = "7";
			Message mggg = new Message();
			mggg.what = LOGIN_LOCIAT;
			handler.sendMessage(mggg);
			break;
		case 26: // 新浪微博
			PartnerInfo _sinainfo = (PartnerInfo) obj;
			openid = _sinainfo.getToken();
			String sinaExpiresIn = _sinainfo.getExpires_in();
			TposshareEditor.shareEditor(this, openid, sinaExpiresIn, "11");
			onResult = 13;
			srcType = "11";
			Message msggg = new Message();
			msggg.what = LOGIN_LOCIAT;
			handler.sendMessage(msggg);
			break;
		case 27: // 人人网
			renren = (Renren) ob;
			System.out.println("授权时候的对象=" + renren);
			PartnerInfo pinfo = (PartnerInfo) obj;
			openid = pinfo.getToken();
			String expires_in = pinfo.getExpires_in();
			// A null token falls back to the value stored under renren_token, so srcType 12 can
			// still be sent with a previously saved token.
			if (openid != null) {
				TposshareEditor.shareEditor(this, openid, expires_in, "12");
			} else {
				openid = TposshareEditor.getUserInfo(this, "renren_token");
			}
			onResult = 13;
			srcType = "12";
			Message mg = new Message();
			mg.what = LOGIN_LOCIAT;
			handler.sendMessage(mg);
			break;
		}
	}

	private boolean isDestroy = false;

	@Override
	protected void onDestroy() {
		// isDestroy is only set after the QQ button has created qzone, so qzone is non-null here.
		if (isDestroy) {
			qzone.unregisterIntentReceivers();
		}
		super.onDestroy();
	}
	// <<<<<<<<<<<<<<<<<<<<<<<三方登录结束
	
	/**
	 * 显示Dialog
	 * 
	 * @param text 显示的文字，为null时使用resourseid
	 * @param resourseid 文字资源id
	 */
	public void showDialog(String text, int resourseid) {
		// The dialog and its views are built once and reused until closeDialog discards them; when
		// text is null the resource id is shown instead, as in showDialog(null, id).
		if (dialog == null) {
			dialog = new Dialog(this, R.style.MyDialogStyle);
			View view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
			textView = (TextView) view.findViewById(R.id.dialog_text);
			progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
			progressBar.setVisibility(View.VISIBLE);
			dialog.setContentView(view);
		}

		if (text == null) {
			textView.setText(resourseid);
		} else {
			textView.setText(text);
		}

		dialog.show();
	}

	/**
	 * 关闭dialog
	 */
	public void closeDialog() {
		// Setting dialog to null makes the next showDialog build a fresh one; any exception from
		// dismiss is printed and swallowed so closing never interrupts the caller.
		try {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
