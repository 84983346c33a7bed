/*
 * Verification-code step view for BindPhoneCheckPasswordActivity: it shows the target number with
 * its middle digits masked, takes a code, and counts down before resend is allowed again. The
 * constructors only create the Handler; init inflates the layout, wires the buttons and must run
 * before the other methods. A background thread and the Handler share i and run. The thread
 * decrements i each second and posts message 1, and the Handler updates the resend button label
 * until i hits 0.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.unlogin.BindPhoneCheckPasswordActivity;
import os.xiehou360.im.mei.activity.unlogin.RegistNewActivity;
import os.xiehou360.im.mei.utils.Commtool;

public class BindPhoneViewVoice1 extends LinearLayout {
	
	public Button btn_resend;
	private TextView quick_vertify_tv1;
	public MyEditText edittext;
	private Button btn_finish;
	/**
	 * Created in the constructors on the caller's looper; it reacts to message 1 (tick) and 2
	 * (restart).
	 */
	private Handler myHandler;
	private boolean init;

	public boolean isInit() {
		return init;
	}
	RegistNewActivity registNewActivity;
	
	Context context;
	public BindPhoneViewVoice1(Context context) {
		super(context);
		this.context = context;
		inithander();
	}

	public BindPhoneViewVoice1(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inithander();
	}
	/**
	 * Confirm clicks go to the activity's step 12 handler and resend clicks to the given listener;
	 * the raw phone string is stored for getPhone.
	 */
	public void init(BindPhoneCheckPasswordActivity bindPhoneCheckPasswordActivity, String phone,
			String countryCode, OnClickListener onClickListener) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_regist_voice, this);
		quick_vertify_tv1 = (TextView) findViewById(R.id.quick_vertify_tv1); 
		btn_resend = (Button) findViewById(R.id.btn_resend);
		edittext = (MyEditText) findViewById(R.id.edittext);
		btn_finish = (Button) findViewById(R.id.btn_finish);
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
				// Confirm stays disabled while the trimmed code is empty, e.g. for "   "; the
				// state only changes after an edit.
				btn_finish.setEnabled(!edittext.getText().toString().trim().equals(""));
			}
		});
		btn_finish.setOnClickListener(bindPhoneCheckPasswordActivity.getRegistStepOnclick(12));
		btn_finish.setText(R.string.confirm);
		btn_resend.setOnClickListener(onClickListener);
		setPhoneFormat(phone,countryCode, quick_vertify_tv1);
		this.phone = phone;
		init = true;
	}
	
	private void inithander() {
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					// At 0 the loop ends and i goes back to 61, re-enabling resend unconditionally
					// and letting startCountDown run again.
					if (i <= 0) {
						i=61;
						run=false;
						btn_resend.setText("获取验证码");
						btn_resend.setEnabled(true);
					} else {
						btn_resend.setText(i+"秒");
						btn_resend.setEnabled(false);
						// True only if i was set back to 61 before this tick was processed; the
						// idle label is then restored.
						if(i>60){
							run = false;
							btn_resend.setText("获取验证码");
							btn_resend.setEnabled(true);
						}
					}
				}else if(msg.what == 2){
					i = 61;
					run=false;
					startCountDown();
				}
			}
		};
	}
	
	private boolean run = false;
	/**
	 * Holds 61 while idle; startCountDown checks for this value before creating a thread.
	 */
	int i = 61;
	/**
	 * Ignored while i is below 61, so only one countdown thread is started at a time.
	 */
	public void startCountDown(){
		if(i==61){
			run = true;
			new Thread(){
				public void run() {
					super.run();
					while (run) {
						i--;
						myHandler.sendEmptyMessage(1);
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
			}.start();
		}
	}
	/**
	 * Shows "+<country> <number>"; "13912345678" with "86" becomes "+86 139****5678", and a null
	 * country gives "+ " before the number.
	 */
	private void setPhoneFormat(String text,String countryCode, TextView textView) {
		StringBuffer sb = new StringBuffer();
		sb.append("+");
		sb.append(countryCode==null?"":countryCode);
		sb.append(" ");
		if(Commtool.stringValid(text)){
			// Longer than 10 characters: characters 3 to 6 are replaced by four asterisks; shorter
			// numbers appear unmasked.
			if(text.length()>10){
				sb.append(text.substring(0, 3));
				sb.append("****");
				sb.append(text.substring(7,text.length()));
			}else{
				sb.append(text);
			}
		}
		textView.setText(sb.toString());
	}
	private String phone;
	public String getPhone() {
		return phone;
	}
	/**
	 * Null input is skipped, so the previous number and label stay.
	 */
	public void setPhone(String text,String countryCode) {
		if(text!=null){
			this.phone = text;
			setPhoneFormat(text,countryCode, quick_vertify_tv1);
		}
	}
	
	public boolean isValid(){
		return !edittext.getText().toString().trim().equals("");
	}
	public String getVertifyCode(){
		if (edittext == null) {
			// Gives "0" if init has not yet created the field.
			return "0";
		}
		return edittext.getText().toString().trim();
	}
	
	public void setVertifyCode(String vcode) {
		if (edittext != null) {
			edittext.setText(vcode);
		}
	}
	/**
	 * The button is disabled immediately, covering the one-second gap before message 2 restarts
	 * the countdown.
	 */
	public void restartCountDown() {
		run = false;
		btn_resend.setEnabled(false);
		myHandler.sendEmptyMessageDelayed(2, 1000);
	}
	public void setText(String text) {
		if (btn_resend != null) {
			btn_resend.setText(text);
		}
	}
}
