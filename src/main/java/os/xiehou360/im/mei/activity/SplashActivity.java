/*
 * Decides where the app goes at launch. onCreate records the version and channel, picks the saved
 * boot wallpaper or a default background, then either asks the server to verify the saved account
 * (when an OpenId, or an account and password, are stored) or schedules the login page after a
 * delay. Server replies reach despatch and handleErrorInfo, which turn them into Messages for the
 * single Handler. Its cases open the login page, show a verification dialog, or call judgeTime,
 * which waits out the rest of the splash time before toMainActivity. onDestroy sets the Handler to
 * null, so late replies and delayed jumps are dropped after that.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.LoginRegistOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.unlogin.IntroduceActivity;
import os.xiehou360.im.mei.activity.unlogin.LoginGuideActivity;
import os.xiehou360.im.mei.activity.unlogin.LoginVertifyMessageActivity;
import os.xiehou360.im.mei.activity.unlogin.RegistNoticeHelper;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.image.filter.ImageData;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.WallpaperUtil;
import os.xiehou360.im.mei.widget.CommDialog;

/**
 * 启动页：有保存的账号时先验证账号，验证后进入主页面（首次使用或升级时进入介绍页面），否则进入登陆页面
 */
public class SplashActivity extends BaseActivity implements OnClickListener, HttpMsg {
	
	/**
	 * Root view: it carries the boot background and, when an ad URL is stored, the click that sets
	 * click_ad.
	 */
	private RelativeLayout welcome_layout;

	/**
	 * Message codes the Handler switches on: splash posts TO_LOGIN_PAGE and judgeTime posts
	 * SPLASH.
	 */
	private final int TO_LOGIN_PAGE = 1, SPLASH = 2;

	UserconfigShareprefence userconfigShareprefence;
	/**
	 * click_ad is set in onClick and read in toMainActivity to open the ad page on top of
	 * MainActivity.
	 */
	boolean click_ad, tag;
	
	private ImageView imageView1;
	
	private WallpaperUtil wallpaperUtil;

	/**
	 * checkVerson sets introduce on a first run, or on an upgrade from a stored version below 500;
	 * it chooses IntroduceActivity over MainActivity and is passed on to the login page. first
	 * limits error handling to the first reply after checkAccount.
	 */
	private boolean introduce = false, first;

	private String openId;
	
	Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//应用已在运行并被带到前台时，直接结束本页面
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			setContentView(R.layout.activity_welcome);
			// 创建SharedPreferences
			userconfigShareprefence = new UserconfigShareprefence(this);
			//设置图片裁剪大小，不同的分辨率设定的裁剪尺寸也不一样
			setImgCropSize();
			wallpaperUtil = new WallpaperUtil(4);
			imageView1 = (ImageView) findViewById(R.id.imageView1);
			imageView1.setVisibility(View.GONE);
			tag = getIntent().getBooleanExtra("tag", false);
			initHandler();//必须放在checkAccount前面，否则请求结果无法通过handler返回
			//检查版本，决定是否显示介绍页面
			checkVerson();
			//如果渠道不相同，则更换渠道
			checkChannel();
			this.welcome_layout = (RelativeLayout) findViewById(R.id.welcome_layout);
			// The ad click and the ad duration are only enabled when a saved boot wallpaper exists
			// on external storage and an ad URL is stored.
			if (wallpaperUtil.sdCardExist()) {
				BitmapDrawable bitmapDrawable = wallpaperUtil.getBootBackground();
				if(bitmapDrawable != null) {
					String url = userconfigShareprefence
							.getAppInfo_String(
									"adv_url",
									"");
					// 判断首页广告是否显示，
					if (Commtool.stringValid(url)) {
						welcome_layout.setOnClickListener(this);
						if (userconfigShareprefence.getAppInfo_Int("adv_time",
								0) > 0) {
							// adv_time is stored in seconds: a value of 3 gives a splash time of
							// 3000 ms instead of the default 1500.
							time = userconfigShareprefence.getAppInfo_Int(
									"adv_time",
									0) * 1000;
						}
					}
					imageView1.setVisibility(View.GONE);
					welcome_layout.setBackgroundDrawable(bitmapDrawable);
				}else {
					welcome_layout.setBackgroundDrawable(new BitmapDrawable(Commtool.getDefaultImage(getApplicationContext(),R.drawable.bg_welcome)));
				}
			}else {
				welcome_layout.setBackgroundDrawable(new BitmapDrawable(Commtool.getDefaultImage(getApplicationContext(),R.drawable.bg_welcome)));
			}
			
			// Both an OpenId login and an account and password login are verified the same way,
			// with the stored Uid and loginCode.
			openId = SharedPreEditor.getUserInfo(this, "OpenId");
			//当openId 存在时，先请求验证账号
			if (Commtool.stringValid(openId)) {
				checkAccount();
			} else if (Commtool.stringValid(SharedPreEditor.getUserInfo(this, "Account")) && Commtool.stringValid(SharedPreEditor.getUserInfo(this, "PassWord"))) {
				//当账号密存在时，先请求验证账号
				checkAccount();
			} else {// 进入登陆页面
				// With no credentials stored, the login page opens once the splash time has
				// passed.
				splash(TO_LOGIN_PAGE);
			}
			//第一次运行程序发送的消息
			sendNotice();
		}
	}
	
	/**
	 * Sets first so the Handler acts on only the first error reply, and stamps currentTime so
	 * judgeTime can subtract the request's duration from the splash time.
	 */
	private void checkAccount() {
		first = true;
		currentTime = System.currentTimeMillis();
		LoginRegistOperation loginRegistOperation = new LoginRegistOperation(getApplicationContext(), this, 1017);
		loginRegistOperation.checkAccount(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"));
	}
	
	private void setImgCropSize() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Screens 640 px wide or more keep ImageData's existing crop values; only narrower screens
		// lower them.
		int width = displayMetrics.widthPixels;
		if (width < 480) {
			ImageData.minWidth = 320;
			ImageData.minHeight = 320;
			ImageData.minPicSize = 50 * 1024;//完整大小的图片的尺寸大小，约50k
		} else if (width < 640) {
			
			ImageData.minWidth = 480;
			ImageData.minHeight = 480;
			ImageData.minPicSize = 117000;//完整大小的图片的尺寸大小
		}
	}
	
	/**
	 * 首次使用时发送注册消息
	 */
	private void sendNotice() {
		// The flag defaults to true and is set to false before sending, so the registration notice
		// goes out only once per install data.
		boolean firstUse = userconfigShareprefence.getBooleanConfig("allfirstUse", true);
		if (firstUse) {
			userconfigShareprefence.setBooleanConfig("allfirstUse", false);
			// 注册发送的数据
			RegistNoticeHelper registNoticeHelper = new RegistNoticeHelper(this);
			registNoticeHelper.sendData(1);
		}
	}
	
	/**
	 * 进入主页面或介绍页面
	 */
	private void toMainActivity() {
		System.out.println(userconfigShareprefence.getIntValue("need_bind", 0) + " --------needbind");
		System.out.println(userconfigShareprefence.getIntValue("bind_phone", 0) + " --------bind");
		// The introduction takes precedence over the ad, because click_ad is only honoured on the
		// MainActivity path.
		if (introduce) {
			Intent it = new Intent(SplashActivity.this, IntroduceActivity.class);
			// A stored srcType of "11" makes the introduction open with shareType 1.
			if (Commtool.isNumeric(SharedPreEditor.getUserInfo(getApplicationContext(), "srcType"))&&SharedPreEditor.getUserInfo(getApplicationContext(), "srcType").equals("11")){
				it.putExtra("shareType", 1);
			}
			startActivity(it);
			finish();
		} else {
			Intent it = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(it);
			// MainActivity starts first and the ad web page starts on top of it, so leaving the ad
			// returns to the main page.
			if (click_ad){
				// 广告页
				Intent it1 = new Intent(SplashActivity.this, GeneralWebViewActivity.class);
				String name = userconfigShareprefence.getAppInfo_String("adv_name",  "");

				it1.putExtra("url", userconfigShareprefence.getAppInfo_String("adv_url", ""));
				it1.putExtra("name", name);
				startActivity(it1);
			}
			finish();
		}
	}

	private long currentTime;
	
	private void judgeTime(){
		// Remaining splash time is t = time minus how long the account check took. With time 1500
		// and a 300 ms request, t is 1200 and the jump is posted 1200 ms later. With a 600 ms
		// request, t is 900, which is not above 1000, so the jump happens at once. A t of 6000 or
		// more also jumps at once, which caps the wait.
		int t = time - (int)(System.currentTimeMillis() - currentTime);
		if(t > 1000 && t < 6*1000){
			if(handler != null){
				handler.sendEmptyMessageDelayed(SPLASH,t);
			}
		} else{
			// Same steps as the SPLASH case: clean up old morra messages once, start the
			// background service, then leave.
			deleteMoraMessage();
			XiehouApplication.getInstance().startService();
			toMainActivity();
		}
	}
	
	/**
	 * Splash duration in ms. onCreate may replace it with the ad duration, and judgeTime measures
	 * against it.
	 */
	private int time = 1500;
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Successful account check. arg2 is the value passed to despatch and is saved as
				// the profile-completeness flag. A non-empty string in obj logs the user out and
				// opens the login page with that string as loginTime; otherwise the flow continues
				// toward the main page.
				case 1017:
					userconfigShareprefence.setValue_int("user_info_complete", msg.arg2);
					if(msg.obj != null){
						String str = (String)msg.obj;
						if(Commtool.stringValid(str)){
							XiehouApplication.getInstance().logout();
							Intent intent = new Intent(SplashActivity.this,
									LoginGuideActivity.class);
							intent.putExtra("introduce", introduce);
							intent.putExtra("loginTime", str);
							startActivity(intent);
							finish();
						}else{
							judgeTime();
						}
					}else{
						judgeTime();
					}
					break;
				case TO_LOGIN_PAGE:
					// 进入登陆页面
					Intent intent = new Intent(SplashActivity.this,
							LoginGuideActivity.class);
					intent.putExtra("introduce", introduce);
					startActivity(intent);
					finish();
					break;
				case SPLASH:
					deleteMoraMessage();
					XiehouApplication.getInstance().startService();
					toMainActivity();
					break;
				// Errors from handleErrorInfo: arg1 holds the numeric error code and obj holds the
				// error text or payload.
				case 100000:
					// Code 730 leads to the verification dialog; obj is expected to be JSON with
					// uid, number and code.
					if(msg.arg1 == 730){
						showCheckmessageDialog(String.valueOf(msg.obj));
					}else{
						// Only the first error after checkAccount is handled. Later errors are
						// ignored until checkAccount sets first again.
						if (first){
							first = false;
							userconfigShareprefence.setValue_string("session_time", Commtool.getCurrentdate());
							if (msg.arg1 != 0) {
								XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
								String account = SharedPreEditor.getUserInfo(SplashActivity.this, "Account");
								// All saved user info is cleared except the account name, which is
								// written back so it stays stored for the login page.
								SharedPreEditor.clearUserInfo(SplashActivity.this);
								SharedPreEditor.saveChangeUserInfo_comm(SplashActivity.this, "Account", account);
								
								Commtool.clearActivity();
								Intent loginIntent = new Intent(SplashActivity.this,
										LoginGuideActivity.class);
								loginIntent.putExtra("introduce", introduce);
								startActivity(loginIntent);
								finish();
							} else {
								// Error code 0 is treated as no error, and the normal timed jump
								// follows.
								judgeTime();
							}
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	private CommDialog commDialog;

	private void showCheckmessageDialog(String resp){
		String uid = null, number = null;
		int code = -1;
		// Any parse failure leaves uid or number empty, which ends in a toast instead of the
		// dialog. code stays -1 when it is absent.
		try {
			JSONObject jsonObject = new JSONObject(resp);
			uid = jsonObject.optString("uid", "");
			number = jsonObject.optString("number", "");
			code = jsonObject.optInt("code",-1);
		} catch (Exception e) {
		}
		if(!Commtool.stringValid(uid) || !Commtool.stringValid(number)){
			XiehouApplication.getInstance().showToast(getString(R.string.toast_data_respone_error));
			return;
		}
		// The dialog is created once and reused for repeated 730 replies.
		if (commDialog == null) {
			commDialog = new CommDialog(this);
		}
		commDialog.showDialogComm2(getCheckOnClickListener(uid, number, code),
				getString(R.string.dialog_not_safe_need_check), dissmissClickListener,
				null,getString(R.string.dialog_examine), null);
	}
	
	private OnClickListener getCheckOnClickListener(final String uid, final String number, final int code){
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				commDialog.dismiss();
				Intent it = new Intent(SplashActivity.this, LoginVertifyMessageActivity.class);
				it.putExtra("code", code);
				it.putExtra("phone", number);
				it.putExtra("uid", uid);
				// Request code 1324. onActivityResult reacts to result code 1324 by checking the
				// account again.
				startActivityForResult(it, 1324);
			}
		};
	}
	
	/**
	 * Declining verification closes the splash page without opening any other page.
	 */
	OnClickListener dissmissClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			commDialog.dismiss();
			finish();
		}
	};
	
	/**
	 * 删除猜拳消息
	 */
	private void deleteMoraMessage() {
		// Runs only once: the flag defaults to true and is cleared before the delete.
		if (userconfigShareprefence
				.getBooleanConfig("delete_morra_message495", true)) {
			userconfigShareprefence.setBooleanConfig(
					"delete_morra_message495", false);
			MessageDao messageDao = new MessageDao(XiehouApplication
					.getInstance().getSqliteInstance());
			messageDao.deleteMoraMessage();
		}
	}
	
	/**
	 * 检查渠道名称
	 */
	private void checkChannel() {
		String fomal_channel = userconfigShareprefence.getAppInfo_String("channel", null);
		channel = Commtool.getChannel(this);
		// The first launch stores the current channel. Later launches overwrite it only when a
		// non-null channel differs from the stored one.
		if (fomal_channel == null) {
			userconfigShareprefence.setAppInfo_String("channel", channel);// 起始渠道
		} else {
			if(null!=channel)
			{
				if (!fomal_channel.equals(channel)) {
					// 如果渠道不同，设置为新渠道
					userconfigShareprefence.setAppInfo_String("channel", channel);
				}
			}
			
		}
	}
	
	private String channel;
	
	/**
	 * 版本信息
	 */
	public void checkVerson() {
		userconfigShareprefence.setAppInfo_String("stay_time", Commtool.getCurrentdate());
		String formal_version = userconfigShareprefence.getAppInfo_String("versionCode", null);
		String version = Commtool.getVersionCode(this) + "";// 当前版本
		// A missing or non-numeric stored version counts as a first run and shows the
		// introduction.
		if (!Commtool.isNumeric(formal_version)) {// 如果值null或""都返回false
			userconfigShareprefence.setAppInfo_String("versionCode", version);// 起始版本
			introduce = true;// 首次使用
		} else if (!formal_version.equals(version)) {
			// 如果版本不同，设置为新版本
			userconfigShareprefence.setAppInfo_String("versionCode", version);
			// 假如保存的旧版本信息小于500才显示介绍，之后升级的app不用显示
			if (Integer.valueOf(formal_version) < 500) {
				// For a stored 480 and a current 510 the introduction shows. For a stored 520 and
				// a current 530 it does not.
				if (Integer.valueOf(formal_version) < Integer
						.valueOf(version)) {// 如果已保存版本小于检测到的版本
					introduce = true;
				}
			}
		} else if (formal_version.equals(version)) {
			userconfigShareprefence.setAppInfo_String("versionCode", version);// 起始版本
		}
	}
	
	private void getImei() {
		userconfigShareprefence.setAppInfo_long("last_use_time", System.currentTimeMillis());
		String imei = Commtool.getImei(this);// 当前imei
		userconfigShareprefence.setAppInfo_String("imei", imei);
		userconfigShareprefence.setAppInfo_String("mobileVersion", Commtool.getMobileVersion());// 手机版本
		userconfigShareprefence.setAppInfo_Int("network", Commtool.getNetWork(this));
		userconfigShareprefence.setAppInfo_String("wlan_mac", Commtool.tryGetMAC(this));
		userconfigShareprefence.setAppInfo_String("android_id", Commtool.getAndroidId(this));
		System.out.println("imei:" + imei);
	}
	
	/**
	 * 启动页跳转 *
	 */
	public void splash(int handlerType) {
		// Does nothing once onDestroy has cleared the handler.
		if(handler != null)
		handler.sendEmptyMessageDelayed(handlerType, time);
	}
	
	@Override
	protected void onDestroy() {
		// Removing pending messages stops a delayed jump from firing after the page is gone.
		// Nulling the field makes despatch, handleErrorInfo and splash drop any later calls.
		if(handler != null)
		handler.removeCallbacksAndMessages(null);
		handler = null;
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		//点击了广告
		if(v.getId() == R.id.welcome_layout){
			click_ad = true;
		}
	}
	
	@Override
	public void despatch(Object obj, Object groupList, Object needBind, int index, int type, int value) {
		if(handler != null){
			if(index == 1017){
				if(type == 0 || (type == 1 && groupList != null && Commtool.stringValid(String.valueOf(groupList)))){
					userconfigShareprefence.setValue_string("phone", String.valueOf(groupList));
					userconfigShareprefence.setIntConfig("bind_phone", type);
				}
				if(needBind != null){
					userconfigShareprefence.setIntConfig("need_bind", (Integer)needBind);
				}
			}
			Message msg = new Message();
			msg.what = index;
			msg.obj = obj;
			msg.arg2 = value;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void handleErrorInfo(String errorCode, int errorMsg, int index) {
		if (handler != null) {
			Message msg = new Message();
			msg.obj = errorCode;
			msg.what = 100000;
			msg.arg1 = errorMsg;
			msg.arg2 = index;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tests resultCode, not requestCode, so any child that finishes with 1324 triggers a fresh
		// account check.
		if (resultCode == 1324) {
			checkAccount();
		}
	}
}
