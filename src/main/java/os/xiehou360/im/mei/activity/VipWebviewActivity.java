/*
 * Shows a privilege page from vipInfo's URL in a WebView, with vipInfo's title in the title bar.
 * The bottom button is drawn from the optional myVipInfo extra. That button opens
 * RechargeMainActivity and closes this screen, but it gets a click listener only when myVipInfo is
 * present and below level 40.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.VipInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.util.StringUtils;

/**
 * 会员特权Activity
 * 显示服务器给的网页链接，底部按钮按用户自己的VIP信息显示
 */
public class VipWebviewActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private LinearLayout upgradeVipLayout;
	private ImageView vipImage;
	private TextView vipTypeText;

	private VipInfo vipInfo;
	/**
	 * The viewer's own VIP data; stays null when the launching intent omits it, leaving the bottom
	 * button's text and image as laid out.
	 */
	private VipInfo myVipInfo;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_webview);

		if (getIntent().getExtras().get("myVipInfo") != null) {
			myVipInfo = (VipInfo) getIntent().getExtras()
					.get("myVipInfo");
		}
		vipInfo = (VipInfo) getIntent().getExtras().get(
				"vipInfo");
		initTitleViews();
		webView = (WebView) findViewById(R.id.webview);
		upgradeVipLayout = (LinearLayout) findViewById(R.id.upgrade_vip_ll);
		vipImage = (ImageView) findViewById(R.id.vip_img);
		vipTypeText = (TextView) findViewById(R.id.vip_type_tv);
		titleLeftText.setText(R.string.back);// 设置返回按钮的文字
		titleRightView.setVisibility(View.GONE);// 隐藏右边的按钮
		titleCenterText.setText(vipInfo.getTitle());

		if (myVipInfo != null) {
			// At level 40 or more the icon is hidden and the button gets no listener, so tapping
			// it does nothing.
			if (myVipInfo.getLevel() >= 40) {
				vipImage.setVisibility(View.GONE);
				vipTypeText.setText("已经升到最高级");
			} else {
				vipImage.setVisibility(View.VISIBLE);
				if (myVipInfo.getLevel() > 0) {
					vipImage.setImageResource(R.drawable.ic_vip_rise_white);
					vipTypeText.setText("升级会员");
				} else {
					vipImage.setImageResource(R.drawable.ic_vip_white);
					vipTypeText.setText("成为会员");
				}
				upgradeVipLayout.setOnClickListener(this);
			}
		}

		webView = (WebView) findViewById(R.id.webview);
		titleLeftText.setOnClickListener(this);// 返回按钮的监听

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setInitialScale(100);
		/** 支持缩放 **/
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// LOAD_NO_CACHE makes the WebView fetch the page from the network instead of using a
		// cached copy.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不采用缓存
		// An empty URL leaves the WebView blank instead of loading anything.
		if (StringUtils.isNotEmpty(vipInfo.getUrl())) {
			webView.loadUrl(vipInfo.getUrl());
		}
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
		case R.id.upgrade_vip_ll:
			startActivity(new Intent(VipWebviewActivity.this,
					RechargeMainActivity.class));
			// Finishing here means that backing out of the recharge screen skips this page.
			finish();
			break;
		}
	}
}
