/*
 * Builds the phone-verification step of registration: setup inflates the layout, binds its views,
 * leaves the resend button disabled and starts an SMS countdown run by a thread and a handler that
 * are both given this view. setup must run before the phone-text accessors and validateCheckCode,
 * which use the views it binds.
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

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.unlogin.RegistNewActivity;

/**
 * 注册第二步：手机验证码 自定义布局
 * 
 */
public class RegistViewPhone extends LinearLayout
{

	private boolean initialized;// 是否已经初始化过
	/**
	 * Starts at 61; startCountdown launches a thread only while it still holds that value.
	 */
	int countdown = 61;// 短信验证码倒计时
	boolean counting = false;
	RegistNewActivity registActivity;
	public MyEditText checkCodeEdit;//验证码输入框
	private TextView phoneText;
	TextView countText;
	Handler handler;
	Button resendButton;
	private TextView quickVerifyText;

	public RegistViewPhone(Context context)
	{
		super(context);
		initHandler();
	}

	public RegistViewPhone(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initHandler();
	}

	/**
	 * Called by both constructors, so the handler exists before setup starts the countdown thread.
	 */
	private void initHandler()
	{
		handler = new CountdownHandler(this);
	}

	public void setup(View.OnClickListener onClickListener,
			RegistNewActivity registActivity)
	{

		this.registActivity = registActivity;

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_regist_phone, this);

		phoneText = (TextView) findViewById(R.id.regist_step2_phone);
		resendButton = (Button) findViewById(R.id.btn_resend);

		checkCodeEdit = (MyEditText) findViewById(R.id.edittext);

		quickVerifyText = (TextView) findViewById(R.id.quick_vertify_tv);
		countText = (TextView) findViewById(R.id.count_tv);
		quickVerifyText
				.setText(Html
						.fromHtml("验证码会以短信发送给你。如果在几分钟内未收到验证码请使用<font color='#3ea6eb'>快速验证注册</font>"));

		quickVerifyText.setOnClickListener(onClickListener);

		resendButton.setOnClickListener(new ResendClickListener(this));
		// 刚开始重新发送按钮不可点击
		resendButton.setEnabled(false);

		initialized = true;

		startCountdown();// 开启倒计时

		// 监听验证码输入
		InputTextWatcher watchers = new InputTextWatcher(checkCodeEdit,
				null, null);
		checkCodeEdit.addTextChangedListener(watchers.textWatcher);

	}

	public boolean isInitialized()
	{
		return initialized;
	}

	public void startCountdown()
	{
		// Any other value of countdown makes this call do nothing, so no second thread is started.
		if (countdown == 61)
		{
			counting = true;

			new CountdownThread(this).start();
		}
	}

	/**
	 * 校验验证码：为空时返回6，否则返回-1
	 * 
	 * @return
	 */
	public int validateCheckCode()
	{
		// Unlike getCheckCode this has no null check, so it needs setup to have run.
		String checkCode = checkCodeEdit.getText().toString().trim();
		if (checkCode.equals(""))
			return 6;
		return -1;
	}



	public String getCheckCode()
	{
		// Returns an empty string before setup has bound the input box.
		return checkCodeEdit == null ? "" : checkCodeEdit.getText().toString()
				.trim();
	}

	public String getText()
	{
		return phoneText.getText().toString();
	}

	public void setCheckCode(String text)
	{
		if (checkCodeEdit != null)
		{
			checkCodeEdit.setText(text);
		}
	}

	public void setText(String text)
	{
		// A null phone text is shown as empty rather than passed on.
		if (text == null)
			text = "";
		phoneText.setText(text);
	}

}
