/*
 * Shows a web page in an embedded WebView, taking the page URL, title and an optional share code
 * from the launching Intent. Back, forward and refresh buttons, the title back text and the
 * hardware back key all act on the WebView history. When a share code is given, share details load
 * asynchronously and their callback posts to a Handler that reveals the share button. That Handler
 * must exist before loading starts, so initHandler runs before the request. On destroy, the
 * WebView is hidden first and destroyed later on the UI thread by a Timer.
 */
package os.xiehou360.im.mei.activity.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.util.Timer;
import java.util.TimerTask;

import os.imlianlian.live.widget.SharePopWindow;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.Configs;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.domain.live.SGUserInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.utils.live.LoadShareInfoUtil;
import os.xiehou360.im.mei.utils.live.SPUtils;
import os.xiehou360.im.mei.utils.live.ShareInfoInterface;

/**
 * 这个Activity适用于常见的浏览器页面
 * 
 */
public class GeneralWebViewLiveActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;

	private ImageButton mViewBack;

	private ImageButton mViewNext;

	private ImageButton mViewRefresh;
	/**
	 * url starts as the Intent extra and is replaced by each finished page's URL, so refresh
	 * reloads the current page, not the first one.
	 */
	String url , name;
	private SharePopWindow sharePopWindow;
	private String shareLink;
	private String shareTitle;
	private String sharContent;
	private int shareId;
	private String shareCode;
	private UserconfigShareprefence userconfigShareprefence;
	/**
	 * The WebView is hidden now but torn down only after a delay equal to the zoom-controls
	 * timeout; the teardown runs on the UI thread and then sets the field to null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (webView != null) { // 隐藏WebView，等缩放控件超时后再销毁
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			long timeout = ViewConfiguration.getZoomControlsTimeout();
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							webView.pauseTimers();
							webView.removeAllViews();
							webView.destroy();
							webView = null;
						}
					});
				}
			};
			timer.schedule(task, timeout);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_webview);

		url = getIntent().getStringExtra("url");
		name = getIntent().getStringExtra("name");
		// A blank or missing share code skips the share lookup, so the share button stays hidden.
		shareCode = getIntent().getStringExtra("shareCode");

		userconfigShareprefence = new UserconfigShareprefence(this);

		initView();
		initHandler();
		// title_right_imagebutton is set up by findTitleView inside initView, so these calls must
		// come after initView.
		title_right_imagebutton.setOnClickListener(this);
		title_right_imagebutton.setImageResource(R.drawable.ic_title_share);
		title_right_imagebutton.setVisibility(View.GONE);

		if(!StringUtils.isBlank(shareCode)){
			LoadShareInfoUtil loadShareInfoUtil = new LoadShareInfoUtil(new ShareInfoInterface() {
				@Override
				public void shareInfo(int id, String code, String title, String content, String url) {
					// Runs when the share lookup returns; the content is filled with the stored
					// user name and city, defaulting to empty strings.
					sharContent = Commtool.formatContent(content,SPUtils.get(GeneralWebViewLiveActivity.this, SGUserInfo.name,"").toString(),SPUtils.get(GeneralWebViewLiveActivity.this, SGUserInfo.city, "").toString(),"");
					// The uid is appended directly to the returned URL, so a URL "…?from=app&"
					// with uid 42 gives "…?from=app&uid=42".
					shareLink = url+"uid="+getMyUid();
					shareId = id;
					shareTitle = title;
					// The message value is not read; any message just makes the share button
					// visible on the Handler's thread.
					handler.sendEmptyMessage(1);
				}
			});
			loadShareInfoUtil.getData(getMyUid(), shareCode);
		}
	}

	/**
	 * Created in initHandler before the share request starts, so the share callback always has a
	 * Handler to post to.
	 */
	private Handler handler;
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				title_right_imagebutton.setVisibility(View.VISIBLE);
			}
		};
	}
	
	/*
	 * 加载显示webView的特定URL对应的页面，显示标题栏
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		findTitleView();

		title_left_tv.setOnClickListener(this);
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);

		mViewBack = (ImageButton) findViewById(R.id.web_back);
		mViewNext = (ImageButton) findViewById(R.id.web_next);
		mViewBack.setEnabled(false);// 第一次加载WebView页面时,后退键设置为不可用状态
		mViewNext.setEnabled(false);// 第一次加载WebView页面时,前进键设置为不可用状态

		mViewRefresh = (ImageButton) findViewById(R.id.web_refresh);
		mViewRefresh.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webview);

		mViewBack.setOnClickListener(this);
		mViewNext.setOnClickListener(this);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局
		settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		progress_title.setVisibility(View.VISIBLE);
		
		// Back and forward buttons are re-enabled from the WebView history only when a page
		// finishes, not when navigation starts.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progress_title.setVisibility(View.GONE);
				mViewBack.setEnabled(webView.canGoBack());
				mViewNext.setEnabled(webView.canGoForward());
				GeneralWebViewLiveActivity.this.url = url;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println(url);
				// 如果待打开的URL选项没有网络连接，则不打开待打开的URL网页
				if (!Commtool.NetWorkStatus(GeneralWebViewLiveActivity.this)) {
					progress_title.setVisibility(View.GONE);
				} else if(url==null || url.split("@#").length<=1){
					progress_title.setVisibility(View.VISIBLE);
					view.loadUrl(url);
				}
				return true;
			}
		});
		
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		
		title_tv.setText(name==null ? "活动":name);

		// With no network the first page is never loaded and the progress bar is hidden.
		if (!Commtool.NetWorkStatus(this)) {
			progress_title.setVisibility(View.GONE);
		} else if(url!=null){
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_imagebutton:
			// The share popup and the stored share_code, share_link and share_id values are set
			// only on the first click; later clicks reuse the popup without rewriting them.
			if(sharePopWindow==null){
				sharePopWindow = new SharePopWindow(this);
				userconfigShareprefence.setAppInfo_String("share_code", Configs.SHARE_CODE_COMM);
				userconfigShareprefence.setAppInfo_String("share_link", shareLink);
				userconfigShareprefence.setAppInfo_Int("share_id", shareId);
			}
			sharePopWindow.showSharePopwindow(title_right_imagebutton,sharContent,"http://images.example/live_web/logo_256.png",shareLink,shareTitle,null,null,null );
			break;

		case R.id.web_back: // 返回图片按钮
			if (webView.canGoBack()) {
				progress_title.setVisibility(View.VISIBLE);
				webView.goBack();
			}
			break;

		case R.id.web_next: // 前进图片按钮
			if (webView.canGoForward()) {
				progress_title.setVisibility(View.VISIBLE);
				webView.goForward();
			}
			break;

		case R.id.web_refresh: // 刷新图片按钮
			if (!Commtool.NetWorkStatus(this)) {
				progress_title.setVisibility(View.GONE);
			} else if(url!=null){
				progress_title.setVisibility(View.VISIBLE);
				webView.loadUrl(url);
			}
			break;
			
		// The title back text goes back in the WebView history while it can, and closes the page
		// only when there is no history left.
		case R.id.title_left_tv:
			if (webView.canGoBack()) {
				progress_title.setVisibility(View.VISIBLE);
				webView.goBack();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 按硬件回退键时，WebView能后退则后退，否则关闭页面
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back-key down event is handled here and not passed to super, and false is returned.
		// All other events, including the back-key up, go to super.
		boolean flag = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
			if (webView.canGoBack()) {
				progress_title.setVisibility(View.VISIBLE);
				webView.goBack(); // goBack()表示返回WebView的上一页面
			} else {
				finish();
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	/**
	 * The uid is read from preferences once and cached in myUid; if it is missing, an empty string
	 * is cached.
	 */
	@Override
	public String getMyUid() {
		if(myUid==null){
			myUid = SPUtils.get(this, SGUserInfo.uid,"").toString();
		}
		return myUid;
	}
	
	/**
	 * Downloads are not handled in the app; the download URL is handed to whichever app takes an
	 * ACTION_VIEW Intent.
	 */
	class MyWebViewDownLoadListener implements DownloadListener {
        @Override  
        public void onDownloadStart(String url, String userAgent,  
                String contentDisposition, String mimetype, long contentLength) {  
        	Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }  
    }
}
