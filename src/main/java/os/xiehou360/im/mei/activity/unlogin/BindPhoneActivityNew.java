/*
 * Shows the activity_bind_phone_new layout and nothing more; no input handling or requests are
 * wired here.
 */
package os.xiehou360.im.mei.activity.unlogin;

import android.os.Bundle;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;

public class BindPhoneActivityNew extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone_new);
	}

		
}
