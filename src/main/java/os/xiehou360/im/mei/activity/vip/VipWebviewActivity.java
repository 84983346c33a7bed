/*
 * Shows a VIP type's description page in a WebView, with a button that opens the buy screen.
 * onCreate reads the vipLevel and vipInfo extras and fills in the title and button text, then
 * posts message 1 to myHandler 20 ms later. The handler turns on JavaScript and zoom, turns off
 * caching and loads the description URL. onDestroy hides the WebView and destroys it only after a
 * delay.
 */
package os.xiehou360.im.mei.activity.vip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.VipCenterNewInfo;

import java.util.Timer;
import java.util.TimerTask;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.utils.Commtool;

public class VipWebviewActivity extends BaseActivity implements View.OnClickListener {
	
	private WebView webview;
	private int vipLevel;
	private VipCenterNewInfo.PartInfo vipInfo;
	private LinearLayout upgrade_vip_ll;
	private ImageView vip_img;

	private TextView vip_type_tv;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destruction waits for the zoom controls timeout so the built-in zoom controls can fade
		// out first. The timer fires on a background thread, so the destroy call is posted back
		// with runOnUiThread, because WebView methods must run on the UI thread.
		if (webview != null) {
			webview.getSettings().setBuiltInZoomControls(true);
			webview.setVisibility(View.GONE);
			long timeout = ViewConfiguration.getZoomControlsTimeout();
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							webview.destroy();
						}
					});
				}
			};
			timer.schedule(task, timeout);
		}
	}
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_webview);
		
		vipLevel = getIntent().getIntExtra("vipLevel", 0);
		// vipInfo is required: if the extras bundle or the vipInfo extra is missing, onCreate
		// fails when it reads the name.
		vipInfo = (VipCenterNewInfo.PartInfo) getIntent().getExtras().get("vipInfo");
		findTitleView();
		
		webview = (WebView) findViewById(R.id.webview);
		upgrade_vip_ll = (LinearLayout) findViewById(R.id.upgrade_vip_ll);
		vip_img=(ImageView) findViewById(R.id.vip_img);
		vip_type_tv=(TextView) findViewById(R.id.vip_type_tv);
		
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText(vipInfo.getName());
		vip_img.setVisibility(View.GONE);
		// A vipLevel of 0, which is also the default when the extra is absent, shows 开通会员; any
		// other level shows the renew-or-switch text.
		if (vipLevel==0) {
			vip_type_tv.setText("开通会员");
		}else {
			vip_type_tv.setText("续期或开通其他会员");
		}

		upgrade_vip_ll.setOnClickListener(this);
		title_left_tv.setOnClickListener(this);
		myHandler.sendEmptyMessageDelayed(1, 20);
	}

	@SuppressLint("SetJavaScriptEnabled")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 设置可运行JavaScript
			WebSettings settings = webview.getSettings();
			settings.setJavaScriptEnabled(true);

			// 设置初始化大小
			webview.setInitialScale(100);

			// 拦截url
			webview.setWebViewClient(new WebViewClient() {
				// Every link is loaded back into this same WebView and true is returned, so
				// navigation stays inside the screen instead of going to an outside browser.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					webview.loadUrl(url);

					return true;
				}
			});
			// 设置是否可缩放，默认为true
			settings.setSupportZoom(true);
			// 设置是否显示缩放按钮，默认为true
			settings.setBuiltInZoomControls(true);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

			if (Commtool.stringValid(vipInfo.getName())) {
				webview.loadUrl(vipInfo.getDescUrl());
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.upgrade_vip_ll:
			
			// The buy screen is started without waiting for a result, and this screen finishes at
			// once.
			Intent it=new Intent(this,VipBuyActivity.class);
			it.putExtra("id", 14037);
			startActivity(it);
			finish();

			break;


		default:
			break;
		}
	}

}
