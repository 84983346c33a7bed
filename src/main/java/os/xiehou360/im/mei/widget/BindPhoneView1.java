/*
 * Inflates the phone-entry form into this layout on demand and hands the entered number and
 * country code to the owning screen. The constructors inflate nothing, so init must run first; it
 * links the phone field to the caller's TextView through a text watcher and forwards country-row
 * clicks to the caller's listener. getPhone and getCountry return fixed values before init, while
 * setCountry and isValid assume init has run.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

/**
 * 绑定手机之输入手机号码
 */
public class BindPhoneView1  extends LinearLayout {

	private LinearLayout country_code_ll;

	private TextView country_code_tv;

	public MyEditText phont_edittext;

	private TextView bind_find_tip1, bind_find_tip2, textView;
	private boolean init = false;

	
	public boolean isInit() {
		return init;
	}

	public BindPhoneView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BindPhoneView1(Context context) {
		super(context);
	}

	/**
	 * 初始化，type 为 0 时只显示输入提示，为 1 时显示跳过按钮
	 * 
	 * @param type
	 * @param textView
	 * @param countryOnClickListener
	 * @param skipOnclickListener
	 */
	public void init(int type, TextView textView,
			OnClickListener countryOnClickListener,
			OnClickListener skipOnclickListener) {
		this.textView = textView;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_regist_bind1, this);

		country_code_ll = (LinearLayout) findViewById(R.id.country_code_ll);
		country_code_tv = (TextView) findViewById(R.id.country_code_tv);
		phont_edittext = (MyEditText) findViewById(R.id.phont_edittext);
		bind_find_tip1 = (TextView) findViewById(R.id.bind_find_tip1);
		bind_find_tip2 = (TextView) findViewById(R.id.bind_find_tip2);

		// Passing null as the second field means the watcher has no partner field to compare
		// against; it only gets the caller's TextView to update.
		MyTextWatcher textWatcher = new MyTextWatcher(phont_edittext, null,
				this.textView);
		phont_edittext.addTextChangedListener(textWatcher.textWatcher);

		country_code_tv.setText("中国 +" + 86);
		country_code_ll.setOnClickListener(countryOnClickListener);

		if (type == 0) {
			bind_find_tip1.setText("请输入注册或与恋恋帐号绑定的手机号码。");
			bind_find_tip2.setVisibility(View.GONE);
		} else {
			// The skip link is hidden first and shown only for type 1, so any type other than 0 or
			// 1 gets the binding text without a skip link.
			bind_find_tip2.setVisibility(View.GONE);
			if (type == 1) {
				bind_find_tip2.setVisibility(View.VISIBLE);
				bind_find_tip2.setText(Html.fromHtml("<u>跳过</u>"));
				bind_find_tip2.setOnClickListener(skipOnclickListener);
			}
			bind_find_tip1.setText("绑定后可直接使用手机号码登录，忘记密码可使用手机号码找回。");
		}
		init = true;
	}

	/**
	 * 获取手机号
	 * 
	 * @return
	 */
	public String getPhone() {
		// Before init the field is null, so the fixed string "0" is returned instead of throwing.
		if (phont_edittext == null)
			return "0";
		return phont_edittext.getText().toString().trim();
	}

	/**
	 * 获取 国家
	 * 
	 * @return
	 */
	public String getCountry() {
		if (country_code_tv == null)
			return "86";
		// Takes everything after the last '+': in "中国 +86" the '+' is at index 3, so the result is
		// "86". With no '+', lastIndexOf gives -1 and the whole label is returned.
		return country_code_tv.getText()
				.toString()
				.substring(
						country_code_tv.getText().toString().lastIndexOf("+") + 1,
						country_code_tv.getText().toString().length());
	}

	/**
	 * 设置国家 信息
	 * 
	 * @param name
	 */
	public void setCountry(String name) {
		// Replaces the whole label, so the text needs a '+' before the code for getCountry to
		// extract it.
		country_code_tv.setText(name);
	}

	/**
	 * 验证数据合法性，输入框是否为空
	 * 
	 * @return 是否成功
	 */
	public boolean isValid() {
		// Both values are trimmed, so input of only spaces counts as empty.
		if (phont_edittext.getText().toString().trim().equals("")
				|| country_code_tv.getText().toString().trim().equals(""))
			return false;
		return true;
	}
}
