/*
 * Inflates a single password field on demand and reports its trimmed value and whether it is
 * empty. init must run first, because it creates the field and attaches a watcher that updates the
 * caller's TextView; getPassword and isValid both rely on that.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

/**
 * 
 * 设置密码页面
 */
public class BindPhoneView3 extends LinearLayout {

	private TextView textView;
	public MyEditText  password_edittext;

	private boolean init;

	public boolean isInit() {
		return init;
	}

	public BindPhoneView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BindPhoneView3(Context context) {
		super(context);
	}

	/**
	 * 初始化
	 */
	public void init( TextView textView) {
		this.textView = textView;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_regist_bind3, this);
		password_edittext = (MyEditText) findViewById(R.id.password_edittext);

		// The second field is null because there is no confirmation field to compare against.
		MyTextWatcher textWatcher1 = new MyTextWatcher(password_edittext,
				null, this.textView);
		password_edittext.addTextChangedListener(textWatcher1.textWatcher);
		init = true;
	}

	/**
	 * 获取密码，字符表示
	 * 
	 * @return 密码
	 */
	public String getPassword() {
		return password_edittext.getText().toString().trim();
	}

	/**
	 * 验证数据合法性，输入框是否为空
	 * 
	 * @return 是否成功
	 */
	public boolean isValid() {
		// The text is trimmed, so input of only spaces counts as empty.
		if (password_edittext.getText().toString().trim().equals(""))
			return false;
		return true;
	}

}
