/*
 * Loads the intent's "url" into a ChannelGameWebview, hides the title bar when "zoom" equals
 * "full", and shows the intent's "title". The page can later replace that title through the
 * webview's message listener.
 */
package os.xiehou360.im.mei.newincrease.actvitity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.newincrease.widget.channel.ChannelGameWebview;

/**
 * Description:新版webview
 */
public class NewWebviewActivity extends BaseActivity implements View.OnClickListener{

	private ChannelGameWebview cgwv_webview;
	private RelativeLayout rl_title;
					
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_webview);
		
		initView();
	}

	/** 初始化界面 */
	private void initView() {
		
		String url = getIntent().getStringExtra("url");
		String zoom = getIntent().getStringExtra("zoom");
		String title = getIntent().getStringExtra("title");
		cgwv_webview = (ChannelGameWebview) findViewById(R.id.cgwv_webview);
		cgwv_webview.setWebviewParams(1);
		title_left_tv = (TextView) findViewById(R.id.title_left_tv);
		title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		
		title_left_tv.setVisibility(View.GONE);
		title_right_tv.setVisibility(View.GONE);
		title_right_tv.setOnClickListener(this);
		title_left_tv.setOnClickListener(this);
		
		cgwv_webview.loadUrl(url);
		
		// Calling equals on the constant handles a missing zoom extra, which leaves the title bar
		// visible.
		if ("full".equals(zoom)) {
			rl_title.setVisibility(View.GONE);
		}else {
			rl_title.setVisibility(View.VISIBLE);
		}
		
		title_tv.setText(title);
		title_left_tv.setText(R.string.back);	
		
		// A title sent by the page replaces the one taken from the intent.
		cgwv_webview.setOnWebviewMessageListener(new ChannelGameWebview.OnWebviewMessageListener() {

			@Override
			public void setTitle(String str) {
				title_tv.setText(str);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
			
		default:
			break;
		}
	}
}
