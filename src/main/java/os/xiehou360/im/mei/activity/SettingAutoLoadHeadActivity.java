/*
 * Lets the user choose whether avatar heads load automatically on any network or only in the wifi
 * option. onCreate reads auto_load_head (default true) into all, and setContent shows the check
 * image on the matching row. Tapping the other row saves the new value, sends the broadcast_mode
 * broadcast and closes the screen; tapping the row already selected does nothing.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;

public class SettingAutoLoadHeadActivity extends BaseActivity implements
		OnClickListener {
	
	private LinearLayout auto_load_head_all_ll;
	private ImageView select_img1;
	private LinearLayout auto_load_head_wifi_ll;
	private ImageView select_img2;
	
	/**
	 * Mirrors the saved auto_load_head; the click cases compare against it so the current choice
	 * is not saved or broadcast again.
	 */
	private boolean all;
	private UserconfigShareprefence userconfigShareprefence;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_load_head);
		
		userconfigShareprefence = new UserconfigShareprefence(getApplicationContext());
		//获取是否自动下载模式
		all = userconfigShareprefence.getBooleanConfig("auto_load_head", true);
		
		findWidget();
		initWidget();
		setContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	private void setContent(){
		// Only one of the two check images is visible at a time: select_img1 for all networks,
		// select_img2 for wifi.
		if (all){
			select_img1.setVisibility(View.VISIBLE);
			select_img2.setVisibility(View.GONE);
		}else{
			select_img2.setVisibility(View.VISIBLE);
			select_img1.setVisibility(View.GONE);
		}
	}

	private void findWidget() {
		findTitleView();
		auto_load_head_all_ll = (LinearLayout) findViewById(R.id.auto_load_head_all_ll);
		select_img1 = (ImageView) findViewById(R.id.select_img1);
		select_img2 = (ImageView) findViewById(R.id.select_img2);
		auto_load_head_wifi_ll = (LinearLayout) findViewById(R.id.auto_load_head_wifi_ll);
	}

	private void initWidget() {
		auto_load_head_all_ll.setOnClickListener(this);
		auto_load_head_wifi_ll.setOnClickListener(this);
		title_left_tv.setOnClickListener(this);
		
		title_left_tv.setText(R.string.back);
		title_tv.setText(R.string.me_auto_load_head);
		title_right_tv.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		Intent itIntent;
		switch (v.getId()) {
		case R.id.auto_load_head_all_ll:
			if (!all) {
				all = true;
				// Saves the new choice before broadcasting it, so listeners that read
				// auto_load_head when the broadcast arrives get the new value.
				userconfigShareprefence.setBooleanConfig("auto_load_head", true);
				itIntent=new Intent("com.xiehou.action.broadcast_mode");
	            sendBroadcast(itIntent);
				setContent();
				finish();
			}
			break;

		case R.id.auto_load_head_wifi_ll:
			if (all) {
				all = false;
				userconfigShareprefence.setBooleanConfig("auto_load_head", false);
				itIntent=new Intent("com.xiehou.action.broadcast_mode");
	            sendBroadcast(itIntent);
				setContent();
				finish();
			}
			break;
			
		case R.id.title_left_tv:
            finish();
            break;
			
		default:
			break;
		}
	}
}
