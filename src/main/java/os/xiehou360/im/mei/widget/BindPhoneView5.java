/*
 * Phone-binding form view: it inflates a layout with country code, phone, SMS code and invite
 * fields, hides the password and quick-login rows, and passes button clicks to a
 * BindPhoneCheckPasswordActivity, which reads the entries back through the getters. The
 * constructors only build the Handler, so init must run before any method that touches the child
 * views. A countdown thread and the Handler share the counter i and the flag run. The thread
 * lowers i once a second and posts message 1, and the Handler relabels the resend button on its
 * own thread until i reaches 0.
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
import os.xiehou360.im.mei.activity.unlogin.BindPhoneCheckPasswordActivity;
import os.xiehou360.im.mei.utils.Commtool;

public class BindPhoneView5 extends LinearLayout {
	
	public MyEditText phont_edittext;
	public MyEditText edittext;
	public Button btn_resend;
	public Button btn_unrecive;
    public ImageView img_right;
	public Button create_btn;
	public TextView agreement_tv;
	/**
	 * Created in both constructors and bound to the constructing thread's looper; it handles
	 * message 1 (countdown tick), 2 (restart) and 15 (show the "not received" button).
	 */
	private Handler myHandler;
	private MyEditText password_edittext;
	private TextView mTvShowInvent;
	/**
	 * Set to true at the end of init; nothing in this class sets it back.
	 */
	private boolean init;

	public boolean isInit() {
		return init;
	}
	public void setInit(boolean init) {
		this.init = init;
	}
	private BindPhoneCheckPasswordActivity mBindPhoneActivity;
	private MyEditText mEtInvent;
	/**国家区号*/
	private TextView global_tv;
	/**
	 * The child views stay null until init runs, which is why getPhone, getCountry, getInventCode
	 * and getCheckCode check for null.
	 */
	public BindPhoneView5(Context context) {
		super(context);
		inithander();
	}

	public BindPhoneView5(Context context, AttributeSet attrs) {
		super(context, attrs);
		inithander();
	}

    private LinearLayout mLlQuckLogin;

    private TextView mTvWechatLogin;
	/**
	 * Must be called once before use: it inflates into this view, relabels texts, hides the
	 * password rows and wires each listener to the activity passed in.
	 */
	public void init(BindPhoneCheckPasswordActivity registNewActivity) {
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
        img_right = (ImageView)findViewById(R.id.img_right);
		create_btn = (Button) findViewById(R.id.create_btn);
		create_btn.setText("完成绑定");
		edittext = (MyEditText) findViewById(R.id.edittext);
		TextView ll_bind_notice = (TextView) findViewById(R.id.ll_bind_notice);
		ll_bind_notice.setText("点击“完成绑定”，即表示您同意");
		agreement_tv = (TextView) findViewById(R.id.agreement_tv);
		agreement_tv.setText(Html.fromHtml("《<font color='#3ea6eb'>恋恋用户协议</font>》"));
		// Only the rows are hidden; isValid, getPassword and passwordValid still read
		// password_edittext.
		findViewById(R.id.ll_passwd).setVisibility(GONE);
		findViewById(R.id.ll_passwd_above).setVisibility(GONE);
		init = true;
		
		btn_resend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBindPhoneActivity.getVertifyCode();
				
			}
		});
		// Underlined "+86" is the default; getCountry takes the text after the last "+", so it
		// returns "86".
		global_tv.setText(Html.fromHtml("+<u>86</u>"));
		agreement_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The web view screen gets its title and page address as the "name" and "url"
				// extras.
				Intent it = new Intent(mBindPhoneActivity,GeneralWebViewActivity.class);
				it.putExtra("name", "用户协议");
				it.putExtra("url", "http://mob.app.example/mobile/helper/xieyi.htm");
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
				// Enabling is left alone while a countdown label such as "42秒" is shown, so typing
				// a valid number cannot unlock the button mid-countdown.
				if(btn_resend.getText().toString().endsWith("获取验证码")){
					btn_resend.setEnabled(Commtool.isMobiPhoneNum(phont_edittext.getText().toString()));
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
		btn_unrecive.setOnClickListener(mBindPhoneActivity.getRegistStepOnclick(8));
		create_btn.setOnClickListener(mBindPhoneActivity.getOperationClickListener());
		password_edittext.setOnFocusChangeListener(focusChangeListener);
		global_tv.setOnClickListener(mBindPhoneActivity.getRegistStepOnclick(1));

        mLlQuckLogin = (LinearLayout) findViewById(R.id.ll_quick_login);
        mTvWechatLogin = (TextView) findViewById(R.id.tv_wechat_login);
        mLlQuckLogin.setVisibility(GONE);
        mTvWechatLogin.setVisibility(GONE);
	}
	
	private void inithander() {
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each tick redraws the button from the current i; ticks are posted by the thread
				// started in startCountDown.
				if (msg.what == 1) {
					// The thread starts from 61 and decrements before posting, so the labels run
					// "60秒" down to "1秒"; at 0 the loop stops and i returns to 61, so
					// startCountDown can run again.
					if (i <= 0) {
						i = 61;
						run = false;
						btn_resend.setText(R.string.regist_get_vertify_code);
						btn_resend.setEnabled(Commtool.isMobiPhoneNum(phont_edittext.getText().toString()));
					} else {
						btn_resend.setText(i + "秒");
						btn_resend.setEnabled(false);
						// Only true if i was reset to 61 before this tick was handled; the button
						// then returns to its idle label instead of showing "61秒".
						if (i > 60) {
							run = false;
							btn_resend.setText(R.string.regist_get_vertify_code);
							btn_resend.setEnabled(Commtool.isMobiPhoneNum(phont_edittext.getText().toString()));
						}
					}
				}else if(msg.what == 2){
					i = 61;
					run = false;
					startCountDown();
				}else if(msg.what == 15){
					btn_unrecive.setVisibility(VISIBLE);
				}
			}
		};
	}
	
	public String getPhone(){
		if (phont_edittext == null) {
			return null;
		}
		return phont_edittext.getText().toString().trim();
	}
	/**
	 * Returns the digits after the last "+"; with "+852" it gives "852", and with no "+" the whole
	 * text is returned because lastIndexOf yields -1.
	 */
	public String getCountry(){
		if (global_tv == null) {
			return "86";
		}
		String tx = global_tv.getText().toString();
		String s = tx.substring(tx.lastIndexOf("+")+1, tx.length());
		return s;
	}
	/**
	 * Accepts "852" or "+852" alike and shows "+852" with the digits underlined.
	 */
	public void setCountry(String text) {
		global_tv.setText(Html.fromHtml("+"+"<u>"+text.substring(text.lastIndexOf("+")+1, text.length())+"</u>"));
	}
	/**
	 * After filling the code it clears every field's edit drawable and moves focus to the password
	 * field; a null code changes nothing.
	 */
	public void setCheckCode(String checkCode){
		if (edittext != null && checkCode != null) {
			edittext.setText(checkCode);
			btn_unrecive.setVisibility(GONE);
			phont_edittext.setEditTextDrawableGone();
			edittext.setEditTextDrawableGone();
			mEtInvent.setEditTextDrawableGone();
			password_edittext.setFocusable(true);
			password_edittext.setFocusableInTouchMode(true);
			password_edittext.requestFocus();
		}
	}
	
	/**
	 * Fields are checked in this order and the first empty one decides, so an empty phone and an
	 * empty code give 5; -1 means all three are filled.
	 */
	public int isValid(){
		int type = -1;//4：密码为空；5：手机号为空；6：验证码为空
		if (phont_edittext.getText().toString().trim().equals("")) {
			type = 5;
		}else if (password_edittext.getText().toString().trim().equals("")) {
			type = 4;
		}else if (edittext.getText().toString().trim().equals("")) {
			type = 6;
		} 
		return type;
	}
	public String getPassword(){
		return password_edittext.getText().toString().trim();
	}
	/**
	 * Rejects any space, then requires 6 to 12 characters after trimming: "abc123" passes, "abc
	 * 123" and "abc12" fail.
	 */
	public boolean passwordValid(){
		return !password_edittext.getText().toString().contains(" ")&&password_edittext.getText().toString().trim().length()>=6&&password_edittext.getText().toString().trim().length()<=12;
	}
	
	/**
	 * Each focus listener tests its own field's hasFocus rather than the argument, showing the
	 * edit drawable only while that field is focused.
	 */
	public OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!password_edittext.hasFocus()) {
				password_edittext.setEditTextDrawableGone();
			} else {
				password_edittext.setEditTextDrawable();
			}
		}
	};
	public OnFocusChangeListener focusChangeListener1 = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!phont_edittext.hasFocus()) {
				phont_edittext.setEditTextDrawableGone();
			} else {
				phont_edittext.setEditTextDrawable();
			}
		}
	};
	public OnFocusChangeListener focusChangeListener3 = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!edittext.hasFocus()) {
				edittext.setEditTextDrawableGone();
			} else {
				edittext.setEditTextDrawable();
			}
		}
	};
	
	public String getInventCode() {
		if(mEtInvent==null){
			return "";
		}
		return mEtInvent.getText().toString().trim();
	}
	
	/**
	 * Clearing run ends the current thread's loop after its sleep; the countdown restarts when
	 * message 2 arrives one second later.
	 */
	public void restartCountDown() {
		run = false;
		myHandler.sendEmptyMessageDelayed(2, 1000);
	}
	
	/**
	 * 61 marks "no countdown running"; startCountDown only starts a thread at this value.
	 */
	int i = 61;
	private boolean run = false;
	
	/**
	 * Calls made while a countdown runs are ignored because i is below 61.
	 */
	public void startCountDown() {
		if (i == 61) {
            img_right.setVisibility(GONE);
			myHandler.sendEmptyMessageDelayed(15, 1000*30);
			run = true;
			new Thread() {
				@Override
				public void run() {
					super.run();
					// One tick per second; the Handler stops the loop by clearing run when i
					// reaches 0 or on restart.
					while (run) {
						i--;
						myHandler.sendEmptyMessage(1);
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Returns an empty string before init.
	 */
	public String getCheckCode() {
		if(edittext==null){
			return "";
		}
		return edittext.getText().toString().trim();
	}
}
