/*
 * Runs phone binding for a logged-in user inside one ViewFlipper with two pages: page 0
 * (BindPhoneView4) for number, SMS code and password, and page 1 (BindPhoneViewVoice) for a
 * voice-call code. The which field selects the page, and show() redraws the title and flipper from
 * it, so each step change sets which and then calls show(). Network calls go through
 * LoginRegistOperation with this activity as the callback. despatch and handleErrorInfo turn the
 * replies into Messages, and the handler switches on 1003 (phone check), 1004 (code and password
 * check), 1022 (voice code request) and 100000 (errors).
 */
package os.xiehou360.im.mei.activity.unlogin;

import android.annotation.SuppressLint;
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
import os.xiehou360.im.mei.activity.MainActivity;
import os.xiehou360.im.mei.app.RequestCode;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.domain.CountryCodeInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.BindPhoneView4;
import os.xiehou360.im.mei.widget.BindPhoneViewVoice;
import os.xiehou360.im.mei.widget.CommDialog;

/**
 * 绑定手机
 */
public class BindPhoneActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg {
	/**
	 * Launch flags: introduce and to_main decide where toMain goes next, and relation (default
	 * true) makes back and success simply finish instead of calling toMain.
	 */
	private boolean introduce;
	private boolean to_main;
	private boolean relation;
	private BindPhoneView4 bindPhoneView4;
	private BindPhoneViewVoice bindPhoneViewVoice;
	/**
	 * Saved and restored across recreation, and read by the handler to decide what a 1003 reply
	 * means.
	 */
	private int which = 0;// 0输入手机号和验证码 1语音验证
	ViewFlipper rg_viewflipper;
	CommDialog commDialog;
	private UserInfo userInfo = new UserInfo();
	private Handler handler;
	/**
	 * Set only by onClickListener3 and cleared by step type 7; the title-right button uses it to
	 * jump straight to the voice page.
	 */
	private boolean fromQuick;

	UserconfigShareprefence userconfigShareprefence;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);

		introduce = getIntent().getBooleanExtra("introduce", false);
		to_main = getIntent().getBooleanExtra("to_main", false);
		relation = getIntent().getBooleanExtra("relation", true);

		userconfigShareprefence = new UserconfigShareprefence(this);
		rg_viewflipper = (ViewFlipper) findViewById(R.id.rg_viewflipper);
		bindPhoneView4 = new BindPhoneView4(getApplicationContext());
		bindPhoneViewVoice = new BindPhoneViewVoice(getApplicationContext());

		rg_viewflipper.addView(bindPhoneView4);
		rg_viewflipper.addView(bindPhoneViewVoice);

		initHandler();

		findTitleView();

		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);

		// Restoring userInfo and which before show() puts the flipper back on the page it showed
		// before; onSaveInstanceState writes both only when userInfo is non-null.
		if (savedInstanceState != null) {
			if (savedInstanceState.getSerializable("userinfo") != null) {
				userInfo = (UserInfo) savedInstanceState
						.getSerializable("userinfo");
			}
			which = savedInstanceState.getInt("which");
		}
		show();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 100000:// 失败
					// In this path arg1 holds the request code (see handleErrorInfo). For 712 and
					// 714 the server message appears in a dialog whose button asks for a voice
					// code through sendVoiceOnClickListener; any other error only shows a toast.
					if (msg.arg1 == 712 || msg.arg1 == 714) {
						setUnloading();
						if (commDialog == null) {
							commDialog = new CommDialog(BindPhoneActivity.this);
						}
						commDialog.showDialogComm(sendVoiceOnClickListener,
								-2, String.valueOf(msg.obj), null);
					} else {
						XiehouApplication.getInstance().showToast(
								String.valueOf(msg.obj));
						setUnloading();
					}
					break;
				case 1003:// 下一步

					setUnloading();

					// A 1003 reply on page 0 goes through registview1Click(false), while on page 1
					// it restarts the SMS view's countdown instead.
					if (which == 0) {
						registview1Click(false);
					} else if (which == 1) {
						bindPhoneView4.startCountDown();
					}
					break;
				case 1004:

					setUnloading();

					// Only after the server accepts the code and password are the password, the
					// bound phone and bind_phone=1 stored locally and the bind prompt switched
					// off.
					SharedPreEditor.saveChangeUserInfo_comm(
							BindPhoneActivity.this, "PassWord",
							bindPhoneView4.getPassword());
					XiehouApplication.getInstance().showToast("绑定成功");

					userconfigShareprefence.setValue_string("phone",
							bindPhoneView4.getPhone());
					userconfigShareprefence.setIntConfig("bind_phone", 1);

					userconfigShareprefence.setBooleanConfig("bind_phone_tip",
							false);
					if (relation) {
						finish();
					} else {
						toMain();
					}

					break;
				// The voice-code request succeeded: switch to the voice page and restart its
				// countdown.
				case 1022:
					setUnloading();
					which = 1;
					show();
					bindPhoneViewVoice.restartCountDown();
					break;
				}
			}
		};
	}

	/**
	 * Page 1 reads its phone and country from the page-0 view; setPhone refreshes them even when
	 * init has already run, so a number edited on page 0 is carried over.
	 */
	private void show() {
		title_left_tv.setVisibility(View.VISIBLE);
		switch (which) {
		case 0:
			if (!bindPhoneView4.isInit()) {
				bindPhoneView4.init(this);
			}
			title_left_tv.setVisibility(View.VISIBLE);
			title_left_tv.setText(R.string.back);
			title_right_tv.setVisibility(View.GONE);
			title_tv.setText("绑定手机");
			break;
		case 1:
			if (!bindPhoneViewVoice.isInit()) {
				bindPhoneViewVoice.init(this, bindPhoneView4.getPhone(),
						bindPhoneView4.getCountry(), sendVoiceOnClickListener);
			}
			bindPhoneViewVoice.setPhone(bindPhoneView4.getPhone(),
					bindPhoneView4.getCountry());
			title_left_tv.setText(R.string.pre_step);
			title_right_tv.setVisibility(View.GONE);
			title_tv.setText("语音验证");
			break;

		default:
			break;
		}
		rg_viewflipper.setDisplayedChild(which);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back press is handled here and consumed; key repeats fall through to the
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			backAction();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Clearing queued messages and nulling handler makes despatch and handleErrorInfo drop any
		// replies that arrive after destruction.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		super.onDestroy();
	}

	private void backAction() {
		setUnloading();
		// On page 0, back leaves the screen (finish when relation is set, toMain otherwise); on
		// page 1 it only returns to page 0.
		if (which == 0) {
			if (relation) {
				Commtool.closeKeybord(this, bindPhoneView4.phont_edittext);
				finish();
			} else {
				toMain();
			}
		} else if (which == 1) {
			which = 0;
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
			// Ignored while a request is running.
			if (!loading) {
				if (which == 0) {
					userInfo.setPhone(bindPhoneView4.getPhone());
					userInfo.setCountryCode(bindPhoneView4.getCountry());
					// If the voice page has never been set up, the number is first confirmed in a
					// dialog whose button runs step type 11, the phone check.
					if (!bindPhoneViewVoice.isInit()) {
						if (commDialog == null) {
							commDialog = new CommDialog(
									BindPhoneActivity.this);
						}
						commDialog.showDialogComm(
								getRegistStepOnclick(11),
								3, getPhoneFormat(), null);
					} else {
						if (fromQuick) {
							which = 1;
							show();
						} else {
							registview1Click(false);
						}
					}
				}
			}
			break;

		}

	}

	/**
	 * With check true, this sends the phone-check request tagged 1003 and shows loading; the reply
	 * comes back here with check false. That branch reopens page 0 and restarts its countdown when
	 * BindPhoneView4 is initialised, and otherwise moves which forward by one.
	 */
	private void registview1Click(boolean check) {
		if (check) {
			setLoading(R.string.about, "正在加载数据，请稍后...");
			LoginRegistOperation loginRegistOperation = new LoginRegistOperation(
					getApplicationContext(), this, 1003);
			loginRegistOperation.checkPhone(SharedPreEditor.getUserInfo(
					getApplicationContext(), "Uid"), bindPhoneView4
					.getCountry(), bindPhoneView4.getPhone(),
					4, Commtool.getImei(this),
					SharedPreEditor.getUserInfo(getApplicationContext(),
							"loginCode"), null);
		} else {
			if (bindPhoneView4.isInit()) {
				which = 0;
				show();
				bindPhoneView4.restartCountDown();
			} else {
				which = which + 1;
				show();
			}
		}
	}

	/**
	 * Prefers the number stored in userInfo when both its country and phone are valid, because
	 * rightOperation submits those values; otherwise it falls back to the view's current fields.
	 */
	private String getPhoneFormat() {
		if (userInfo != null && Commtool.stringValid(userInfo.getCountryCode())
				&& Commtool.stringValid(userInfo.getPhone())) {
			return Commtool.phoneFormat(userInfo.getCountryCode(),
					userInfo.getPhone());
		} else {
			return Commtool.phoneFormat(bindPhoneView4.getCountry(),
					bindPhoneView4.getPhone());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (userInfo != null) {
			outState.putSerializable("userinfo", userInfo);
			outState.putInt("which", which);
		}
	}

	/**
	 * Always clears the bind prompt flag and finishes. A next screen starts only when to_main is
	 * set: IntroduceActivity, with shareType 1 when the stored srcType is numeric and equals "11",
	 * or else MainActivity.
	 */
	private void toMain() {
		userconfigShareprefence.setBooleanConfig("bind_phone_tip", false);
		if (to_main) {
			if (introduce) {
				Intent it = new Intent(this, IntroduceActivity.class);
				if (Commtool.isNumeric(SharedPreEditor.getUserInfo(
						getApplicationContext(), "srcType"))) {
					if (SharedPreEditor.getUserInfo(getApplicationContext(),
							"srcType").equals("11")) {
						it.putExtra("shareType", 1);
					}
				}
				startActivity(it);
			} else {
				Intent itIntent = new Intent(this, MainActivity.class);
				startActivity(itIntent);
			}
		}
		finish();
	}

	/**
	 * 按步骤类型返回对应的点击事件
	 * 
	 * @param type
	 * @return
	 */
	public View.OnClickListener getRegistStepOnclick(final int type) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Step type codes: 1 opens country selection, 3 asks to confirm skipping, 8 offers
				// voice verification, 7 moves on from the voice page, 12 brings the voice code
				// back to page 0, and 11 runs the phone check.
				switch (type) {
				case 1:
					Intent it = new Intent(BindPhoneActivity.this,
							SelectCountryActivity.class);
					startActivityForResult(it,
							RequestCode.COUNTRY_SELECTED);
					break;

				case 3:
					if (commDialog == null) {
						commDialog = new CommDialog(BindPhoneActivity.this);
					}
					commDialog.showDialogComm2(
							exitClickListener,
							"绑定手机号可以更好的保护账户安全，你确定跳过吗？",
							null, null, "跳过", null);
					break;

				case 8:
					quickVertify();
					break;

				case 7:
					// Acts only on page 1, and also clears fromQuick.
					if (which == 1) {
						fromQuick = false;
						which = which + 1;
						show();
					}
					break;
				case 12:
					which = 0;
					show();
					// The voice code is copied into both userInfo and page 0's code field, so
					// rightOperation submits it the same way as an SMS code.
					userInfo.setVerificationCode(bindPhoneViewVoice
							.getVertifyCode());
					bindPhoneView4.setCheckCode(bindPhoneViewVoice
							.getVertifyCode());
					break;
				case 11:
					// 验证手机是否正确
					if (commDialog != null) {
						commDialog.dismiss();
					}
					registview1Click(true);

					break;

				default:
					break;
				}
			}
		};
	}

	public void getVertifyCode() {
		// Asks for confirmation only when no number has been recorded yet or the typed number
		// differs from the recorded one; asking again for the same number does nothing here.
		if ((userInfo.getPhone() == null) // 用户首次获取验证码，则//
				|| (userInfo.getPhone() != null && (!bindPhoneView4.getPhone()
						.equals(userInfo.getPhone())))) {// 用户重新修改了手机号，则重新拿验 证码
			userInfo.setPhone(bindPhoneView4.getPhone());
			userInfo.setCountryCode(bindPhoneView4.getCountry());

			if (commDialog == null) {
				commDialog = new CommDialog(BindPhoneActivity.this);
			}

			commDialog.showDialogComm(getRegistStepOnclick(11), 3,
					"我们将发送验证码短信到这个号码：\n" + getPhoneFormat(), null);
		}
	}

	public View.OnClickListener getOperationClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rightOperation();
			}
		};
	}

	/**
	 * Checks run in order (phone format, non-empty code, password rule), and the first failure
	 * stops with a toast. The 1004 request sends the country and phone saved in userInfo, not the
	 * view's current text, together with the typed code and password.
	 */
	private void rightOperation() {
		if (!loading) {

			if (!Commtool.isMobiPhoneNum(bindPhoneView4.getPhone())) {
				XiehouApplication.getInstance().showToast("请输入正确手机号");
				return;
			}

			if (StringUtils.isEmpty(bindPhoneView4.getCheckCode())) {
				XiehouApplication.getInstance().showToast("请输入验证码");
				return;
			}

			if (!bindPhoneView4.passwordValid()) {
				XiehouApplication.getInstance().showToast("请设置一个6-12位包含数字和字母的密码");

				return;
			}

			setLoading(R.string.about, "正在加载数据，请稍后...");
			LoginRegistOperation loginRegistOperation = new LoginRegistOperation(
					getApplicationContext(), this, 1004);
			loginRegistOperation.checkVerificationCode(bindPhoneView4
					.getCheckCode(), userInfo.getCountryCode(), userInfo
					.getPhone(), 5, getLoginKey(), getMyUid(),
					bindPhoneView4.getPassword());
		}
	}

	public void quickVertify() {
		if (!Commtool.stringValid(bindPhoneView4.getPhone())) {
			XiehouApplication.getInstance().showToast("请先输入手机号码");
		} else {

			if (commDialog == null) {
				commDialog = new CommDialog(BindPhoneActivity.this);
			}

			final String content = "系统会通过400电话拨打至手机："
					+ "+" + bindPhoneView4.getCountry() + " "
					+ bindPhoneView4.getPhone() + "，语音告知您验证码，是否使用语音验证？";

			commDialog.showDialogComm2(sendVoiceOnClickListener, content, null,
					"取消", "使用", "使用语音验证");
		}
	}

	/**
	 * Jumps to the voice page without any request and sets fromQuick, so the title button later
	 * returns there.
	 */
	View.OnClickListener onClickListener3 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (commDialog != null) {
				commDialog.dismiss();
			}
			fromQuick = true;
			which = 1;
			show();
		}
	};

	View.OnClickListener sendVoiceOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (commDialog != null) {
				commDialog.dismiss();
			}
			if (!loading) {
				setLoading(R.string.operation_ing, null);
				LoginRegistOperation loginRegistOperation = new LoginRegistOperation(
						BindPhoneActivity.this, BindPhoneActivity.this,
						1022);

				// Sends type 14 with the typed number, stored uid, login key and IMEI; the 1022
				// tag routes success to the handler's voice case.
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("type", 14);// 14绑定手机获取验证码
				params.put("number", bindPhoneView4.getPhone());
				params.put("uid", SharedPreEditor.getUserInfo(
						BindPhoneActivity.this, "Uid"));
				params.put("loginKey", SharedPreEditor.getUserInfo(
						BindPhoneActivity.this, "loginCode"));
				params.put("imei", Commtool.getImei(BindPhoneActivity.this));
				// When isNumeric rejects the country text, 86 is sent; country text "852" that
				// passes would be sent as 852.
				params.put(
						"code",
						Commtool.isNumeric(bindPhoneView4.getCountry()) ? Integer
								.valueOf(bindPhoneView4.getCountry()) : 86);
				loginRegistOperation.rquestData(params);
			}
		}
	};

	View.OnClickListener exitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// commDialog is non-null here because this listener is only attached to that dialog's
			// skip button.
			commDialog.dismiss();
			toMain();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 选择国家

		super.onActivityResult(requestCode, resultCode, data);
		// The result code, not the request code, is compared with COUNTRY_SELECTED, and only the
		// country's full name is written back into page 0.
		if (resultCode == RequestCode.COUNTRY_SELECTED) {
			if (data.getExtras() != null
					&& data.getExtras().get("country") != null) {

				CountryCodeInfo codeInfo = (CountryCodeInfo) data.getExtras()
						.get("country");

				bindPhoneView4.setCountry(codeInfo.getTotalName());
			}
		}
	}

	/**
	 * Puts the request code in what and the task tag in arg1, so the handler's 1003, 1004 and 1022
	 * cases match the tags given to LoginRegistOperation.
	 */
	@Override
	public void despatch(Object result, Object object, Object desc,
			int requestCode, int taskTag, int resultTag) {
		if (handler != null) {
			Message message = new Message();
			message.obj = result;
			message.what = requestCode;
			message.arg1 = taskTag;
			handler.sendMessage(message);
		}
	}

	/**
	 * Every error uses what 100000; unlike despatch, arg1 carries the request code and arg2 the
	 * task tag.
	 */
	@Override
	public void handleErrorInfo(String desc, int requestCode, int taskTag) {
		if (handler != null) {
			Message message = new Message();
			message.what = 100000;
			message.arg1 = requestCode;
			message.arg2 = taskTag;
			message.obj = desc;
			handler.sendMessage(message);
		}
	}
}
