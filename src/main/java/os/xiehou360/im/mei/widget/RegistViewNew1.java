/*
 * Phone-number and verification-code step of registration. initView must run first: it inflates
 * the layout, binds the fields, sets "+86", attaches text watchers, focus and click listeners that
 * receive this view or come from the activity, and enables submitView only when isFormFilled
 * holds. startCountdown passes this view to a CountdownThread for the resend countdown.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserInfo;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.unlogin.RegistNewActivity;

/**
 * 输入手机号
 *
 */
public class RegistViewNew1 extends LinearLayout{
	
	private boolean initialized;
	public MyEditText phoneEdit;
	MyEditText checkCodeEdit;
	private TextView countryCodeText, quickVerifyText;
	TextView resendCountText;
	Button resendButton;
	TextView submitView;
	RegistNewActivity activity;
	Handler countdownHandler;
	
	//倒计时
	int countdownSeconds = 61;
	
	//重新发送次数
	int resendCount;
	
	//重新发送验证码
	boolean counting = false;

	public RegistViewNew1(Context context) {
		super(context);
		
		initHandler();
	}

	public RegistViewNew1(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initHandler();
	}
	
	private void initHandler() {
		countdownHandler = new ResendHandler(this);
	}
	
	public void initView(TextView submitView, RegistNewActivity activity) {
		this.submitView = submitView;
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) 
				getContext().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_regist1_new, this);
		countryCodeText = (TextView) findViewById(R.id.country_code_tv);
		phoneEdit = ((MyEditText)findViewById(R.id.phont_edittext));
		checkCodeEdit = ((MyEditText)findViewById(R.id.edittext));
		resendButton = (Button)findViewById(R.id.btn_resend);
		quickVerifyText = (TextView) findViewById(R.id.quick_vertify_tv);
		resendCountText = (TextView)findViewById(R.id.resend_count_tv);

		resendButton.setText("获取验证码");
        quickVerifyText.setText(Html.fromHtml(
        		"验证码会以短信发送给你。如果在几分钟内未收到验证码请使用<font color='#3ea6eb'>快速验证注册</font>"));
		// Click handlers are fetched from the activity by index (7 here, 1 for the country code),
		// so activity must be non-null.
		quickVerifyText.setOnClickListener(activity.getClickListener(7));
		
		
		initialized = true;
		
		//中国
		setCountry("+" + "86");
		
		phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));
		phoneEdit.setOnFocusChangeListener(phoneFocusListener);
		checkCodeEdit.addTextChangedListener(new CheckCodeTextWatcher(this));
		checkCodeEdit.setOnFocusChangeListener(checkCodeFocusListener);
		resendButton.setOnClickListener(new ResendClickListener(this));
		countryCodeText.setOnClickListener(activity.getClickListener(1));
		
		// Submit starts enabled only if both fields already hold non-blank text.
		submitView.setEnabled(isFormFilled());
	}
	
	/**
	 * Focus listeners are field initializers, so they exist before either constructor body runs
	 * and before initView attaches them.
	 */
	public View.OnFocusChangeListener checkCodeFocusListener =
			new CheckCodeFocusListener(this);
	
    public View.OnFocusChangeListener phoneFocusListener =
    		new PhoneFocusListener(this);
    
	public void setTotalContent(UserInfo info ) {
    }
	
	public boolean isInitialized() {
		return initialized;
	}
	
	public void startCountdown() {
		// While countdownSeconds holds any value other than 61, the call starts no second thread.
		if (countdownSeconds == 61) {
			//开始验证码倒计时
			counting = true;
			
			//重新发送验证码倒计时提示
			new CountdownThread(this).start();
		}
	}
	
	/**
	 * 检测表格是否输入
	 * @return
	 */
	public boolean isFormFilled() {
		//手机号
		return !phoneEdit.getText().toString().trim().equals("") &&
				//验证码
				!checkCodeEdit.getText().toString().trim().equals("");
	}
	
	public String getCheckCode() {
		// Null-safe before initView: gives "" here and "86" for the country, while getPhone has no
		// such guard.
		return checkCodeEdit == null ? "" : 
			checkCodeEdit.getText().toString().trim();
	}

	public String getCountry() {
		return countryCodeText == null ? "86" : 
			countryCodeText.getText().toString().replace("+", "");
	}

	public String getPhone() {
		return phoneEdit.getText().toString().trim();
	}
	
	public void setCheckCode(String code) {
		//checkCodeEdit可能为空
		if (checkCodeEdit != null) {
			checkCodeEdit.setText(code);
		}
	}
	
	public void setCountry(String country) {
		// Keeps the text from the last '+' on, e.g. "China +86" becomes "+86"; text without '+'
		// makes lastIndexOf return -1 and substring throw.
		countryCodeText.setText(country.substring(country.lastIndexOf("+"), country.length()));
	}
	
	public void setInit(boolean flag) {
		initialized = flag;
	}
}
