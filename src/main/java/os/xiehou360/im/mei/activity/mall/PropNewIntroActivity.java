/*
 * Shows the prop introduction layout and hands clicks on its container and on its intro image to
 * two listener objects that each receive this activity; a preference helper is created after the
 * layout is set.
 */
package os.xiehou360.im.mei.activity.mall;

import android.os.Bundle;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.db.UserconfigShareprefence;

/**
 * 道具新用户引导页
 * 
 */
public class PropNewIntroActivity extends BaseActivity {

	UserconfigShareprefence introHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prop_intro);
		introHelper = new UserconfigShareprefence(this);

		findViewById(R.id.ll_container).setOnClickListener(
				new IntroContainerClickListener(this));
		
		findViewById(R.id.iv_prop_intro).setOnClickListener(
				new IntroImageClickListener(this));

	}
}
