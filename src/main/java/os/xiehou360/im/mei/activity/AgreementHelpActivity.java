/*
 * Shows either the user agreement or the help page from bundled asset HTML in a WebView, chosen by
 * the "type" intent extra. A loading dialog opened in onCreate stays up until the WebView reports
 * that the page has finished.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.CommLoadingDialog;

/**
 * 用户协议 / 用户帮助页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class AgreementHelpActivity extends Activity {

	private WebView webView;
	private ImageButton title_left_imgbtn;
	private Button title_right_btn;
	private TextView title_text;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_webview);
		// 加入友盟统计------
		MobclickAgent.updateOnlineConfig(this);
		// A missing extra defaults to 1, which means the agreement; any other value selects the
		// help page and its title.
		type = getIntent().getIntExtra("type", 1);
		webView = (WebView) findViewById(R.id.webview);
		CommLoadingDialog.showDialog(this, "正在加载...", R.string.about);

		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_right_btn.setVisibility(View.GONE);
		title_text.setText(type == 1 ? "用户协议" : "用户帮助");
		title_left_imgbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setInitialScale(100);// 初始缩放100%
		webSettings.setSupportZoom(true);// 支持缩放
		webSettings.setBuiltInZoomControls(true);// 内置缩放控件
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先取缓存
		// The client keeps followed links inside this WebView and closes the loading dialog once a
		// page has finished loading.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 重载，解决加载外链接跳转到系统自带的浏览器
				// Returning true tells the WebView the navigation was already handled, because
				// loadUrl was called on it just above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				CommLoadingDialog.closeDialog();
			}
		});
		if (type == 1) {
			webView.loadUrl("file:///android_asset/agreement.html");
		} else {
			webView.loadUrl("file:///android_asset/help.html");
		}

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
	protected void onDestroy() {
		// Closes the dialog in case the activity is destroyed before onPageFinished ran.
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}
}
