/*
 * Shows the VIP intro layout and attaches two click listeners, one to the outermost container and
 * one to the prop-intro image, each built with this activity.
 */
package os.xiehou360.im.mei.activity.vip;

import android.os.Bundle;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;

public class VipNewIntroActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_intro);
		findViewById(R.id.ll_container).setOnClickListener(
				new ContainerClickListener(this));//最外面一层布局的点击事件
		findViewById(R.id.iv_prop_intro).setOnClickListener(
				new PropIntroClickListener(this));
	}
}
