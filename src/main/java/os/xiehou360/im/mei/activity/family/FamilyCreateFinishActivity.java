/*
 * Success screen shown after a family is created. It reads the family name, image and code from
 * its intent and displays the code. It then offers two exits that pass the code onward: one to the
 * invite screen and one to the family info screen.
 */
package os.xiehou360.im.mei.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;

public class FamilyCreateFinishActivity extends BaseActivity implements View.OnClickListener {
	private String imageUrl;
	private String familyName;
	private int familyCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_create_finish);
		initViews();
	}
	private void initViews() {
		familyName = getIntent().getStringExtra("familyName");
		imageUrl = getIntent().getStringExtra("image");
		// Defaults to 0 when the extra is missing, so the screen would show "0".
		familyCode = getIntent().getIntExtra("familyCode", 0);
		
		((TextView)findViewById(R.id.tv_fmy_code)).setText(""+familyCode);
		
		initTitleBar();
		titleLeftTv.setOnClickListener(this);
		titleText.setText(R.string.family_create_tip);
		titleRightView.setVisibility(View.GONE);
		
		findViewById(R.id.btn_family_enter_invent).setOnClickListener(this);
		findViewById(R.id.btn_family_enter).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.btn_family_enter_invent:
			intent = new Intent(this, FamilyInviteActivity.class);
			// The invite screen gets the code under "id", while the info screen below gets it
			// under "familyId".
			intent.putExtra("id", familyCode);
			intent.putExtra("name", familyName);
			intent.putExtra("image", imageUrl);
			startActivity(intent);
			break;
		case R.id.btn_family_enter:
			intent = new Intent(this, FamilyInfoActivity.class);
			intent.putExtra("familyId", familyCode);
			startActivity(intent);
			break;
		}
	}
}
