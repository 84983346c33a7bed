/*
 * Opens a platform's share page inside a WebView, where the "type" extra picks Sina (1, the
 * default), Tencent Weibo (2), Kaixin (3), Renren (4) or NetEase (5). setTitletext sets the title,
 * shows a loading dialog and asks ShareToFriend for the page. despatch and handleErrorInfo post
 * the reply to a Handler, which closes the dialog and then either loads the returned URL or shows
 * the error.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ShareToFriend;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.umeng.analytics.MobclickAgent;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;

//采用WebView分享到腾讯、新浪、开心、人人和网易微博
public class ShareWebviewActivity extends Activity implements HttpMsg{
	private WebView webView;
	private ImageButton title_left_imgbtn;
	private Button title_right_btn;
	private TextView title_text;
	private int type;
	private Handler handler;
	/**
	 * Message codes shared by the two callbacks and handleMessage.
	 */
	private final int ERROR=2,SUCCESS=1;
	
	
	/***
	 * A desktop browser user-agent, used when sharing to Tencent Weibo.
	 */
	private static final String DESKTOP_USERAGENT =
	    "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_5_7; en-us) AppleWebKit/530.17 " +
	    "(KHTML, like Gecko) Version/4.0 Safari/530.17";
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_webview);
		MobclickAgent.updateOnlineConfig(this);
		
		// Without the extra, the activity behaves as the Sina share.
		type = this.getIntent().getIntExtra("type", 1);
		
		webView = (WebView)findViewById(R.id.webview);
		title_left_imgbtn = (ImageButton)findViewById(R.id.title_left_imgbtn);
		title_right_btn = (Button)findViewById(R.id.title_right_btn);
		title_text = (TextView)findViewById(R.id.title_text);
		
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_right_btn.setVisibility(View.GONE);
		title_left_imgbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		WebSettings webSetting = webView.getSettings();
		// Only the Tencent Weibo page gets the desktop user agent; the others load with the
		// WebView default.
		if(type==2){
			webSetting.setUserAgentString(DESKTOP_USERAGENT);	
		}
		webSetting.setJavaScriptEnabled(true);
		// 100 makes the page start at 100 percent scale rather than at the WebView's own fitted
		// scale.
		webView.setInitialScale(100);
		webSetting.setSupportZoom(true);// 支持缩放
		webSetting.setBuiltInZoomControls(true);// 使用内置的缩放控件
		// A cached copy is used whenever present, even if expired, and the network only when
		// nothing is cached.
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
		
		webView.setWebViewClient(new WebViewClient(){
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        //设置在当前webview打开
		        view.loadUrl(url);
		        return true;
		    }
		});
		// Must precede setTitletext, because setTitletext starts the request whose callbacks post
		// to handler.
		initHandler();
		setTitletext();
	}
	
	//友盟统计监控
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


	private void initHandler() {
		handler=new Handler(){
			@SuppressLint({ "HandlerLeak", "HandlerLeak" })
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				CommLoadingDialog.closeDialog();
				switch(msg.what){
				case SUCCESS:
					// msg.obj is whatever despatch received, turned into a string and used as the
					// page address.
					webView.loadUrl(String.valueOf(msg.obj));
					break;
				case ERROR:
					Commtool.messageBox(ShareWebviewActivity.this, String.valueOf(msg.obj));
					break;
				}
			}
		};
	}
	public void setTitletext(){
		// A type outside 1 to 5 sends no request, so no loading dialog appears and the WebView
		// stays empty.
		switch(type){
		case 1:
			//新浪微博
			title_text.setText("分享新浪微博");
			CommLoadingDialog.showDialog(this, "数据请求中..", R.string.app_name);
			new ShareToFriend(this, this).Share("sina");
			break;
		case 2:
			//腾讯微博
			title_text.setText("分享腾讯微博");
			CommLoadingDialog.showDialog(this, "数据请求中..", R.string.app_name);
			new ShareToFriend(this, this).Share("tencentWeibo");
			break;
		case 3:
			//开心
			title_text.setText("分享开心网");
			CommLoadingDialog.showDialog(this, "数据请求中..", R.string.app_name);
			new ShareToFriend(this, this).Share("kaixin");
			break;
		case 4:
			//人人
			title_text.setText("分享人人网");
			CommLoadingDialog.showDialog(this, "数据请求中..", R.string.app_name);
			new ShareToFriend(this, this).Share("renren");
			break;
		case 5:
			//网易微博
			title_text.setText("分享网易微博");
			CommLoadingDialog.showDialog(this, "数据请求中..", R.string.app_name);
			new ShareToFriend(this, this).Share("wangyi");
			break;
		}
	}
	
	@Override
	public void despatch(Object obj) {
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	@Override
	public void handleErrorInfo(String info) {
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = info;
		handler.sendMessage(msg);
	}
}
