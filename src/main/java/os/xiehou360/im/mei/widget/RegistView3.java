/*
 * Exposes the country, phone, password and invite-code text entered in one registration step.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 输入国家，手机，密码和邀请码
 *
 */
public class RegistView3 extends LinearLayout{
	
	private boolean initialized;
	private TextView countryText;
	public MyEditText phoneEdit, passwordEdit;
	private MyEditText invateCodeEdit;

	public RegistView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getCountry() {
		// With no country view "86" is returned; otherwise the text after the last '+', e.g.
		// "China +86" gives "86", and text without '+' comes back whole since lastIndexOf returns
		// -1.
		if (countryText == null)
			return "86";
		return countryText.getText().toString().
				substring(countryText.getText().toString().
				lastIndexOf("+") + 1, countryText.getText().toString().length());
	}

	public String getInvateCode() {
		// Phone and invite code are trimmed, while the password is returned exactly as typed.
		return invateCodeEdit.getText().toString().trim();
	}

	public String getPassword() {
		return passwordEdit.getText().toString();
	}

	public String getPhone() {
		return phoneEdit.getText().toString().trim();
	}
	
	public void setCountry(String country) {
		countryText.setText(country);
	}
	
	public void setInit(boolean flag) {
		initialized = flag;
	}
	
	public void setInvateCode(String code) {
		invateCodeEdit.setText(code);
	}
}
