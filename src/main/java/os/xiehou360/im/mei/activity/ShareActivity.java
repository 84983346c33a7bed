/*
 * Shows a screen of share rows. Tapping one opens SharePageActivity with an integer "type" extra
 * for the chosen row, and the title back button closes the screen. Resume and pause are reported
 * to MobclickAgent.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import os.xiehou360.im.mei.R;

public class ShareActivity extends Activity implements View.OnClickListener{
	private TextView title_text;
	private Button title_right_btn;
	private ImageButton title_left_imgbtn;
	private RelativeLayout share_sina_ll,share_tencent_ll,share_renren_ll,share_kaixin_ll,share_wangyi_ll;
	/**
	 * Loads the invate_friend layout, routes every share row and the back button to this
	 * activity's onClick, and hides the right title button.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.invate_friend);
		MobclickAgent.updateOnlineConfig(this);
		title_left_imgbtn=(ImageButton)findViewById(R.id.title_left_imgbtn);
		title_right_btn=(Button)findViewById(R.id.title_right_btn);
		title_text=(TextView)findViewById(R.id.title_text);
		title_text.setText(R.string.invite_friend);
		share_sina_ll=(RelativeLayout)findViewById(R.id.share_sina_ll);
		share_tencent_ll=(RelativeLayout)findViewById(R.id.share_tencent_ll);
		share_renren_ll=(RelativeLayout)findViewById(R.id.share_renren_ll);
		share_kaixin_ll=(RelativeLayout)findViewById(R.id.share_kaixin_ll);
		share_wangyi_ll=(RelativeLayout)findViewById(R.id.share_wangyi_ll);
		
		share_sina_ll.setOnClickListener(this);
		share_tencent_ll.setOnClickListener(this);
		share_renren_ll.setOnClickListener(this);
		share_kaixin_ll.setOnClickListener(this);
		share_wangyi_ll.setOnClickListener(this);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(this);
		title_right_btn.setVisibility(View.GONE);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		// The Intent is built before the switch, even for the back button, where it is simply
		// discarded.
		Intent it=new Intent(ShareActivity.this,SharePageActivity.class);
		switch (v.getId()) {
		case R.id.title_left_imgbtn:
			finish();
			break;
		case R.id.share_sina_ll:
			// The type codes go 1, 2, then 4, 3, 5 in case order, so each code is bound to its
			// row's id, not to the row's position.
			it.putExtra("type", 1);
			startActivity(it);
			break;
		case R.id.share_tencent_ll:
			it.putExtra("type", 2);
			startActivity(it);
			break;
		case R.id.share_renren_ll:
			it.putExtra("type", 4);
			startActivity(it);
			break;
		case R.id.share_kaixin_ll:
			it.putExtra("type", 3);
			startActivity(it);
			break;
		case R.id.share_wangyi_ll:
			it.putExtra("type", 5);
			startActivity(it);
			break;

		default:
			break;
		}
	}
	
}
