/*
 * Builds the account step of registration. It holds the phone number, country code, SMS code,
 * password and an optional invite code, and init must run before any method that reads these
 * views. Clicks for resending the code, the country picker, account creation and WeChat login are
 * handed to the owning RegistNewActivity. The resend countdown is shared by two parties: a
 * background thread lowers i once a second, and myHandler on the UI thread redraws btn_resend from
 * i. The handler stops that loop by clearing run.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.activity.unlogin.RegistNewActivity;
import os.xiehou360.im.mei.utils.Commtool;

public class RegistViewAccount extends LinearLayout{

	/**
	 * Seconds left on the resend countdown. The value 61 means idle, and startCountDown starts a
	 * thread only when i is exactly 61.
	 */
	int i=61;
	public ImageView img_right;
	public Button create_btn,btn_resend;
	public TextView agreement_tv;
	public MyEditText phont_edittext,edittext;
	
	public Button btn_unrecive;
	/**
	 * Loop flag for the countdown thread. Once it is cleared, the thread exits after its current
	 * one-second sleep.
	 */
	private boolean run=false;
	private boolean init;
	private Handler myHandler;
	private TextView global_tv;
	private MyEditText password_edittext;
	private RegistNewActivity mRegistNewActivity;
	private TextView mTvShowInvent;
	private LinearLayout mLlInvent;
	private MyEditText mEtInvent;

	private LinearLayout mLlQuckLogin;
	private TextView mTvWechatLogin;

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public RegistViewAccount(Context context) {
		super(context);
		// Creates the countdown handler at construction, so messages can be posted before or after
		// init.
		inithander();
	}

	public RegistViewAccount(Context context, AttributeSet attrs) {
		super(context, attrs);
		inithander();
	}
	/**
	 * Inflates the layout into this view, looks up every child and wires its listeners. Fields
	 * such as edittext and btn_resend stay null until this runs.
	 */
	public void init(RegistNewActivity registNewActivity){
		mRegistNewActivity = registNewActivity;
		LayoutInflater linflater=(LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linflater.inflate(R.layout.include_regist_account, this);
		global_tv=(TextView) findViewById(R.id.global_tv);
		phont_edittext=(MyEditText) findViewById(R.id.phont_edittext);
		password_edittext=(MyEditText) findViewById(R.id.password_edittext);
		mEtInvent = (MyEditText) findViewById(R.id.tv_rigister_intevent);
		mTvShowInvent = (TextView) findViewById(R.id.tv_add_invent);
		mLlInvent = (LinearLayout) findViewById(R.id.ll_invent);
		//给 tv_add_invent 加下划线
		mTvShowInvent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTvShowInvent.getPaint().setAntiAlias(true);
		
		btn_resend=(Button) findViewById(R.id.btn_resend);
		
		btn_unrecive=(Button) findViewById(R.id.btn_unrecive);
		img_right=(ImageView) findViewById(R.id.img_right);
		create_btn=(Button) findViewById(R.id.create_btn);
		edittext=(MyEditText) findViewById(R.id.edittext);
		agreement_tv=(TextView) findViewById(R.id.agreement_tv);
		
		agreement_tv.setText(Html.fromHtml("《<font color='#3ea6eb'>用户协议</font>》"));
		
		// Set before the listeners are attached; isInit reports it and setInit can change it.
		init = true;
		btn_resend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				mRegistNewActivity.getVertifyCode();
			}
		});
		
		global_tv.setText(Html.fromHtml("+<u>86</u>"));
		
		agreement_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mRegistNewActivity,GeneralWebViewActivity.class);		
				it.putExtra("name", "用户协议");
				it.putExtra("url", "http://mob.registration.example/mobile/helper/xieyi.htm");	
				mRegistNewActivity.startActivity(it);				
			}
		});
		
		phont_edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {		
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				phont_edittext.setEditTextDrawable();
				edittext.setEditTextDrawableGone();
				// During the countdown the label shows seconds, so typing a number cannot
				// re-enable the button early. The button is re-enabled only while its label ends
				// with the get-code text.
				if(btn_resend.getText().toString().endsWith("获取验证码")){
					btn_resend.setEnabled(Commtool.isMobiPhoneNum(phont_edittext.getText().toString()));
				}
			}
		});
		phont_edittext.setOnFocusChangeListener(focusChangeListener1);

		
		edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Typing in the code field calls setEditTextDrawableGone on the phone field, and
				// typing in the phone or password field does the same for the code field.
				phont_edittext.setEditTextDrawableGone();
				edittext.setEditTextDrawable();
			}
		});
		
		edittext.setOnFocusChangeListener(focusChangeListener3);
		
		password_edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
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
		
		// Both listeners come from the activity, which receives only the step numbers 7 and 1.
		btn_unrecive.setOnClickListener(mRegistNewActivity.getRegistStepOnclick(7));
		create_btn.setOnClickListener(mRegistNewActivity.getOperationClickListener());
		password_edittext.setOnFocusChangeListener(focusChangeListener);
		global_tv.setOnClickListener(mRegistNewActivity.getRegistStepOnclick(1));
		

		mEtInvent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mEtInvent.setEditTextDrawable();
			}
		});

		mEtInvent.setOnFocusChangeListener(focusChangeListener2);

		mTvShowInvent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reveals the invite row on demand and moves focus into it, hiding the link that
				// opened it.
				mEtInvent.setFocusable(true);
				mEtInvent.setFocusableInTouchMode(true);
				mEtInvent.requestFocus();
				mTvShowInvent.setVisibility(View.GONE);
				mLlInvent.setVisibility(View.VISIBLE);
			}
		});
		mLlQuckLogin = (LinearLayout) findViewById(R.id.ll_quick_login);
		mTvWechatLogin = (TextView) findViewById(R.id.tv_wechat_login);
		mTvWechatLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mRegistNewActivity.wechatLogin();
			}
		});
	}
	/**
	 * Each of the four focus listeners checks its own field's hasFocus, not the callback
	 * arguments. It calls setEditTextDrawable while focused and setEditTextDrawableGone otherwise.
	 */
	public OnFocusChangeListener focusChangeListener=new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!password_edittext.hasFocus()){
				password_edittext.setEditTextDrawableGone();
			}else{
				password_edittext.setEditTextDrawable();
			}
		}
	};
	public OnFocusChangeListener focusChangeListener1=new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!phont_edittext.hasFocus()){
				phont_edittext.setEditTextDrawableGone();
			}else{
				phont_edittext.setEditTextDrawable();
			}
		}
	};
	public OnFocusChangeListener focusChangeListener3=new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!edittext.hasFocus()){
				edittext.setEditTextDrawableGone();
			}else{
				edittext.setEditTextDrawable();
			}
		}
	};
	public OnFocusChangeListener focusChangeListener2=new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!mEtInvent.hasFocus()){
				mEtInvent.setEditTextDrawableGone();
			}else{
				mEtInvent.setEditTextDrawable();
			}
		}
	};
	
	private void inithander(){
		myHandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 1 is one tick from the countdown thread, which has already decremented
				// i.
				if(msg.what==1){
					// After 60 ticks i reaches 0, so i is reset to 61, the thread is told to stop
					// and the label and enabled state follow the phone check again.
					if (i<=0) {
						i=61;
						run=false;
						btn_resend.setText(R.string.regist_get_vertify_code);
						btn_resend.setEnabled(Commtool.isMobiPhoneNum(phont_edittext.getText().toString()));
					}
					else {
						btn_resend.setText(i+"秒");
						btn_resend.setEnabled(false);
						// Normal ticks see values of 60 or less. A tick that finds i at 61, such
						// as one still queued after a reset, restores the idle label instead of
						// showing 61 seconds.
						if(i>60){
							run=false;
							btn_resend.setText(R.string.regist_get_vertify_code);
							btn_resend.setEnabled(Commtool.isMobiPhoneNum(phont_edittext.getText().toString()));
						}
						
					}
				}else if (msg.what==2) {
					// Message 2 comes from restartCountDown and forces the idle state before
					// starting a fresh countdown.
					i=61;
					run=false;
					startCountDown();
				}else if(msg.what==15){
					// Message 15 is posted 30 seconds after a countdown starts, and it shows the
					// code-not-received button.
					btn_unrecive.setVisibility(View.VISIBLE);
				}
			}


		};
	}
	
	public String getPhone(){
		return phont_edittext==null?null:phont_edittext.getText().toString().trim();
	}
	
	public String getCountry(){
		if (global_tv==null) {
			return "86";
		}
		String tx=global_tv.getText().toString();
		// Returns the text after the last plus sign, so "+86" gives "86". The view is built with
		// "86" shown, which matches the fallback when init has not run.
		return tx.substring(tx.lastIndexOf("+")+1,tx.length());
	}
	public void setCountry(String text){
		// Drops everything up to the last plus sign, so "China +86" is shown as an underlined
		// "+86". It throws if text is null.
		global_tv.setText(Html.fromHtml("+<u>"+text.substring(text.lastIndexOf("+")+1,text.length())+"</u>"));
	}
	
	/**
	 * Fills in a received code, hides the not-received button, shows img_right and moves focus to
	 * the password field. A null code or an uninitialised view is ignored.
	 */
	public void setCheckCode(String checkCode){
		if(edittext!=null&&checkCode!=null){
			edittext.setText(checkCode);
			btn_unrecive.setVisibility(View.GONE);
			img_right.setVisibility(View.VISIBLE);
			phont_edittext.setEditTextDrawableGone();
			edittext.setEditTextDrawableGone();
			mEtInvent.setEditTextDrawableGone();
			password_edittext.setFocusable(true);
			password_edittext.setFocusableInTouchMode(true);
			password_edittext.requestFocus();
		}
		
	}
	
	/**
	 * 帐号验证是否有效
	 * @return -1 完全正确,4 密码有误,5 手机帐号有误,6 验证码有误
	 */
	public int isValid(){
		// Checks run in the order phone, then password, then code, and the first empty field
		// decides the result. For example, empty phone and password gives 5.
		int type=-1;
		if (phont_edittext.getText().toString().trim().equals("")) {
			type=5;
		}else if(password_edittext.getText().toString().trim().equals("")){
			type=4;
		}else if (edittext.getText().toString().trim().equals("")) {
			type=6;
		}
		
		return type;
	}
	
	public String getPassword(){
		return password_edittext.getText().toString().trim();
	}
	
	public boolean passwordValid(){
		// True only when the raw text has no space and the trimmed length is 6 to 12. "abc123"
		// passes, while "abc 1234" fails on the space.
		return !(password_edittext.getText().toString().contains(" "))&&(password_edittext.getText().toString().trim().length()>=6&&password_edittext.getText().toString().trim().length()<=12);
	}

	public String getInventCode() {
		// Returns an empty string, not null, when init has not run.
		return mEtInvent == null ? "" : mEtInvent.getText().toString().trim();
	}
	
	public void restartCountDown(){
		// Clearing run lets the old thread exit during the one-second delay before message 2
		// starts a new one.
		run=false;
		myHandler.sendEmptyMessageDelayed(2, 1000);
	}
	public void startCountDown(){
		// A countdown already in progress leaves i below 61, so repeated calls start no second
		// thread.
		if(i==61) {
			img_right.setVisibility(View.GONE);
			myHandler.sendEmptyMessageDelayed(15, 30*1000);
			run=true;
			new Thread(){				
				@Override
				public void run() {
					super.run();
					while(run){
						// Decrements before posting, so the first tick shows 60.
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

	public String getCheckCode() {
		return  edittext==null?"":edittext.getText().toString().trim();
	}
}
