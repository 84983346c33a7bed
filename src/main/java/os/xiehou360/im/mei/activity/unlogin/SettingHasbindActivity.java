/*
 * Shows the bound phone number in masked form and leads on to changing it. onResume reads "phone"
 * from UserconfigShareprefence each time the page shows, so a number changed in a later screen
 * appears on return. The right title button opens BindPhoneCheckPasswordActivity with modify true
 * and page_bind false.
 */
package os.xiehou360.im.mei.activity.unlogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 
 * 绑定手机页面
 * 
 */
public class SettingHasbindActivity extends BaseActivity implements View.OnClickListener {

	private TextView phone_tv;
	private UserconfigShareprefence userconfigShareprefence;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_hasbind);

		findTitleView();
		title_left_tv.setText(R.string.back);
		userconfigShareprefence = new UserconfigShareprefence(this.getApplicationContext());

		title_right_tv.setText("修改");
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);

		title_tv.setText("绑定手机");

		phone_tv = (TextView) findViewById(R.id.phone_tv);
	}

	@Override
	protected void onResume() {
		super.onResume();

		String num = userconfigShareprefence
				.getValue("phone", "");

		if (Commtool.stringValid(num)) {
			// Numbers longer than six characters keep their first and last three characters, with
			// one star for each character beyond six; an 11-character number shows three
			// characters, five stars and three characters. Shorter numbers are shown unmasked.
			if (num.length() > 6) {
				String tmp = num.substring(0, 3);
				for (int i = 6; i < num.length(); i++) {
					tmp += "*";
				}
				tmp += num.substring(num.length() - 3, num.length());
				num = tmp;
			}
		} else {
			num = "";
		}

		phone_tv.setText(num);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;

		case R.id.title_right_tv:
			Intent itIntent = new Intent(this,BindPhoneCheckPasswordActivity.class);
			itIntent.putExtra("modify", true);
			itIntent.putExtra("page_bind", false);
			startActivity(itIntent);
			break;

		default:
			break;
		}
	}
	
}
