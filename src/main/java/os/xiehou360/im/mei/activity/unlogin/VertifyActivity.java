/*
 * Runs the captcha step of phone or account login. onCreate reads the account, country code,
 * password and the introduce flag from the Intent, then asks LoginRegistOperation for a captcha
 * image URL. Network results come back through despatch and handleErrorInfo as Messages on the
 * main-thread handler. The handler downloads the image, shows errors, or, after a successful
 * login, stores the credentials and profile and opens the next screen. The my_loading flag lets
 * only one captcha request run at a time; it is cleared when the image message or an error
 * arrives.
 */
package os.xiehou360.im.mei.activity.unlogin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.LoginRegistOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.MainActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserInfoDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyEditText;
import os.xiehou360.im.mei.widget.MyTextWatcher;

/** 登录验证码界面 */
@SuppressLint("HandlerLeak")
public class VertifyActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg{

	private MyEditText vertify_edittext;
	private ImageView vertify_image;
	
	/**
	 * May begin with "+" followed by the country code; that prefix is stripped before the account
	 * is sent or stored.
	 */
	private String account;//帐号
	private String code;//国家代码
	private String password;//密码
	private Bitmap bitmap;
	private Handler handler;
	private UserconfigShareprefence userconfigShareprefence;
	private boolean introduce;//true 时登录后转向介绍页
	/**
	 * Set when a captcha request starts and cleared by handler message 1, by an error, or by an
	 * empty URL reply. It is separate from the base activity's loading flag that login checks.
	 */
	boolean my_loading;
	
	@Override
	protected void onDestroy() {
		// Drops pending messages so that replies arriving after destruction do not update views or
		// start other screens.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_vertify);
		account = getIntent().getStringExtra("account");
		code = getIntent().getStringExtra("code");
		password = getIntent().getStringExtra("password");
		introduce = getIntent().getBooleanExtra("introduce", false);
		userconfigShareprefence = new UserconfigShareprefence(this);
		initWidget();
		initHandler();
		getVertifyCode();
	}
	
	/**
	 * A tap on the image while a request is in flight only shows a toast, so two downloads never
	 * overlap. Handler case 1013 matches the id passed to LoginRegistOperation here.
	 */
	private void getVertifyCode(){
		if(my_loading){
			XiehouApplication.getInstance().showToast(getString(R.string.toast_verification));
		}else{
			my_loading = true;
			setLoading(R.string.about, getString(R.string.toast_now_verification));
			LoginRegistOperation loginRegistOperation = new LoginRegistOperation(
					getApplicationContext(), this, 1013);
			
			// The "+code" prefix is removed only when the code is numeric and the account starts
			// with it. For example, code "86" and account "+86123" send "123"; any other account
			// is sent unchanged.
			loginRegistOperation.getLoginVertifyCode(Commtool.isNumeric(code) && account.startsWith("+" + code) ? account.replace("+" + code, "") :account, code);
		}
	}
	
	private void initWidget() {
		findTitleView();
		vertify_edittext = (MyEditText) findViewById(R.id.vertify_edittext);
		vertify_image = (ImageView) findViewById(R.id.vertify_image);
		
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		vertify_image.setOnClickListener(this);
		
		title_left_tv.setText(R.string.back);
		title_right_tv.setText(R.string.finish);
		title_tv.setText(R.string.text_put_int_verification);
		

		// Sets the finish button's starting state: disabled while the input is empty.
		setTitleState();

		MyTextWatcher myTextWatcher = new MyTextWatcher(vertify_edittext, null,
				title_right_tv);
		vertify_edittext.addTextChangedListener(myTextWatcher.textWatcher);

	}
	
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The message codes are: 1, the image thread has finished; 100000, an error from
				// handleErrorInfo; 1013, the captcha URL has arrived; 1001, the login result has
				// arrived.
				switch (msg.what) {
				// 验证码图片下载结束
				case 1:
					if(bitmap != null){
						vertify_image.setImageBitmap(bitmap);
					}else{
						XiehouApplication.getInstance().showToast(getString(R.string.toast_image_update_error));
					}
					setUnloading();
					my_loading = false;
					break;
				case 100000:
					setUnloading();
					my_loading = false;
					String toast = String.valueOf(msg.obj);
					XiehouApplication.getInstance().showToast(toast);
					// Error codes 715 and 716 close the screen after the toast; other codes leave
					// it open for a retry.
					if(msg.arg1 == 715 || msg.arg1 == 716){
						finish();
					}
					break;
				case 1013:
					// A null URL clears the loading state without loading any image.
					if(msg.obj != null){
						loadImage(String.valueOf(msg.obj));
					}else{
						setUnloading();
						my_loading = false;
					}
					break;
				case 1001:
					setUnloading();
					// For a successful login, arg1 carries the despatch code argument, which
					// toMainActivity uses as the phone binding state.
					if(msg.obj != null && msg.obj instanceof UserInfo){
						UserInfo userInfo = (UserInfo) msg.obj;
						
						 // The account is saved in the same stripped form that was sent, and the
						 // country code is saved only in that case.
						 if (Commtool.isNumeric(code) && account.startsWith("+" + code)) {
							 SharedPreEditor.saveChangeUserInfo_comm(VertifyActivity.this, "Account", account.replace("+" + code, ""));
							 SharedPreEditor.saveChangeUserInfo_comm(getApplicationContext(), "countrycode", code.trim());
							} else {
								SharedPreEditor.saveChangeUserInfo_comm(VertifyActivity.this, "Account", account.trim());
							}
	
							userconfigShareprefence.setValue_string("session_time",
									Commtool.getCurrentdate());
							SharedPreEditor.saveChangeUserInfo_comm(VertifyActivity.this, "PassWord", password);
							// 保存用户信息
							saveCommInfo(userInfo);
							UserInfoDao userInfoDao = new UserInfoDao((XiehouApplication.getInstance().getSqliteInstance()));
							userInfoDao.insertPictureList(userInfo.getUserPhotos(), userInfo.getUid());
							// This must run after saveCommInfo, because toMainActivity reads the
							// "Uid" that saveCommInfo stored.
							toMainActivity(userInfo,"", msg.arg1);
					}
					break;
				}
			}
		};
	}
	

	/**
	 * 转向主页
	 * */
	private void toMainActivity(UserInfo userInfo,String type,int isBind) {
		Intent it;
		// Copies the uid that saveCommInfo just wrote into the user config.
		userconfigShareprefence.setUid(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"));

		userconfigShareprefence.setIntConfig("bind_phone",isBind);// 1已绑定，0为解绑
		
		// An unbound account (0) goes to BindPhoneActivity unless "bind_phone_tip" has been set to
		// false. Otherwise, introduce chooses between IntroduceActivity and MainActivity.
		if (isBind == 0 && userconfigShareprefence.getBooleanConfig("bind_phone_tip", true)) {// 绑定手机号账号
			it = new Intent(this, BindPhoneActivity.class);
			it.putExtra("to_main", true);
			it.putExtra("type", (Commtool.isNumeric(type)) ? 2 : 1);
			it.putExtra("srcType",type);
			it.putExtra("relation", false);
			it.putExtra("introduce", introduce);
			startActivity(it);
		} else {
			if(introduce){
				it = new Intent(this, IntroduceActivity.class);
				it.putExtra("type", "");
				startActivity(it);
			}else{
				it = new Intent(this, MainActivity.class);
				startActivity(it);
			}
		}
		// Runs on every branch after the next activity starts, followed by finishing this screen.
		Commtool.clearActivity();
		XiehouApplication.getInstance().startService();
		finish();

	}
	
	/**
	 * 保存登录信息
	 * 
	 * @param userInfo
	 */
	private void saveCommInfo(UserInfo userInfo) {
		SharedPreEditor.saveChangeUserInfo_comm(VertifyActivity.this, "Uid", userInfo.getUid());
		SharedPreEditor.saveChangeUserInfo_comm(VertifyActivity.this, "Head", userInfo.getHead());
		SharedPreEditor.saveChangeUserInfo_comm(VertifyActivity.this, "loginCode", userInfo.getLoginCode());
		// 保存静态信息
		userconfigShareprefence.saveStaticUserInfo(userInfo);
		// 保存动态信息
		userconfigShareprefence.saveDymanicUserinof(userInfo);
		// 保存登录时间
		userconfigShareprefence.setValue_string("session_time",
				Commtool.getCurrentdate());
		userconfigShareprefence.setValue_string("phone", userInfo.getPhone());
	}
	
	
	/**
	 * Sends the typed code with the stored password. The stripped account plus the country code is
	 * used when the prefix matches; otherwise the raw account is sent with a null country code.
	 * The result returns as message 1001.
	 */
	private void login(String loginCode) {
		if(!loading){
			setLoading(R.string.about, getString(R.string.toast_now_login_hold));
			if (Commtool.isNumeric(code) && account.startsWith("+" + code)) {
				LoginRegistOperation loginRegistOperation = new LoginRegistOperation(
						getApplicationContext(), this, 1001);
				loginRegistOperation.loginComm(account.replace("+" + code, ""), password, code, -1, loginCode);
			} else {
				LoginRegistOperation loginRegistOperation = new LoginRegistOperation(
						getApplicationContext(), this, 1001);
				loginRegistOperation.loginComm(account, password, null, -1, loginCode);
			}
		}
	}
	
	
	/**
	 * Downloads on a new thread into the shared bitmap field. The field is reset to null first, so
	 * any exception or OutOfMemoryError leaves it null. Message 1 is always sent so the handler
	 * can clear the loading state.
	 */
	private void loadImage(final String image_url) {
		new Thread() {
			public void run() {
				super.run();
				try {
					bitmap = null;
					URL url = new URL(image_url);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// 5000 ms limits only the connection phase, not the read.
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					InputStream inStream = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(inStream);
					
				} catch (Exception e) {
				}catch (OutOfMemoryError e) {
				}
				handler.sendEmptyMessage(1);
			}

		}.start();
	}
	
	
	/**
	 * 输入为空时禁用完成按钮
	 * */
	private void setTitleState() {
		if (vertify_edittext.getText().length() == 0) {
			title_right_tv.setEnabled(false);

		} else {
			title_right_tv.setEnabled(true);
		}
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			login(vertify_edittext.getText().toString().trim());
			break;
		case R.id.vertify_image:
			getVertifyCode();
			break;
		}
	}

	@Override
	public void despatch(Object data, Object extra1, Object extra2, int what, int code, int flag) {
		// Passes the request id as what, data as obj, and code as arg1; extra1, extra2 and flag
		// are dropped.
		Message message = new Message();
		message.what = what;
		message.obj = data;
		message.arg1 = code;
		handler.sendMessage(message);
	}
	@Override
	public void handleErrorInfo(String errorMessage, int errorCode, int type) {
		// Every failure uses what 100000, so the handler can tell errors apart from request ids.
		Message message = new Message();
		message.what = 100000;
		message.obj = errorMessage;
		message.arg1 = errorCode;
		handler.sendMessage(message);
	}

}
