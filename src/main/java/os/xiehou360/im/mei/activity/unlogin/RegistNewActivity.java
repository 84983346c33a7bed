/*
 * Runs a three-step phone registration inside a ViewFlipper: step 0 takes phone, password and SMS
 * code, step 1 takes profile details, and step 2 takes a voice-call code. The which field picks
 * the step and show() displays it. Requests go out through LoginRegistOperation or ChannelRequest
 * with this activity as the HttpMsg callback. despatch and handleErrorInfo turn each reply into a
 * Message that the handler dispatches by request code. A successful registration (1010) or WeChat
 * login (6035) saves credentials and profile to preferences and the database, starts the
 * background service and leaves for the main or auth screen. A WeChat login arrives as a broadcast
 * carrying a code, which is exchanged for a token on a worker thread.
 */
package os.xiehou360.im.mei.activity.unlogin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ViewFlipper;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.LoginRegistOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhoto;
import com.netease.mobsecurity.sync.watchman;
import com.qiniu.auth.JSONObjectRet;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AuthActivity;
import os.xiehou360.im.mei.activity.MainActivity;
import os.xiehou360.im.mei.app.Configs;
import os.xiehou360.im.mei.app.RequestCode;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserInfoDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.domain.CountryCodeInfo;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileUtil;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.RegistViewAccount;
import os.xiehou360.im.mei.widget.RegistViewUserifno;
import os.xiehou360.im.mei.widget.RegistViewVoice;
import os.xiehou360.im.mei.wxapi.WXEntryActivity;

public class RegistNewActivity extends WXEntryActivity implements OnClickListener,HttpMsg,IBroadcastReceiveListener {

	/**
	 * Created in initHandler and nulled in onDestroy; despatch and handleErrorInfo check for null
	 * so replies that arrive after destruction are dropped.
	 */
	private Handler handler;	
	private UserconfigShareprefence userconfigShareprefence;
	/**
	 * Index of the displayed ViewFlipper child: 0 account, 1 profile, 2 voice. It must match the
	 * order the views are added in onCreate, because show() passes it straight to
	 * setDisplayedChild.
	 */
	private int which = 0;
	/**
	 * Created lazily on first use and shared by every dialog this screen shows.
	 */
	private CommDialog commDialog;
	public RegistNoticeHelper registNoticeHelper;
	/**
	 * Set true only after a cropped head image file decodes into a bitmap; kept across recreation
	 * through onSaveInstanceState.
	 */
	public boolean hasimage;
	/** 注册资料一步的用户协议是否已点同意 */
	public boolean agreed;
	/**
	 * Picks and crops the head image; upload is turned off at creation and done explicitly by
	 * uploadCropImg once registration succeeds.
	 */
	private ImgHandler mImgHandler;
	private ViewFlipper rg_viewflipper;
	private RegistViewUserifno registViewUserifno;
	private RegistViewAccount registViewAccount;
	private RegistViewVoice registViewVoice;
	/**
	 * Collects phone, country, password and profile fields across the steps and is what regist()
	 * submits; serialized so a recreated activity keeps them.
	 */
	private UserInfo userInfo = new UserInfo();

	/**
	 * When true, a finished login goes to AuthActivity with packageName and gameId instead of
	 * MainActivity, and exiting broadcasts login_auth_exit.
	 */
	private boolean fromCheck;
	private boolean introduce;
	private int gameId;
	private String packageName;
	private BaseReceiver mReceiver;

	@Override
	protected void onDestroy() {
		// Dropping queued messages and nulling the handler stops a late network reply from
		// touching views of a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		handler = null;		
		// Pairs with the register call in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (userInfo != null) {
			outState.putBoolean("hasimage", hasimage);
			outState.putSerializable("userinfo", userInfo);
			outState.putInt("which", which);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);

		fromCheck = getIntent().getBooleanExtra("fromCheck", false);
		introduce=getIntent().getBooleanExtra("introduce", false);
		packageName = getIntent().getStringExtra("packageName");
		gameId = getIntent().getIntExtra("gameId", 0);
		rg_viewflipper = (ViewFlipper) findViewById(R.id.rg_viewflipper);
		mReceiver = new BaseReceiver(this, this);
		// Only the WeChat login success action is listened for; onReceive handles it.
		mReceiver.register(new String[] {"com.lianlian.wechatloginsuccess"});

		registViewUserifno = new RegistViewUserifno(this);
		registViewAccount = new RegistViewAccount(this);
		registViewVoice = new RegistViewVoice(this);
		// Adding order fixes the child indices used by which: account 0, profile 1, voice 2.
		rg_viewflipper.addView(registViewAccount);
		rg_viewflipper.addView(registViewUserifno);
		rg_viewflipper.addView(registViewVoice);
		registNoticeHelper = new RegistNoticeHelper(this);
		
		userconfigShareprefence = new UserconfigShareprefence(this);
		// Must run before any request can be sent, since replies are posted to this handler.
		initHandler();
		findTitleView();
		title_left_tv.setOnClickListener(this);
		title_right_tv.setVisibility(View.GONE);
		
		if (savedInstanceState != null) {			
			if (savedInstanceState.getSerializable("userinfo") != null) {
				userInfo = (UserInfo) savedInstanceState
						.getSerializable("userinfo");
			}
			hasimage = savedInstanceState.getBoolean("hasimage");
			// Restored before show() so the user lands back on the same step.
			which = savedInstanceState.getInt("which");
			// 完善资料's submit reads the step-0 view's check and invite codes: build that view so its saved fields come back
			if (which == 1)
			registViewAccount.init(this);
		}
		
		show();
		mImgHandler = new ImgHandler(this, MutilMediaType.userHead);
		mImgHandler.setNeedUpload(false);
	}
	
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first, non-repeated Back press is taken over; held-key repeats fall through to
		// the default handling.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				& (event.getRepeatCount() == 0)) {			
				backActiion();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears regist_loading so registration can be submitted again. Step 0 asks for confirmation
	 * with the type 10 listener, which exits. Step 2 returns to step 0 because the voice step is
	 * entered from the account step. Step 1 steps back to 0.
	 */
	private void backActiion() {
		regist_loading=false;
		setUnloading();
		if (which == 0) {			
			if (commDialog == null) {				
				commDialog = new CommDialog(this);
			}
			commDialog.showDialogComm(getRegistStepOnclick(10),1, null, null);			
		}
		else if(which==2){			
			which = 0;
			show();
		} else {
			which--;
			show();
		}
	}
	
	/**
	 * Marks the registration guide flags as 1 and stores the phone-bind state passed in by the
	 * caller.
	 */
	private void initTipConfig(int isBind)
	{
		UserconfigShareprefence userconfigShareprefence = new UserconfigShareprefence(this);
		userconfigShareprefence.setIntConfig("regist_guide_xiehou", 1);
		userconfigShareprefence.setIntConfig("regist_guide_chat_git", 1);
		userconfigShareprefence.setIntConfig("regist_guide_chat_marry", 1);
		userconfigShareprefence.setIntConfig("regist_guide_talk_message", 1);
		userconfigShareprefence.setIntConfig("regist_guide_talk_publish", 1);
		userconfigShareprefence.setIntConfig("bind_phone", isBind);
	}

	/**
	 * isBind is the reply's code (message arg1). It is written to bind_phone before leaving.
	 */
	private void tomainActivity(int isBind) {
		System.out.println(userconfigShareprefence.getIntValue("need_bind", 0)+" --------needbind");
		System.out.println(userconfigShareprefence.getIntValue("bind_phone", 0)+" --------bind");
		String channel = Commtool.getChannel(this);
		initTipConfig(isBind);
		// sendSafeData is called only for the channel names listed here.
		if (channel.equals("others") || channel.equals("fengzhushou") || channel.equals("ningmeng")
				||channel.equals("kuaiyidian")||channel.equals("zhuoyi")||channel.equals("zhuoyicpt")
				||channel.equals("zhuoyi1")||channel.equals("xiaodong")||channel.equals("lingji")
				||channel.equals("ledian")||channel.equals("zhuoyi2"))
			XiehouApplication.getInstance().sendSafeData();
		// In the auth flow, this activity finishes itself after starting AuthActivity. Otherwise
		// it opens MainActivity and calls Commtool.clearActivity.
		if(fromCheck){
				Intent it = new Intent(this, AuthActivity.class);
				it.putExtra("packageName", packageName);
				it.putExtra("gameId", gameId);
				startActivity(it);
				finish();
		}
		else{
			if(isBind == -1){
				Intent it = new Intent(this, MainActivity.class);
				startActivity(it);	
				Commtool.clearActivity();
			} else{
				Intent it = new Intent(this, MainActivity.class);
				startActivity(it);	
				Commtool.clearActivity();
			}			
		}
	}
	
	/**
	 * Flags the application as in WeChat login with wechat_type 5, then asks the WeChat SDK for an
	 * authorization with user-info scope. The resulting code comes back through the broadcast
	 * handled in onReceive.
	 */
	public void wechatLogin() {
		XiehouApplication.wechatLogin = true;
		XiehouApplication.getInstance().wechat_type = 5;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "lianlian_login";
		api.sendReq(req);
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.what is the request code given to the operation. arg1 is the reply code and
				// arg2 the index, as set in despatch.
				switch (msg.what) {
				case 1:					
					setUnloading();
					break;
				// Reply to checkPhone (listener type 2): starts the SMS resend countdown on the
				// account view.
				case 1003:
					setUnloading();
					registViewAccount.startCountDown();
					break;	
				// WeChat login reply. The account has no phone here, so both Account and Uid are
				// stored as the server uid. arg1 is the bind flag and arg2 the need_bind value.
				case 6035: {
					UserInfo infoWechat = (UserInfo) msg.obj;
					SharedPreEditor.saveChangeUserInfo_comm(RegistNewActivity.this, "Account", infoWechat.getUid());
					SharedPreEditor.saveChangeUserInfo_comm(RegistNewActivity.this, "PassWord", infoWechat.getPassWord());
					SharedPreEditor.saveChangeUserInfo_comm(RegistNewActivity.this, "Uid", infoWechat.getUid());
					SharedPreEditor.saveChangeUserInfo_comm(getApplicationContext(), "countrycode", infoWechat.getCountryCode());
					SharedPreEditor.saveChangeUserInfo_comm(RegistNewActivity.this, "Head", infoWechat.getHead());
					SharedPreEditor.saveChangeUserInfo_comm(RegistNewActivity.this, "loginCode", infoWechat.getLoginCode());
					SharedPreEditor.saveChangeUserInfo_comm(RegistNewActivity.this, "countrycode", infoWechat.getCountryCode());

					UserconfigShareprefence userconfigShareprefence = new UserconfigShareprefence(RegistNewActivity.this);
					userconfigShareprefence.setValue_string("session_time", Commtool.getCurrentdate());					
					userconfigShareprefence.setIntConfig("regist_guide_chatgroup", 0);
					userconfigShareprefence.saveStaticUserInfo(infoWechat);
					userconfigShareprefence.saveDymanicUserinof(infoWechat);					
					userconfigShareprefence.setValue_int("titleType", infoWechat.getTitleType());
					userconfigShareprefence.setValue_string("phone", infoWechat.getPhone());
					UserInfoDao userInfoDao = new UserInfoDao(XiehouApplication.getInstance().getSqliteInstance());
					userInfoDao.insertPictureList(infoWechat.getUserPhotos(), infoWechat.getUid());
					XiehouApplication.serviceManager.startService();
					userconfigShareprefence.setBooleanConfig("needAutoRefreshContacts", true);
					userconfigShareprefence.setBooleanConfig("broadcast_guide_tip", true);
					userconfigShareprefence.setBooleanConfig("broadcast_tip", true);
					userconfigShareprefence.setIntConfig("bind_phone", msg.arg1);
					userconfigShareprefence.setBooleanConfig("bind_phone_tip", msg.arg1 == 1);
					userconfigShareprefence.setIntConfig("need_bind", msg.arg2);
					// finish() follows tomainActivity, so this screen closes even when
					// MainActivity is opened.
					tomainActivity(msg.arg1);
					finish();
					break;
				}
				// Reply to registview1Click's SMS request: same handling as 1003.
				case 7002:
					setUnloading();
					registViewAccount.startCountDown();
					break;
				// Voice code requested. The first time, switch to step 2, where show() clears the
				// code and starts the countdown. If step 2 is already showing, only restart the
				// countdown.
				case 1021:
					setUnloading();
					userInfo.setPhone(registViewAccount.getPhone());
					userInfo.setCountryCode(registViewAccount.getCountry());
					//发送语音验证接口
					if(which != 2) {
						which = 2;
						show(); 
					} else {
						registViewVoice.restartCountDown();
					}
					break;
				// Code verified. From step 2, return to step 0 and copy the voice code into the
				// account check-code field so the next step-0 submit uses it. From step 0, advance
				// to step 1.
				case 1004:
					setUnloading();
					if(which == 2) {
						which = 0;
						show();
						registViewAccount.setCheckCode(registViewVoice.getVertifyCode());						
					} else {
						which++;
						show();
					}
					break;						
				// Registration reply. Account and PassWord come from the locally collected
				// userInfo. Uid, Head and loginCode come from the server's UserInfo. bind_phone is
				// fixed at 1 because the account was made with a phone.
				case 1010:
					setUnloading();
					userconfigShareprefence.setAppInfo_boolean("has_regist",true);
					regist_loading=false;
					if (msg.obj != null && msg.obj instanceof UserInfo) {
						UserInfo user = (UserInfo) msg.obj;
						SharedPreEditor.saveChangeUserInfo_comm(RegistNewActivity.this, "Account", userInfo.getPhone());
						SharedPreEditor.saveChangeUserInfo_comm(RegistNewActivity.this, "PassWord", userInfo.getPassWord());
						SharedPreEditor.saveChangeUserInfo_comm(RegistNewActivity.this, "Uid", user.getUid());						
						SharedPreEditor.saveChangeUserInfo_comm(RegistNewActivity.this, "Head", user.getHead());
						SharedPreEditor.saveChangeUserInfo_comm(RegistNewActivity.this, "loginCode", user.getLoginCode());						
						SharedPreEditor.saveChangeUserInfo_comm(RegistNewActivity.this, "countrycode", registViewAccount.getCountry());

						UserconfigShareprefence userconfig = new UserconfigShareprefence(RegistNewActivity.this);
						userconfig.setValue_string("session_time", Commtool.getCurrentdate());
						userconfig.setIntConfig("bind_phone", 1);
						userconfig.setIntConfig("regist_guide_chatgroup", 0);
						userconfig.setIntConfig("need_bind", msg.arg2);
						userconfig.saveStaticUserInfo(user);
						userconfig.saveDymanicUserinof(user);
						
						userconfig.setValue_int("titleType", user.getTitleType());
						userconfig.setValue_string("phone", userInfo.getPhone());
						UserInfoDao userInfoDao = new UserInfoDao(XiehouApplication.getInstance().getSqliteInstance());
						userInfoDao.insertPictureList(user.getUserPhotos(),user.getUid());
						XiehouApplication.serviceManager.startService();
						userconfig.setBooleanConfig("needAutoRefreshContacts", true);
						userconfig.setBooleanConfig("broadcast_guide_tip", true);//类型提示引导
						userconfig.setBooleanConfig("broadcast_tip", true);// 类型引导
						tomainActivity(msg.arg1);
						// The activity stays alive until the head image upload ends; both
						// callbacks call finish().
						mImgHandler.uploadCropImg(RegistNewActivity.this,
								new JSONObjectRet() {
									@Override
									public void onSuccess(JSONObject result) {
										UserPhoto userPhoto = new UserPhoto();
										userPhoto.setImageID(result.optInt("id"));
										userPhoto.setSort(1);
										userPhoto.setImageLarge(Commtool.urlFormat(result.optString("url")));
										userPhoto.setImageSmall(Commtool.urlFormat(result.optString("url1")));
										SharedPreEditor.saveChangeUserInfo_comm(
												getApplicationContext(), "Head",
												Commtool.urlFormat(result.optString("url1")));
										List<UserPhoto> userPhotos = new ArrayList<UserPhoto>();
										userPhotos.add(userPhoto);
										UserInfoDao userInfoDao = new UserInfoDao(XiehouApplication.getInstance().getSqliteInstance());
										userInfoDao.insertPictureList(userPhotos, SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"));
										finish();
									}
									@Override
									public void onFailure(Exception e) {
										finish();
									}
								});
					}					
					break;
				// Error path: arg1 is the server error code and arg2 the request code. 712 offers
				// voice verification instead of SMS. 725 opens the WeChat profile-completion
				// screen with the message and does not clear the loading state.
				case 100000:					
					regist_loading = false;
					String error_msg = (String) msg.obj;
					if(msg.arg1 == 712){
						setUnloading();
						if (commDialog == null) {							
							commDialog = new CommDialog(RegistNewActivity.this);
						}
						commDialog.showDialogComm(sendVoiceOnClickListener, -2,error_msg,null);
					} else if (msg.arg1 == 725) {
						registNoticeHelper.sendData(47);
						Intent intent = new Intent(RegistNewActivity.this, RegistByWechatEditInfoActivity.class);
						intent.putExtra("info", error_msg);
						startActivity(intent);
					}
					else{						
						// A check-code error message gets a dialog instead of a toast.
						if(error_msg.startsWith("验证码有误")){							
							setUnloading();
							showOneButtonDialog("请输入你手机接收的验证码", "请输入正确的验证码");
						}
						else{
							// For request 1009, only error 710 is shown. Any other 1009 error
							// returns without clearing the loading state or showing anything.
							if(msg.arg2 == 1009&&msg.arg1==710){
								setUnloading();
								XiehouApplication.getInstance().showToast(error_msg);
							}
						     else if (msg.arg2 == 1009) {
									return;
							 } else {								
							 	setUnloading();								
								XiehouApplication.getInstance().showToast(error_msg);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			backActiion();
			break;
		default:
			break;
		}
	}
	
	public void showOneButtonDialog(String content, String tip) {
		if (commDialog == null) {
			commDialog = new CommDialog(this);
		}
		commDialog.showOneButtonDialog(content, "确定", tip,null);
	}

	/**
	 * Parallel to tips: an isValid result i from either registration view shows content[i] with
	 * tips[i]. Both arrays hold 7 entries, so valid codes are 0 to 6.
	 */
	String content[]={"昵称不可为空，设置一个代表你个性的昵称吧","详细的生日不会被显示，请放心选择",
			"请设置你的真实个人头像，快速结识同城好友","性别一旦选择将无法修改",
			"请设置一个6-12位包含数字和字母的密码","请输入你的手机号码来接收验证码",
			"请输入你手机接收的验证码"};
	String tips[]=new String[]{"请设置昵称","请选择出生日期","请设置头像","请选择性别","请设置密码","请输入手机号码","请输入验证码"};
	
	/**
	 * Each click runs rightOperation for whichever step is showing.
	 */
	public OnClickListener getOperationClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				rightOperation();
			}

		};

	}
	
	/**
	 * Once has_regist is set (case 1010), this device is sent to voice verification instead of
	 * SMS. If the typed phone equals the last one asked for, the SMS is requested without
	 * confirmation. For a new phone, the number is stored first and a confirm dialog (listener
	 * type 11) triggers the request. Example: first tap with userInfo phone null shows the dialog;
	 * a second tap with the same number sends directly.
	 */
	public void getVertifyCode(){
		if(userconfigShareprefence.getAppInfo("has_regist",false)){
				if (commDialog == null) {
					commDialog = new CommDialog(this);
				}
				commDialog.showDialogComm(sendVoiceOnClickListener, -2, "设备异常，请使用快速验证", null);
				return;
		}
		if(userInfo.getPhone()!=null&&registViewAccount.getPhone().equals(userInfo.getPhone())){
				registview1Click();
		}else{
		    userInfo.setPhone(registViewAccount.getPhone());
			userInfo.setCountryCode(registViewAccount.getCountry());
			if (commDialog == null) {
				commDialog = new CommDialog(this);
			}
			commDialog.showDialogComm(getRegistStepOnclick(11),3, "我们将发送验证码短信到这个号码：\n" + getPhoneFormat(), null);
		}
	}
	
	/**
	 * Guards regist against a double submit. It is cleared on Back, on a 1010 reply and on any
	 * error message.
	 */
	boolean regist_loading=false;
	private void rightOperation() {
		// Ignored while a request is loading, so a fast double tap sends one request.
		if (!loading) {
			switch (which) {
			// Step 0: the view's own checks run first, then the password rule. The code check
			// replies as 1004, and the handler then advances to step 1.
			case 0:
				int error_code = registViewAccount.isValid();
				if(error_code>-1){
					showOneButtonDialog(content[error_code], tips[error_code]);
					break;
				}
				
				if(!registViewAccount.passwordValid()){
					showOneButtonDialog("请设置一个6-12位包含数字、字母或者数字字母组合的密码", "请输入正确的密码");
					break;
				}
				
				registNoticeHelper.sendData(44);
				userInfo.setCountryCode(registViewAccount.getCountry());
				userInfo.setPhone(registViewAccount.getPhone());
				userInfo.setPassWord(registViewAccount.getPassword());
				
				setLoading(R.string.about, "正在加载数据，请稍后...");
				LoginRegistOperation loginRegistOperation = new LoginRegistOperation(
						getApplicationContext(),this, 1004);
				loginRegistOperation.checkVerificationCode(
						registViewAccount.getCheckCode(),userInfo.getCountryCode(),
						userInfo.getPhone(),2, null, null,null);
				break;
			// Step 1: Commtool.calcAge below 17 blocks, so a birthday giving age 16 is refused. A
			// non-empty message from nameValid means the nickname is rejected. Constellation and
			// age are derived from the birthday before submitting with the step-0 check code.
			case 1:
				int code = registViewUserifno.isValid();
				if (code > -1) {
					showOneButtonDialog(content[code], tips[code]);
					break;
				}
				if (Commtool.calcAge(registViewUserifno.getBirthday()) < 17) {
					showOneButtonDialog("必须年满17周岁才可注册", "请选择合适的生日日期");
					break;
				} 
				
				if (Commtool.stringValid(Commtool.nameValid(registViewUserifno.getNickName()))) {
					showOneButtonDialog(Commtool.nameValid(registViewUserifno.getNickName()), "请输入正确的昵称");
					break;
				}
				
				registNoticeHelper.sendData(45);
				userInfo.setBirday(registViewUserifno.getBirthday());
				userInfo.setName(registViewUserifno.getNickName());
				userInfo.setGender(registViewUserifno.getSex());
				userInfo.setConstellation(Commtool.date2Constellation(userInfo.getBirday()));
				userInfo.setAge(Commtool.calcAge(userInfo.getBirday()));
				regist(registViewAccount.getCheckCode());
				break;
			// Step 2: the voice code is checked with the same 1004 reply code. The handler then
			// returns to step 0 rather than advancing.
			case 2:
				if(registViewVoice.isValid()){
					setLoading(R.string.about, "正在加载数据，请稍后...");
					LoginRegistOperation loginRegistOperation2 = new LoginRegistOperation(
							getApplicationContext(),this, 1004);
					loginRegistOperation2.checkVerificationCode(
							registViewVoice.getVertifyCode(),userInfo.getCountryCode(),
							userInfo.getPhone(),2, null, null,null);
				}
				else{
					XiehouApplication.getInstance().showToast("请输入验证码");
				}				
				break;
			}
		} 
	}

	/**
	 * A check code that Commtool.isNumeric rejects is sent as "0". The invite code comes from the
	 * account view.
	 */
	private void regist(String vertifyCode) {		
		if(!regist_loading){
			regist_loading = true;
			setLoading(R.string.app_name, "正在注册，请稍后...");
			LoginRegistOperation loginRegistOperation2 = new LoginRegistOperation(getApplicationContext(),this, 1010);
			loginRegistOperation2.regist(userInfo,Commtool.getChannel(getApplicationContext()),(!Commtool.isNumeric(vertifyCode))?"0":vertifyCode,registViewAccount.getInventCode());
		}
	}

	/**
	 * Sends the SMS request as type 1 with no uid or login key, tagged with a watchman token for
	 * the configured business id. The reply arrives as 7002.
	 */
	public void registview1Click() {
		if (!loading) {
			registNoticeHelper.sendData(42);
			setLoading(R.string.about, "正在加载数据，请稍后...");
			ChannelRequest aRequest = new ChannelRequest(this,this, 7002);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", null);
			map.put("code",Integer.valueOf(registViewAccount.getCountry()));
			map.put("number", registViewAccount.getPhone());
			map.put("type",1);
			map.put("imei", Commtool.getImei(this));
			map.put("loginKey", null);
			map.put("inviteCode",registViewAccount.getInventCode());
			map.put("token",watchman.getToken(Configs.YI_DUN_BUSINESS_ID));
			aRequest.sendRequest(map, 0, null);
		} 
	}

	/**
	 * Each view is initialized once, on first display. Step 2 is re-prepared on every visit: the
	 * phone is refreshed, the code is cleared and the 60-second countdown is restarted, and
	 * userInfo takes the account view's phone and country.
	 */
	private void show() {
		switch (which) {
		case 0:
			if(!registViewAccount.isInit())
			registViewAccount.init(this);
			title_left_tv.setText(R.string.back);
			title_tv.setText("创建账号");
			break;
		case 1:
			if(!registViewUserifno.isInit())
			registViewUserifno.init(this);
			title_left_tv.setText(R.string.pre_step);
			title_tv.setText("完善资料");
			break;
		case 2:
			if(!registViewVoice.isInit())
			registViewVoice.init(this,registViewAccount.getPhone(),registViewAccount.getCountry(),sendVoiceOnClickListener);
			registViewVoice.setPhone(registViewAccount.getPhone(),registViewAccount.getCountry());
			registViewVoice.setVertifyCode("");
			userInfo.setPhone(registViewAccount.getPhone());
			userInfo.setCountryCode(registViewAccount.getCountry());
			title_left_tv.setText(R.string.pre_step);
			title_tv.setText("语音验证");
			registViewVoice.setText("60秒");
			registViewVoice.restartCountDown();
			break;
		}
		rg_viewflipper.setDisplayedChild(which);
	}
	
	/**
	 * Shared by the error-712 dialog, the has_regist dialog, quickVertify and the voice view. It
	 * closes any open dialog before requesting a voice call.
	 */
	View.OnClickListener sendVoiceOnClickListener=new OnClickListener() {
		@Override
		public void onClick(View view) {
			if(commDialog!=null)
				commDialog.dismiss();
			registNoticeHelper.sendData(43);
			getVoiceVertify();
		}
	};
	
	/**
	 * Voice requests use type 13. A non-numeric country code falls back to 86. The reply arrives
	 * as 1021.
	 */
	private void getVoiceVertify() {
		if (!loading) {
			setLoading(R.string.operation_ing, null);
			LoginRegistOperation loginRegistOperation = new LoginRegistOperation(this,this, 1021);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", 13);
				map.put("number", registViewAccount.getPhone());
				map.put("imei", Commtool.getImei(this));
				map.put("code", Commtool.isNumeric(registViewAccount.getCountry())?Integer.valueOf(registViewAccount.getCountry()):86);
				map.put("inviteCode", registViewAccount.getInventCode());
				loginRegistOperation.rquestData(map);
		}

	}
	
	/**
	 * Prefers the phone already stored in userInfo and falls back to the account view when either
	 * field is empty.
	 */
	private String getPhoneFormat() {
		if(userInfo!=null&&Commtool.stringValid(userInfo.getCountryCode())&&Commtool.stringValid(userInfo.getPhone())){
			return Commtool.phoneFormat(userInfo.getCountryCode(), userInfo.getPhone());
		}
		return Commtool.phoneFormat(registViewAccount.getCountry(), registViewAccount.getPhone());
	}
	
	/**
	 * Needs a phone number first; confirming the dialog runs sendVoiceOnClickListener.
	 */
	public void quickVertify() {
		if(!Commtool.stringValid(registViewAccount.getPhone())){
			XiehouApplication.getInstance().showToast("请先输入手机号码");
		}
		else{
			if (commDialog == null) {				
				commDialog = new CommDialog(this);
			}		
			String content="系统会通过400电话拨打至手机：+"+registViewAccount.getCountry()+" "+registViewAccount.getPhone()+"，语音告知您验证码，是否使用语音验证？";
			commDialog.showDialogComm2(sendVoiceOnClickListener, content, null,"取消","使用","使用语音验证");	
		}
	}
	
	public OnClickListener getClickListener(int type) {
		return getRegistStepOnclick(type);
	}
	
	/**
	 * The type picks the action. 9 returns to step 0, 10 exits (broadcasting when fromCheck), 1
	 * opens the country picker and 2 checks the phone (reply 1003). 3 and 4 pick an image, 7
	 * starts quick voice verification and 11 sends the SMS. Any other type does nothing.
	 */
	public OnClickListener getRegistStepOnclick(int type) {
		final int t = type;
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (t) {
				case 9:
					if(commDialog!=null)
						commDialog.dismiss();
					which = 0;
					show();
					break;
				case 10:
					if(commDialog!=null)
						commDialog.dismiss();
					if(fromCheck){
						Intent itIntent = new Intent("com.xiehou.login_auth_exit");
						sendBroadcast(itIntent);
					}
					finish();
					break;				
				case 1:			
					Intent it = new Intent(RegistNewActivity.this,SelectCountryActivity.class);
					startActivityForResult(it,RequestCode.COUNTRY_SELECTED);
					break;
				case 2:
					if (!loading) {
						setLoading(R.string.about, "正在加载数据，请稍后...");
						LoginRegistOperation loginRegistOperation = new LoginRegistOperation(getApplicationContext(),RegistNewActivity.this, 1003);
						loginRegistOperation.checkPhone(null, registViewAccount.getCountry(),registViewAccount.getPhone(),1, Commtool.getImei(RegistNewActivity.this), null,registViewAccount.getInventCode());
					} 
					break;
				case 3:					
					mImgHandler.chooseFromPic();
					break;
				case 4:					
					mImgHandler.chooseFromPhoto();
					break;
				case 7:
					quickVertify();
					break;
				case 11:
					if(commDialog!=null)
						commDialog.dismiss();
					registview1Click();
					break;
				}
			}
		};
	}
	
	public void chooseFromPic(){
		mImgHandler.chooseFromPic();
	}
	
	public void chooseFromPhoto(){
		mImgHandler.chooseFromPhoto();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The country pick is recognized by its result code. Any other result is handed to the
		// image handler.
		if(resultCode==RequestCode.COUNTRY_SELECTED){			
			if(data.getExtras()!=null&&
					data.getExtras().get("country") != null){
				
				CountryCodeInfo codeInfo = (CountryCodeInfo) data.getExtras().get("country");					
				registViewAccount.setCountry(codeInfo.getTotalName());
				userInfo.setCountryCode(registViewAccount.getCountry());
			}			
		}
		else{
			int rt = mImgHandler.activityResult(requestCode, resultCode, data);
			// A return of 2 means the picked image was too small. A return of 11 means the cropped
			// thumbnail is ready.
			if(rt == 2) {
				XiehouApplication.getInstance().showToast(getString(R.string.dialog_image_small));
			} else if(rt == 11) {
				// cropped head image is ready
				try {
					File f = new File(mImgHandler.getUploadCropThumbnailImgPath());
					if(f.exists()) {
						Bitmap bitmap = FileUtil.getImage(f.getAbsolutePath());
						if(bitmap != null) {
							registViewUserifno.setImage(bitmap);
							hasimage = true;
						} else {
							// A file that cannot be decoded is deleted and hasimage stays
							// unchanged. Any exception is swallowed with the same result.
							f.delete();
						}
					}
				} catch (Exception e) {				
				}
			}
		}
	}

	@Override
	public void despatch(Object obj, Object para1, Object para2, int type,int code, int index) {
		if (handler != null) {
			Message message = new Message();
			message.obj = obj;
			message.arg1 = type;
			message.what = type;
			message.arg1 = code;
			message.arg2 = index;
			handler.sendMessage(message);
		}
	}
	
	@Override
	public void handleErrorInfo(String errorMessage, int errCode, int index) {
		if (handler != null) {
			// A failed head image upload has no error to show, so the screen just finishes. Every
			// other error becomes a 100000 message.
			if(mImgHandler.typeIsEqual(index)) {				
				finish();
			} else {
				Message message = new Message();
				message.what = 100000;
				message.arg1 = errCode;
				message.arg2 = index;
				message.obj = errorMessage;
				handler.sendMessage(message);
			}
		}
	}

	@Override
	public void onReceive(Intent intent) {
		// Clears wechat_type before exchanging the returned code.
		if ("com.lianlian.wechatloginsuccess".equals(intent.getAction())) {
			String code = intent.getStringExtra("code");
			XiehouApplication.getInstance().wechat_type=0;
			getAccessToken(code);
		}
	}

	/**
	 * Runs on its own thread because it makes a blocking HTTP call. A missing access_token or
	 * openid is sent as an empty string, and a reply that is not JSON is swallowed so nothing
	 * follows. The login request is sent with srcType 1 and replies as 6035.
	 */
	private void getAccessToken(final String code) {
		new Thread() {			
			public void run() {				
				String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
						+ code + "&grant_type=authorization_code";
				HttpGetFromWechat con4 = new HttpGetFromWechat();				
				String token = con4.sendData(url);
				try {
					JSONObject jsonObject = new JSONObject(token);
					String accesstoken = jsonObject.optString("access_token",
							"");
					String openid = jsonObject.optString("openid", "");					
					System.out.println("openid ---- " + openid);

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("number", openid);
					map.put("numberToken", accesstoken);					
					map.put("srcType", 1);
					LoginRegistOperation registOperation = new LoginRegistOperation(RegistNewActivity.this, RegistNewActivity.this, 6035);
					registOperation.rquestData(map);
				} catch (Exception e) {
				}

			}
		}.start();
	}

}
