/*
 * Runs a phone-binding flow on one ViewFlipper: page 0 checks the account password, page 1 takes a
 * phone number and SMS code, and page 2 gets the code by voice call. The field `which` holds the
 * page index, and show() sets the titles for that index and flips to it. Server replies, back
 * navigation and dialog buttons change `which`. Each LoginRegistOperation gets this activity as
 * callback along with a request code; despatch and handleErrorInfo post the result to the handler,
 * whose cases match those codes or 100000 for errors. A successful code check saves the phone and
 * a bind flag to preferences, then toMain leaves; `userInfo` and `which` survive recreation.
 */
package os.xiehou360.im.mei.activity.unlogin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.LoginRegistOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.HashMap;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.RequestCode;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.domain.CountryCodeInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.BindPhoneView3;
import os.xiehou360.im.mei.widget.BindPhoneView5;
import os.xiehou360.im.mei.widget.BindPhoneViewVoice1;
import os.xiehou360.im.mei.widget.CommDialog;

/**
 * 绑定手机号3步骤
 * 
 */
public class BindPhoneCheckPasswordActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg {
	private BindPhoneView3 bindPhoneView3;
	private BindPhoneView5 bindPhoneView5;
	private BindPhoneViewVoice1 bindPhoneViewVoice1;
	/**
	 * Index of the shown flipper child; show() has cases for 0 (password), 1 (phone and SMS) and 2
	 * (voice).
	 */
	private int which = 0;
	private UserInfo userInfo = new UserInfo();
	private Handler handler;
	UserconfigShareprefence userconfigShareprefence;
	/**
	 * Set by server error 716 and cleared by reply 1015 or result 1318; while true, the right
	 * title button opens VertifyBindActivity instead of checking the password again.
	 */
	private boolean check_vertify;// 是否需要验证
	/**
	 * Read only by backAction, which then sends page 2 straight to page 1.
	 */
	private boolean fromQuick;// 快速验证入口
	private boolean modify;
	private boolean page_bind;
	ViewFlipper rg_viewflipper;
	CommDialog commDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		// Defaults to true; toMain opens SettingHasbindActivity only when this is true.
		page_bind = getIntent().getBooleanExtra("page_bind", true);
		modify = getIntent().getBooleanExtra("modify", false);
		userconfigShareprefence = new UserconfigShareprefence(this);
		findTitleView();
		rg_viewflipper = (ViewFlipper) findViewById(R.id.rg_viewflipper);
		bindPhoneView5 = new BindPhoneView5(getApplicationContext());
		bindPhoneViewVoice1 = new BindPhoneViewVoice1(getApplicationContext());
		bindPhoneView3 = new BindPhoneView3(getApplicationContext());
		bindPhoneView3.init(title_right_tv);
		// Children are added in this order so that flipper indices 0, 1 and 2 match the values of
		// `which`.
		rg_viewflipper.addView(bindPhoneView3);
		rg_viewflipper.addView(bindPhoneView5);
		rg_viewflipper.addView(bindPhoneViewVoice1);
		initHandler();
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);

		// Restore runs before show() so that a recreated activity reopens on its saved page with
		// its saved userInfo.
		if (savedInstanceState != null) {
			if (savedInstanceState.getSerializable("userinfo") != null) {
				userInfo = (UserInfo) savedInstanceState
						.getSerializable("userinfo");
			}
			which = savedInstanceState.getInt("which");
		}
		show();
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Voice-code request accepted: move to page 2 and restart its countdown.
				case 1022:
					setUnloading();
					which = 2;
					show();
					bindPhoneViewVoice1.restartCountDown();
					break;
				case 1003:// 1.2验证该手机是否可以注册
					setUnloading();
					// The countdown restarts only if the user is still on page 1 when the reply
					// arrives.
					if (which == 1)
						bindPhoneView5.startCountDown();// 重新发送验证码
					break;
				case 1004:// 1.3校验验证码
					setUnloading();
					// The code comes from whichever page the user is on, but the saved phone
					// always comes from bindPhoneView5, because the voice page uses that number
					// too.
					if (which == 2)
						userInfo.setVerificationCode(bindPhoneViewVoice1
								.getVertifyCode());
					else {
						userInfo.setVerificationCode(bindPhoneView5
								.getCheckCode());
					}
					userconfigShareprefence.setValue_string("phone",
							bindPhoneView5.getPhone());
					XiehouApplication.getInstance().showToast("绑定成功");
					userconfigShareprefence.setIntConfig("bind_phone", 1);
					toMain();
					break;
				// Password accepted on page 0, so advance one page (0 to 1).
				case 1015:
					setUnloading();
					check_vertify = false;
					which = which + 1;
					show();
					break;

				case 100000:
					// Error routing: 717 opens extra verification with the password (result code
					// 1318), and 712 or 714 offer the voice dialog with the server text. Any other
					// code toasts unless subCode is 1009, and 716 also sets check_vertify so that
					// the next tap opens verification.
					if (msg.arg1 == 717) {
						setUnloading();
						Intent it = new Intent(BindPhoneCheckPasswordActivity.this,
								VertifyBindActivity.class);
						it.putExtra("pwd", bindPhoneView3.getPassword());
						startActivityForResult(it, 1318);
					} else if (msg.arg1 == 712) {
						setUnloading();
						if (commDialog == null)
							commDialog = new CommDialog(
									BindPhoneCheckPasswordActivity.this);
						commDialog
								.showDialogComm(sendVoiceOnClickListener, -2,
										String.valueOf(msg.obj), null);
					} else if (msg.arg1 == 714) {
						setUnloading();
						if (commDialog == null)
							commDialog = new CommDialog(
									BindPhoneCheckPasswordActivity.this);
						commDialog
								.showDialogComm(sendVoiceOnClickListener, -2,
										String.valueOf(msg.obj), null);
					} else {
						if (msg.arg2 != 1009) {
							XiehouApplication.getInstance().showToast(
									String.valueOf(msg.obj));
							setUnloading();
						}
						if (msg.arg1 == 716) {
							setUnloading();
							check_vertify = true;
						}
					}
					break;
				}
			}
		};
	}

	
	/**
	 * The title texts, plus the right button state on page 0, are set before the flipper switches.
	 * Page 2 hides the right button, and page 0 shows it again.
	 */
	private void show() {
		switch (which) {
		case 0:
			title_tv.setText(modify ? "修改绑定手机" : "绑定手机号");
			title_left_tv.setText(R.string.back);
			title_right_tv.setEnabled(bindPhoneView3.isValid());
			title_right_tv.setVisibility(View.VISIBLE);
			break;
		case 1:
			// bindPhoneView5 is set up lazily, on the first visit to page 1.
			if (!bindPhoneView5.isInit()) {
				bindPhoneView5.init(this);
			}
			title_left_tv.setText(R.string.back);
			title_right_tv.setText(R.string.next_step);
			title_tv.setText(modify ? "修改绑定手机" : "绑定手机号");
			break;
		case 2:
			if (!bindPhoneViewVoice1.isInit()) {
				// init runs once, but setPhone runs on every visit, so a number changed on page 1
				// reaches the voice page.
				bindPhoneViewVoice1.init(this, bindPhoneView5.getPhone(),
						bindPhoneView5.getCountry(), sendVoiceOnClickListener);
			}
			bindPhoneViewVoice1.setPhone(bindPhoneView5.getPhone(),
					bindPhoneView5.getCountry());
			title_left_tv.setText(R.string.pre_step);
			title_right_tv.setVisibility(View.GONE);
			title_tv.setText("语音验证");
			break;
		}
		rg_viewflipper.setDisplayedChild(which);
	}

	/**
	 * Only the first back press (repeat count 0) is consumed; repeats and other keys go to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			backAction();
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	protected void onDestroy() {
		// Pending messages are dropped and the handler is nulled, so despatch and handleErrorInfo
		// ignore replies that arrive after destroy.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		super.onDestroy();
	}

	/**
	 * Clears any loading state first. Page 0 closes the activity; any other page steps back one
	 * page, except page 2 with fromQuick, which jumps to page 1.
	 */
	private void backAction() {
		setUnloading();
		if (which == 0) {
			finish();
		}
		else if (which == 2) {
			if (fromQuick) {
				which = 1;
				show();
			} else {
				which--;
				show();
			}
		} 
		else {
			which--;
			show();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			backAction();
			break;
		case R.id.title_right_tv:
			// Taps are ignored while a request is loading, and the right button acts only on page
			// 0.
			if (!loading) {
				if (which == 0) {
					if (check_vertify) {
						Intent itIntent = new Intent(
								BindPhoneCheckPasswordActivity.this,
								VertifyBindActivity.class);
						itIntent.putExtra("pwd", bindPhoneView3.getPassword());
						startActivityForResult(itIntent, 1318);
					} else {
						setLoading(R.string.about, "正在加载数据，请稍后...");
						LoginRegistOperation loginRegistOperation = new LoginRegistOperation(
								getApplicationContext(), this, 1015);
						// The reply arrives with what 1015 and advances to page 1.
						loginRegistOperation.checkPassword(getMyUid(), 4, null,
								bindPhoneView3.getPassword());
					}
				}
			}
			break;
		}
	}

	/**
	 * true sends the phone check (reply 1003 restarts the SMS countdown). false returns to page 1
	 * and restarts the countdown, but only when the typed phone differs from getPhoneFormat().
	 */
	private void registview1Click(boolean click) {
		if (click) {// 注册第二步
			setLoading(R.string.about, "正在加载数据，请稍后...");
			LoginRegistOperation loginRegistOperation = new LoginRegistOperation(
					getApplicationContext(), this, 1003);// 1.2验证该手机是否可以注册
			loginRegistOperation.checkPhone(SharedPreEditor.getUserInfo(
					getApplicationContext(), "Uid"), bindPhoneView5
					.getCountry(), bindPhoneView5.getPhone(), 4, Commtool
					.getImei(BindPhoneCheckPasswordActivity.this),
					SharedPreEditor.getUserInfo(getApplicationContext(),
							"loginCode"), null);
		} else {
			if (bindPhoneView5.isInit()
					&& !bindPhoneView5.getPhone().equals(getPhoneFormat())) {
				which = 1;
				show();
				bindPhoneView5.restartCountDown();
			}
		}

	}

	/**
	 * 号码格式化
	 */
	private String getPhoneFormat() {
		// Prefers the country and number captured in userInfo by getVertifyCode, and falls back to
		// what is typed in bindPhoneView5.
		if (userInfo != null && Commtool.stringValid(userInfo.getCountryCode())
				&& Commtool.stringValid(userInfo.getPhone()))
			return Commtool.phoneFormat(userInfo.getCountryCode(),
					userInfo.getPhone());
		else
			return Commtool.phoneFormat(bindPhoneView5.getCountry(),
					bindPhoneView5.getPhone());
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// `which` is saved only together with userInfo. userInfo starts non-null, so both are
		// normally saved.
		if (userInfo != null) {
			outState.putSerializable("userinfo", userInfo);
			outState.putInt("which", which);
		}

	}

	private void toMain() {
		// Clears bind_phone_tip before leaving on any path through this method.
		userconfigShareprefence.setBooleanConfig("bind_phone_tip", false);
		if (page_bind) {// 绑定手机入口进入
			Intent itIntent = new Intent(this, SettingHasbindActivity.class);
			startActivity(itIntent);
		}
		finish();
	}

	/**
	 * Returns a new listener on each call. Types: 12 switches from voice to the SMS page and
	 * carries over the code, 1 opens the country picker, 11 confirms the SMS dialog and sends the
	 * phone check, 8 starts quick voice verification, and 3 leaves.
	 */
	public View.OnClickListener getRegistStepOnclick(final int type) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (type) {
				case 12:// 使用短信验证
					which = 1;
					show();
					userInfo
							.setVerificationCode(bindPhoneViewVoice1
									.getVertifyCode());
					bindPhoneView5.setCheckCode(bindPhoneViewVoice1
							.getVertifyCode());
					break;
				case 1:// 选择国家地区
					Intent it = new Intent(BindPhoneCheckPasswordActivity.this,
							SelectCountryActivity.class);
					startActivityForResult(it, RequestCode.COUNTRY_SELECTED);
					break;
				case 11:
					if (commDialog != null)
						commDialog.dismiss();
					registview1Click(true);
					break;

				case 8:// 快速验证
					quickVertify();
					break;
				case 3:
					toMain();
					break;
				}
			}
		};
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode. Result 1318 from VertifyBindActivity advances a
		// page, just as reply 1015 does; the country branch expects data to be non-null.
		if (resultCode == 1318) {
			check_vertify = false;
			which = which + 1;
			show();
		} else if (resultCode == RequestCode.COUNTRY_SELECTED
				&& data.getExtras() != null
				&& data.getExtras().get("country") != null) {
			CountryCodeInfo codeInfo = (CountryCodeInfo) data.getExtras().get(
					"country");
			bindPhoneView5.setCountry(codeInfo.getTotalName());
		}
	}

	@Override
	public void despatch(Object obj, Object extra1, Object extra2, int what,
			int arg1, int arg2) {
		// Only obj, what and arg1 are forwarded; extra1, extra2 and arg2 are dropped, so arg2
		// reads as 0 in the handler.
		if (handler != null) {
			Message message = new Message();
			message.obj = obj;
			message.what = what;
			message.arg1 = arg1;
			handler.sendMessage(message);
		}

	}

	@Override
	public void handleErrorInfo(String info, int code, int subCode) {
		if (handler != null) {
			Message message = new Message();
			// All failures share what 100000, carrying the code in arg1, the subCode in arg2 and
			// the message text in obj.
			message.what = 100000;
			message.arg1 = code;
			message.arg2 = subCode;
			message.obj = info;
			handler.sendMessage(message);
		}
	}

	/**
	 * 获取手机验证码
	 */
	public void getVertifyCode() {
		// The SMS confirm dialog shows only when no number is stored or the typed number has
		// changed. Example: the first call stores "A" and shows the dialog; a second call with "A"
		// does nothing; a call with "B" stores "B" and shows it again.
		if (userInfo.getPhone() == null
				|| (userInfo.getPhone() != null && !bindPhoneView5.getPhone()
						.equals(userInfo.getPhone()))) {// 前后手机号变化
			userInfo.setPhone(bindPhoneView5.getPhone());
			userInfo.setCountryCode(bindPhoneView5.getCountry());
			if (commDialog == null) {
				commDialog = new CommDialog(BindPhoneCheckPasswordActivity.this);
			}
			commDialog.showDialogComm(getRegistStepOnclick(11), 3,
					"我们将发送验证码短信到这个号码：\n"
							+ getPhoneFormat(), null);
		}
	}

	// 验证
	public View.OnClickListener getOperationClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The phone is checked before the code. The request sends the country and phone
				// held in userInfo, not the values now in the view, and the reply arrives as what
				// 1004.
				if (!Commtool.isMobiPhoneNum(bindPhoneView5.getPhone())) {
					XiehouApplication.getInstance().showToast("请输入正确手机号");
				} else if (StringUtils.isEmpty(bindPhoneView5.getCheckCode())) {
					XiehouApplication.getInstance().showToast("请输入验证码");
				} else {
					setLoading(R.string.about, "正在加载数据，请稍后...");
					LoginRegistOperation loginRegistOperation = new LoginRegistOperation(
							getApplicationContext(),
							BindPhoneCheckPasswordActivity.this, 1004);
					loginRegistOperation.checkVerificationCode(
							bindPhoneView5.getCheckCode(), userInfo
									.getCountryCode(), userInfo.getPhone(), 5,
							SharedPreEditor.getUserInfo(
									BindPhoneCheckPasswordActivity.this,
									"loginCode"), SharedPreEditor.getUserInfo(
									BindPhoneCheckPasswordActivity.this, "Uid"),
							null);// 1.3校验验证码
				}
			}

		};
	}

	View.OnClickListener onClickListener3 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (commDialog != null) {
				commDialog.dismiss();
			}
			fromQuick = true;
			which = 3;
			show();
		}
	};
	
	/**
	 * 
	 * 语音通话
	 * 
	 */
	View.OnClickListener sendVoiceOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (commDialog != null)
				commDialog.dismiss();
			// Skipped while loading; the reply arrives as what 1022, which moves to page 2.
			if (!loading) {
				setLoading(R.string.operation_ing, null);
				LoginRegistOperation loginRegistOperation = new LoginRegistOperation(
						BindPhoneCheckPasswordActivity.this,
						BindPhoneCheckPasswordActivity.this, 1022);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", 14);
				map.put("number", bindPhoneView5.getPhone());
				map.put("uid", SharedPreEditor.getUserInfo(
						BindPhoneCheckPasswordActivity.this, "Uid"));
				map.put("loginKey", SharedPreEditor.getUserInfo(
						BindPhoneCheckPasswordActivity.this, "loginCode"));
				map.put("imei", Commtool.getImei(BindPhoneCheckPasswordActivity.this));
				// Falls back to country code 86 when the country text is not numeric.
				map.put("code",
						Commtool.isNumeric(bindPhoneView5.getCountry()) ? Integer
								.valueOf(bindPhoneView5.getCountry()) : 86);
				loginRegistOperation.rquestData(map);
			}

		}
	};
	
	/**
	 * 快速验证
	 */
	public void quickVertify() {
		// Needs a typed number; confirming the dialog runs sendVoiceOnClickListener.
		if (!Commtool.stringValid(bindPhoneView5.getPhone()))
			XiehouApplication.getInstance().showToast("请先输入手机号码");
		else {
			if (commDialog == null) {
				commDialog = new CommDialog(
						BindPhoneCheckPasswordActivity.this);
			}
			String content = "系统会通过400电话拨打至手机：+"+bindPhoneView5.getCountry()+" "
					+ bindPhoneView5.getPhone() + "，语音告知您验证码，是否使用语音验证？";
			commDialog
					.showDialogComm2(sendVoiceOnClickListener, content, null,
							"取消", "使用", "使用语音验证");
		}
	}
}
