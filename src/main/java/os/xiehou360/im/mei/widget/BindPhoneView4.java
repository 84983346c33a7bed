/*
 * Builds the combined bind form (country code, phone, verification code, password, invite code)
 * and runs the resend-code countdown for the owning activity. init inflates the layout, wires
 * watchers and focus listeners that toggle each field's drawable, and routes button clicks back to
 * the activity, so it must run before the getters or checks. The countdown is split between a
 * worker thread that decrements i once a second and a Handler, created in the constructors, that
 * turns those ticks into button text. startCountDown only starts while i is 61; restartCountDown
 * stops the worker and schedules a fresh start one second later.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.activity.unlogin.BindPhoneActivity;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 开始注册，绑定手机号码，获取验证码输入、设置密码、完成注册
 */
public class BindPhoneView4 extends LinearLayout {

	/** 地区 **/
	private TextView global_tv;
	/** 电话号码 **/
	public MyEditText phont_edittext;
	/** 验证码 **/
	public MyEditText edittext;
	private MyEditText password_edittext;

	/**
	 * Set in init and used by the click handlers that resend the code and open the agreement page.
	 */
	private BindPhoneActivity mBindPhoneActivity;
	public Button btn_resend, btn_unrecive;
	public TextView agreement_tv;
	private boolean init;
	/** 邀请码 **/
	private MyEditText mEtInvent;
	private TextView mTvShowInvent;
	public ImageView img_right;
	public Button create_btn;
	private Handler myHandler;
	/**
	 * Seconds remaining, shared by the worker thread and the handler. 61 means idle, which is the
	 * value startCountDown checks for.
	 */
	int i = 61;
	/**
	 * Loop flag for the worker thread. Clearing it lets the thread exit after its current
	 * one-second sleep.
	 */
	private boolean run = false;;
	/** 微信 **/
	private LinearLayout mLlQuckLogin;
	private TextView mTvWechatLogin;

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public BindPhoneView4(Context context) {
		super(context);
		// The handler is created here rather than in init, so it exists before the form is
		// inflated.
		inithander();
	}

	public BindPhoneView4(Context context, AttributeSet attrs) {
		super(context, attrs);
		inithander();
	}

	/**
	 * 初始化
	 * 
	 * @param registNewActivity 所属的绑定手机页面
	 */
	public void init(BindPhoneActivity registNewActivity) {
		this.mBindPhoneActivity = registNewActivity;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_regist_account, this);

		global_tv = (TextView) findViewById(R.id.global_tv);
		
		phont_edittext = (MyEditText) findViewById(R.id.phont_edittext);
		password_edittext = (MyEditText) findViewById(R.id.password_edittext);
		mEtInvent = (MyEditText) findViewById(R.id.tv_rigister_intevent);
		mTvShowInvent = (TextView) findViewById(R.id.tv_add_invent);
		mTvShowInvent.setText("绑定后，可直接使用手机号码登录，忘记密码可使用手机号码找回");
		mTvShowInvent.setGravity(Gravity.LEFT);
	
		btn_resend = (Button) findViewById(R.id.btn_resend);
		btn_unrecive = (Button) findViewById(R.id.btn_unrecive);
		img_right = (ImageView) findViewById(R.id.img_right);
		create_btn = (Button) findViewById(R.id.create_btn);
		create_btn.setText("完成绑定");
		edittext = (MyEditText) findViewById(R.id.edittext);
		TextView tvBindNotice=(TextView)findViewById(R.id.ll_bind_notice);		
		agreement_tv = (TextView) findViewById(R.id.agreement_tv);
		tvBindNotice.setText("点击“完成绑定”，即表示您同意");
		agreement_tv.setText(Html.fromHtml("《<font color='#3ea6eb'>恋恋用户协议</font>》"));
		init = true;		
		btn_resend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重新获取验证码				
				mBindPhoneActivity.getVertifyCode();		
			}
		});
		// The label is '+' followed by an underlined code; getCountry and setCountry both depend
		// on the '+'.
		global_tv.setText(Html.fromHtml("+<u>" + 86 + "</u>"));
		agreement_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mBindPhoneActivity, GeneralWebViewActivity.class);
				it.putExtra("name", "用户协议");
				it.putExtra("url", "http://mob.example/mobile/helper/xieyi.htm");
				mBindPhoneActivity.startActivity(it);
			}
		});
		phont_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				phont_edittext.setEditTextDrawable();
				edittext.setEditTextDrawableGone();
				// Runs only while the idle label is showing. During a countdown the text is "N秒"
				// and the handler controls the enabled state, so typing a number cannot re-enable
				// the button early.
				if (btn_resend.getText().toString().endsWith("获取验证码")) {
					btn_resend.setEnabled(Commtool.isMobiPhoneNum(phont_edittext
											.getText().toString()));
				}
			}
		});
		phont_edittext.setOnFocusChangeListener(focusChangeListener1);
		edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				phont_edittext.setEditTextDrawableGone();
				edittext.setEditTextDrawable();			
			}
		});

		edittext.setOnFocusChangeListener(focusChangeListener3);
		password_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				password_edittext.setEditTextDrawable();	
				edittext.setEditTextDrawableGone();
			}
		});
		// 收不到验证码
		btn_unrecive.setOnClickListener(mBindPhoneActivity.getRegistStepOnclick(8));
		create_btn.setOnClickListener(mBindPhoneActivity.getOperationClickListener());
		password_edittext.setOnFocusChangeListener(focusChangeListener);
		// 控制国家
		global_tv.setOnClickListener(mBindPhoneActivity.getRegistStepOnclick(1));
		
		// 绑定时隐藏快捷登录和微信登录
		mLlQuckLogin=(LinearLayout) findViewById(R.id.ll_quick_login);
		mLlQuckLogin.setVisibility(View.GONE);
		mTvWechatLogin=(TextView) findViewById(R.id.tv_wechat_login);
		mTvWechatLogin.setVisibility(View.GONE);
		
	}

	private void inithander() {
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Tick from the worker thread, which has already decremented i. Starting from 61,
				// the first tick shows "60秒", and the tick that brings i to 0 restores the idle
				// label.
				if (msg.what == 1) {
					// When the countdown ends, i is reset to idle so startCountDown can run again.
					// The button is enabled only if the phone number passes the mobile-number
					// check.
					if (i <= 0) {
						i = 61;
						run = false;
						btn_resend.setText(R.string.regist_get_vertify_code);
						btn_resend.setEnabled(Commtool.isMobiPhoneNum(phont_edittext.getText().toString()));
					} else {
						btn_resend.setText(i + "秒");
						btn_resend.setEnabled(false);

						// i only becomes 61 again through a reset, so a tick handled after a reset
						// returns the button to idle instead of leaving "61秒".
						if (i > 60) {
							run = false;
							btn_resend.setText(R.string.regist_get_vertify_code);
							btn_resend.setEnabled(Commtool.isMobiPhoneNum(phont_edittext.getText().toString()));
						}
					}
				} else if (msg.what == 2) {
					// 重新开始倒计时
					i = 61;
					// With i back at 61, startCountDown passes its guard. run is cleared first so
					// that any worker still looping stops.
					run = false;
					startCountDown();
				}
				else if (msg.what == 15) {
					// Sent 30 seconds after a countdown starts. setCheckCode hides this button
					// again.
					btn_unrecive.setVisibility(VISIBLE);
				}

			}
		};
	}

	/**
	 * 获取手机号
	 * 
	 * @return
	 */
	public String getPhone() {
		// Returns null before init, unlike the other getters, which fall back to fixed values.
		return phont_edittext == null ? null : phont_edittext.getText().toString().trim();
	}

	/**
	 * 获取 国家
	 * 
	 * @return
	 */
	public String getCountry() {
		String countryCode;
		if (global_tv == null)
			countryCode = "86";
		else {
			String tx = global_tv.getText().toString();			
			// The underline markup is not part of getText, so the label reads "+86" and the text
			// after the last '+' gives "86".
			countryCode = tx.substring(tx.lastIndexOf("+") + 1, tx.length());
		}
		return countryCode;
	}

	/**
	 * 设置国家 信息
	 * @param code
	 */
	public void setCountry(String code) {
		// Accepts either a label ending in '+code' or a bare code. "中国 +852" becomes "852", and
		// "852" itself has no '+', so lastIndexOf gives -1 and the whole string is kept.
		String name =code.substring(code.lastIndexOf("+") + 1, code.length());
		global_tv.setText(Html.fromHtml("+<u>" + name + "</u>"));
	}

	/**
	 * 填入验证码并将焦点移到密码输入框
	 */
	public void setCheckCode(String sb) {
		// Does nothing if called before init or with a null code.
		if (edittext!=null && sb!=null) {
			edittext.setText(sb);
			btn_unrecive.setVisibility(GONE);//收不到验证码点击
			phont_edittext.setEditTextDrawableGone();
			edittext.setEditTextDrawableGone();
			mEtInvent.setEditTextDrawableGone();
			// Focusable flags are set before requestFocus, because requestFocus has no effect on a
			// view that cannot take focus.
			password_edittext.setFocusable(true); //设置输入框可聚集
			password_edittext.setFocusableInTouchMode(true);//设置触摸聚焦
			password_edittext.requestFocus();//请求焦点
		}
		
	}

	/**
	 * 验证数据合法性，输入框是否为空
	 * 
	 * @return -1 表示都已填写，否则为未填写项对应的页面类型
	 */
	public int isValid() {
		int returnType = -1;
		// Fields are checked as phone, then password, then code, so only the first empty field's
		// type is reported.
		if (phont_edittext.getText().toString().trim().equals(""))
			returnType = 5;
		else if (password_edittext.getText().toString().trim().equals(""))
			returnType = 4;
		else if (edittext.getText().toString().trim().equals(""))
			returnType = 6;
		return returnType;
	}

	/**
	 * 判断密码长度
	 * 
	 * @return 密码
	 */
	public boolean passwordValid() {
		// Spaces are checked on the untrimmed text and length on the trimmed text, so only 6 to 12
		// characters with no space anywhere pass. For example, "abc12" (5 characters) and any
		// 13-character password both return false.
		if(!password_edittext.getText().toString().contains(" ")&&password_edittext.getText().toString().trim().length() >= 6 ){
			if (password_edittext.getText().toString().trim().length() <= 12) {				
				return  true;
			}
		}
		return  false;
	}

	/**
	 * 获取密码阿
	 * 
	 * @return 密码
	 */
	public String getPassword() {
		return password_edittext.getText().toString().trim();
	}

	/**
	 * 获取邀请码
	 * 
	 * @return 邀请码
	 */
	public String getInventCode() {
		return mEtInvent == null ? "" : mEtInvent.getText().toString().trim();
	}

	// 停止当前倒计时，一秒后重新开始
	public void restartCountDown() {
		// Clearing run ends the worker loop. The delayed message 2 then resets i and starts a new
		// countdown through the handler.
		run = false;
		myHandler.sendEmptyMessageDelayed(2, 1000);
	}

	public void startCountDown() {
		// Prevents a second worker from starting while one is counting: any i below 61 means a
		// countdown is running or has not been reset yet.
		if (i == 61) {
			img_right.setVisibility(View.GONE);
			myHandler.sendEmptyMessageDelayed(15, 30000);
			run = true;
			new Thread() {
				@Override
				public void run() {
					super.run();
					// Each pass decrements i and posts a tick. All view changes happen in the
					// handler, not on this thread.
					while (run) {
						i--;
						myHandler.sendEmptyMessage(1);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @return 收到的验证码
	 */
	public String getCheckCode() {
		return edittext == null ? "" : edittext.getText().toString().trim();
	}

	/**
	 * 密码输入框焦点变化
	 */
	public OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Reads the field's own focus state instead of the hasFocus argument; as in the other
			// two listeners, the drawable is shown only while the field is focused.
			if (!password_edittext.hasFocus()) {				
				password_edittext.setEditTextDrawableGone();	
			}else {
				password_edittext.setEditTextDrawable();	
			}
		}
	};
	
	public OnFocusChangeListener focusChangeListener1 = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!phont_edittext.hasFocus()) {	
				phont_edittext.setEditTextDrawableGone();	
			}else {
				phont_edittext.setEditTextDrawable();	
			}
		}
	};
	public OnFocusChangeListener focusChangeListener3 = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!edittext.hasFocus()) {
				edittext.setEditTextDrawableGone();					
			}else {
				edittext.setEditTextDrawable();
			}
		}
	};
}
