/*
 * Inflates a two-field password form on demand and validates it for the owning screen. init must
 * run before any getter or check, because the fields are created there. Each password field gets a
 * watcher that knows the other field, and a focus listener from that same watcher. isValid checks
 * only for empty input, while passwordValid returns a string resource id for the first rule
 * broken, or -1.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

/**
 * 绑定手机之设置密码
 */
public class BindPhoneView2 extends LinearLayout {

	private TextView password_tv1, password_tv2, textView;
	public MyEditText password_confirm_edittext, password_edittext;

	private TextView bind_find_tip1;

	private boolean init;

	public boolean isInit() {
		return init;
	}

	public BindPhoneView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BindPhoneView2(Context context) {
		super(context);
	}

	/**
	 * 初始化，type 为 0 时显示新密码文案，否则显示设置密码文案
	 */
	public void init(int type, TextView textView) {
		this.textView = textView;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_regist_bind2, this);

		password_tv1 = (TextView) findViewById(R.id.password_tv1);
		password_tv2 = (TextView) findViewById(R.id.password_tv2);
		password_confirm_edittext = (MyEditText) findViewById(R.id.password_confirm_edittext);
		password_edittext = (MyEditText) findViewById(R.id.password_edittext);
		bind_find_tip1 = (TextView) findViewById(R.id.bind_find_tip1);

		// Each watcher gets its own field first and the other field second, so the two fields are
		// wired symmetrically.
		MyTextWatcher textWatcher1 = new MyTextWatcher(password_edittext,
				password_confirm_edittext, this.textView);
		password_edittext.addTextChangedListener(textWatcher1.textWatcher);

		MyTextWatcher textWatcher2 = new MyTextWatcher(
				password_confirm_edittext, password_edittext, this.textView);
		password_confirm_edittext.addTextChangedListener(textWatcher2.textWatcher);

		password_edittext.setOnFocusChangeListener(textWatcher1.focusChangeListener);
		password_confirm_edittext.setOnFocusChangeListener(textWatcher2.focusChangeListener);

		// Only the labels and tip text depend on type; the watchers are set up the same way for
		// every type.
		if (type == 0) {
			password_tv1
					.setText(R.string.me_password_newpassword);
			password_tv2.setText(R.string.set_password_confirm);
			bind_find_tip1.setText("密码长度最少6位，请勿设置过于简单的密码");
		} else {
			password_tv1.setText(R.string.set_password);
			password_tv2.setText(R.string.set_password_confirm);
			bind_find_tip1.setText("密码设置完成后可直接使用手机号和该密码登录");
		}
		init = true;
	}


	/**
	 * 获取密码，字符表示
	 * 
	 * @return 密码
	 */
	public String getPassword() {
		// Reads the confirmation field. passwordValid is what ensures it matches the first field.
		return password_confirm_edittext.getText().toString().trim();
	}

	/**
	 * 验证数据合法性，输入框是否为空
	 * 
	 * @return 是否成功
	 */
	public boolean isValid() {
		if (password_confirm_edittext.getText().toString().trim().equals("")
				|| password_edittext.getText().toString().trim().equals(""))
			return false;
		return true;
	}
	
	public int  passwordValid() {
		// Rules are checked in order: length, then equality, then spaces, so a short mismatched
		// pair reports the length error. Example: "abc12" and "abc123" fail on length, because the
		// first is 5 characters after trimming.
		if(password_confirm_edittext.getText().toString().trim().length() < 6 || password_edittext.getText().toString().trim().length() < 6)
			return R.string.password_lenght_error;		
		if(!password_confirm_edittext.getText().toString().equals(password_edittext.getText().toString()))
			return  R.string.password_diffenent_error;
		else if(password_confirm_edittext.getText().toString().contains(" "))
			return  R.string.password_contain_empty;;
		// -1 means every rule passed.
		return -1;
	}
}
