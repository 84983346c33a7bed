/*
 * Shows a web page inside the app and turns special links in it into app actions. onCreate reads
 * the page URL, title and share settings from the launching Intent, sets up the WebView through
 * initView, and for share pages requests share data through MainPageOperation. Links containing
 * "@#" are parsed in shouldOverrideUrlLoading into a numeric type and an argument: type 68 sends a
 * reward request, and other types open an app screen through toOtherPage. Replies arrive in
 * despatch and handleErrorInfo, which post Messages to the Handler, where share button visibility,
 * gift-code dialogs and error toasts are handled.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.addcontacts.AddContactsMain;
import os.xiehou360.im.mei.activity.addcontacts.AddContactsSelfActivity;
import os.xiehou360.im.mei.activity.authenhead.AuthenHeadEnterActivity;
import os.xiehou360.im.mei.activity.game.GameInfoActivity;
import os.xiehou360.im.mei.activity.mall.IntegralMarketActivity;
import os.xiehou360.im.mei.activity.mall.MyPropActivity;
import os.xiehou360.im.mei.activity.mall.OrderFormActivity;
import os.xiehou360.im.mei.activity.mall.PropMarketActivity;
import os.xiehou360.im.mei.activity.mall.UserAddressActivity;
import os.xiehou360.im.mei.activity.marry.MarryMainActivity;
import os.xiehou360.im.mei.activity.master.MasterApprenticeMainActivity;
import os.xiehou360.im.mei.activity.masterlist.RankListActivity;
import os.xiehou360.im.mei.activity.recharge.MyBillActivity;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.activity.recommend.GameRecommendActivity;
import os.xiehou360.im.mei.activity.talk.TalkByUidActivity;
import os.xiehou360.im.mei.activity.talk.TalkMainActivity;
import os.xiehou360.im.mei.activity.tree.TreeLoadingActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoEditActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.activity.userinfo.UserTitleListActivity;
import os.xiehou360.im.mei.activity.vip.VipMainActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.SharePopWindow;

/**
 * Serves as the click listener for the title bar and web toolbar buttons and as the HttpMsg
 * receiver for the requests it starts. Each request is told apart by the code passed to
 * MainPageOperation: 1211 for share info and 5404 for the reward.
 */
public class GeneralWebViewActivity extends BaseActivity implements
		OnClickListener, HttpMsg {
	/**
	 * 标题
	 */
	String name;
	/**
	 * 地址
	 */
	String url;
	/**
	 * 返回
	 */
	private ImageButton mViewBack;

	/**
	 * 下一个
	 */
	private ImageButton mViewNext;

	/**
	 * 刷新
	 */
	private ImageButton mViewRefresh;

	private WebView webView;
	/**
	 * 是否是分享的页面
	 */
	private boolean share;
	/**
	 * Created in initHandler on the thread running onCreate, so messages posted from despatch and
	 * handleErrorInfo are handled on that thread's looper, where views can be touched.
	 */
	private Handler handler;

	/**
	 * Share text, image and link, filled only by despatch for request 1211. The share button is
	 * shown only when all three are valid strings.
	 */
	private String sharContent;
	private String shareImage;
	private String shareLink;
	/**
	 * Toast text shown wherever a load is skipped because Commtool.NetWorkStatus reports no
	 * network.
	 */
	private String hasNoNet;
	/**
	 * 分享页面
	 */
	private SharePopWindow sharePopWindow;
	/**
	 * 如果是页面分享，需要的地址
	 */
	private String url_org;

	private String id;

	/**
	 * Created lazily by whichever gift dialog method needs it first and then reused, so
	 * getLoadClickListener dismisses the same instance that showed its dialog.
	 */
	private CommDialog commDialog;
	/**
	 * Built on the first share button press with one listener for each share type from 1 to 5,
	 * then passed unchanged to the popup on every later press.
	 */
	List<OnClickListener> onClickListeners;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages from late replies so the handler does not update views or show
		// dialogs after the Activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_webview);
		share = getIntent().getBooleanExtra("share", false);
		url = getIntent().getStringExtra("url");
		name = getIntent().getStringExtra("name");
		// 分享页面，需要分享地址
		url_org = getIntent().getStringExtra("url_org");

		hasNoNet = "当前网络不可用";

		initView();
		initHandler();
		title_right_imagebutton.setOnClickListener(this);
		title_right_imagebutton.setImageResource(R.drawable.ic_title_share);
		// The share button stays hidden until the handler receives request 1211 with complete
		// share data.
		title_right_imagebutton.setVisibility(View.GONE);
		
		if (share && Commtool.stringValid(url_org)) {

			// Strips a trailing uid query for the current user, but only when it ends the string.
			// With uid 42, "page?uid=42" becomes "page", so the share lookup uses the bare
			// address.
			if(url_org.endsWith("?uid="+getMyUid())){
				url_org = url_org.replace("?uid="+getMyUid(),"");
			}
			// The reply is handled by despatch with type 1211, which stores the share fields and
			// posts 1211 to the handler.
			MainPageOperation mainPageOperation = new MainPageOperation(
					getApplicationContext(), this,
					1211);
			mainPageOperation.getShareInfo(getMyUid(), url_org);
		}
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Every message, including errors, clears the loading indicator that the type 68
				// link branch turns on.
				setUnloading();
				if (msg.what == 1211) {
					if (Commtool.stringValid(sharContent)
							&& Commtool.stringValid(shareLink)
							&& Commtool.stringValid(shareImage)) {
						title_right_imagebutton.setVisibility(View.VISIBLE);
					}
				}
				// 5404 carries the reward reply as msg.obj. An error for the same request arrives
				// as 100000 with arg1 set to 5404. Any other 100000 message only clears loading.
				if(msg.what == 5404)
				{
					decodeGameInfo(String.valueOf(msg.obj));
				}else if(msg.what == 100000 && msg.arg1 == 5404)
				{
					XiehouApplication.getInstance().showToast("已领取，不可重复领取");
					
				}
			}

		};

	}

	/**
	 * 领取礼包
	 * @param json
	 */
	private void decodeGameInfo(String json) {
		String info = String.valueOf(json);
		try
		{
			// Reads the activation code and whether the reward uses a code, then reads the game's
			// package name, size and download URL from the nested mobileGameInfo object.
			JSONObject ob = new JSONObject(info);
			String activationCode = ob.optString("activationCode","");
			boolean hasCode = ob.optBoolean("hasCode",false);
			// If mobileGameInfo is absent, gameInfo is null and the next line throws into the
			// empty catch. In that case no dialog appears and the page is not reloaded.
			JSONObject gameInfo = ob.optJSONObject("mobileGameInfo");
			String packageNmae = gameInfo.optString("androidParam","");
			String androidSize = gameInfo.optString("androidSize","");
			String androidUrl = gameInfo.optString("androidUrl","");

			// With a code, the code is copied and a dialog offers to open the game; an empty code
			// means none is left, so only a toast is shown. Without a code, the game is offered
			// for opening if installed, otherwise a download dialog is shown.
			if(hasCode )
			{
				if(StringUtils.isNotEmpty(activationCode))
				{
					if(commDialog == null)
						commDialog = new CommDialog(this);
					// The clipboard copy happens before the dialog, so the code is ready to paste
					// whether or not the user taps the confirm button.
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText(null, activationCode);
					clipboard.setPrimaryClip(clipData);
					commDialog.showDialogComm(openGame(activationCode,packageNmae,androidUrl,androidSize),null,
							"福利激活码为：" + activationCode + " ，已经复制到剪贴板，去游戏激活吧","去激活",null, "取消") ;
				}else
				{
					XiehouApplication.getInstance().showToast("你下手太慢，福利已经被领光了，下次再来吧");
				}
				
			}else
			{
				if(Commtool.isPackageAvilible(GeneralWebViewActivity.this, packageNmae))
				{
					openGame(packageNmae,androidUrl,androidSize);
				}else
				{
					downloadGame(androidUrl,androidSize);
				}
			}
			// Reloads the page after each handled reply so it can show the reward's new state. The
			// reload is skipped when parsing throws.
			webView.reload();
		}catch(Exception e)
		{
		}
	}
	/**
	 * 打开游戏
	 * @param packageName
	 * @param url
	 * @param size
	 */
	private void openGame(String packageName, final String url, final String size) {
		// Shows a confirm dialog whose button listener, built by the four-argument openGame,
		// checks again at click time whether the package is installed.
		if(commDialog == null)
			commDialog = new CommDialog(this);
		commDialog.showDialogComm(openGame("",packageName,url,size),null,
				"打开游戏","打开",null, "取消");
		
	}

	/**
	 * 下载游戏
	 * @param androidUrl
	 * @param androidSize
	 */
	private void downloadGame(String androidUrl, String androidSize) {
		if(commDialog == null)
			commDialog = new CommDialog(this);
		// The button label includes the size text as given. For example, a size of "12M" gives
		// "免费下载(12M)".
		commDialog.showDialogComm(getLoadClickListener(androidUrl),"请先下载",
				"请先下载游戏后领取礼包 :-D","免费下载("+androidSize+")",null, "取消");
	}

	/**
	 * The returned listener checks installation again when tapped. It launches the package through
	 * Commtool.openGame or falls back to the download dialog, so it still behaves correctly if the
	 * game was installed or removed while the dialog was open.
	 */
	private OnClickListener openGame(final String code,final String packName,final String url,final String size)
	{
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Commtool.isPackageAvilible(GeneralWebViewActivity.this, packName))
				{
					Commtool.openGame(GeneralWebViewActivity.this,packName);
				}else
				{
					downloadGame(url,size);
				}
			}
		};
	}
	private OnClickListener getLoadClickListener(final String androidUrl) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses the dialog before leaving the page. A URL that no app can open throws
				// inside startActivity; the exception is ignored and the user stays on this page.
				commDialog.dismiss();
				try {
					Uri uri = Uri.parse(androidUrl);
					Intent intent = null;
					intent = new Intent(Intent.ACTION_VIEW, uri);

					startActivity(intent);

				} catch (Exception e) {
				}
			}
		};
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		findTitleView();
		title_left_tv.setOnClickListener(this);
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		mViewBack = (ImageButton) findViewById(R.id.web_back);
		mViewNext = (ImageButton) findViewById(R.id.web_next);
		// Both history buttons start disabled and are updated from the WebView's own history after
		// each finished page load.
		mViewBack.setEnabled(false);
		mViewNext.setEnabled(false);

		mViewRefresh = (ImageButton) findViewById(R.id.web_refresh);
		mViewRefresh.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webview);

		mViewBack.setOnClickListener(this);
		mViewNext.setOnClickListener(this);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		// Pages are fetched without cache, so every load, including the refresh button, shows the
		// current server state.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview中缓存
		progress_title.setVisibility(View.VISIBLE);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				progress_title.setVisibility(View.GONE);
				mViewBack.setEnabled(webView.canGoBack());
				mViewNext.setEnabled(webView.canGoForward());
				// Records the final URL of each loaded page. Refresh and link types 40 and 41
				// therefore act on the page now shown, not the one passed in the Intent.
				GeneralWebViewActivity.this.url = url;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				System.out.println(url);

				// 形如 xx://id@#类型 的链接跳转到应用内页面
				if (url != null && url.split("@#").length > 1) {
					try {
						String[] content = url.split("@#");

						int index = url.lastIndexOf("@#");

						StringBuffer stringBuffer = new StringBuffer();
						String number = (String) url
								.subSequence(index - 2, index - 1);
						if (Commtool.isNumeric(number)) {
							stringBuffer.append(number);
						}
						stringBuffer.append((String) url.subSequence(index - 1,
								index));
						String uid = content[1];
						if(Commtool.isNumeric(stringBuffer.toString())){

							int type = Integer.valueOf(stringBuffer.toString());
							
							if(type == 68)
							{
								String gameCode = uid;
								
								int lastindex = url.lastIndexOf("/");
								String urlTmp = url.substring(0,lastindex);
								int lastindex1 = urlTmp.lastIndexOf("/");
								String boonId = urlTmp.substring(lastindex1+1,urlTmp.length());
								
								// The loading indicator started here is cleared by the handler
								// when the 5404 reply or its error arrives.
								setLoading(R.string.loading_data, null);
								MainPageOperation mainPageOperation = new MainPageOperation(GeneralWebViewActivity.this, GeneralWebViewActivity.this,5404);
								mainPageOperation.sendBoonReward(getMyUid(), Integer.valueOf(gameCode), Integer.valueOf(boonId));
							}else{
								
								
								toOtherPage(type, uid);
							}

						}
					} catch (Exception e) {
					}

				} else {
					// Ordinary links are loaded here by hand after a network check. Returning true
					// below always stops the WebView from loading the URL on its own.
					if (!Commtool.NetWorkStatus(GeneralWebViewActivity.this)) {
						progress_title.setVisibility(View.GONE);
						XiehouApplication.getInstance().showToast(hasNoNet);
					} else {
						progress_title.setVisibility(View.VISIBLE);
						view.loadUrl(url);
					}
				}

				return true;
			}

		});
		// Downloads are handed to whichever app handles ACTION_VIEW for the URL, instead of being
		// saved by the WebView.
		webView.setDownloadListener(new MyWebViewDownLoadListener());

		title_tv.setText(name == null ? "活动" : name);

		// With no network, the initial page is not loaded and the console logger below is not
		// installed.
		if (!Commtool.NetWorkStatus(this)) {
			progress_title.setVisibility(View.GONE);
			XiehouApplication.getInstance().showToast(hasNoNet);
		} else {
			if (url != null)
				webView.loadUrl(url);
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onConsoleMessage(ConsoleMessage cm) {
					Log.d("Lianai WebView", cm.message() + " -- From line "
							+ cm.lineNumber() + " of " + cm.sourceId());
					return true;
				}
			});
		}

	}

	private void toOtherPage(int type,String uid) {
		// Maps a link type to an app screen. uid is the text after "@#" and is used only by types
		// 19, 75 and 81; unknown types do nothing.
		switch (type) {
		// 交友资料
		case 19:
			// Opens the user's own profile when the argument equals the current user's id.
			// Otherwise it opens another user's profile, built from that id alone.
			if (uid.equals(getMyUid())) {
				Intent it = new Intent(this, UserInfoSelfActivity.class);
				startActivity(it);
			} else {
				Intent it = new Intent(this, UserInfoOtherActivity.class);
				UserInfo userInfo = new UserInfo();
				userInfo.setUid(uid);
				it.putExtra("userInfo", userInfo);
				startActivity(it);				
			}

			break;
		case 55:
			Intent intent_TYPE_MAIN_TALK = new Intent(this,
					TalkMainActivity.class);
			startActivity(intent_TYPE_MAIN_TALK);

			break;
		case 24:
			Intent intent_TYPE_SINGLE_TALK = new Intent(this,
					TalkByUidActivity.class);
			intent_TYPE_SINGLE_TALK.putExtra("talk_uid", getMyUid());
			intent_TYPE_SINGLE_TALK.putExtra("talk_uname",
					SharedPreEditor.getUserInfo(this, "username"));
			startActivity(intent_TYPE_SINGLE_TALK);
			break;

		case 13:
			Intent intent_TYPE_MARRY = new Intent(this, MarryMainActivity.class);
			intent_TYPE_MARRY.putExtra("uid",
					SharedPreEditor.getUserInfo(this, "Uid"));
			intent_TYPE_MARRY.putExtra("self", true);

			startActivity(intent_TYPE_MARRY);

			break;
		case 37:
			Intent intent_TYPE_FRIENDS = new Intent(this,
					AddContactsMain.class);
			startActivity(intent_TYPE_FRIENDS);
			break;
		case 45:
			Intent intent_TYPE_CONTACTS = new Intent(this,
					AddContactsMain.class);
			startActivity(intent_TYPE_CONTACTS);
			break;
		case 52:
			Intent intent_TYPE_CONTACTS_SELF = new Intent(this,
					AddContactsSelfActivity.class);
			startActivity(intent_TYPE_CONTACTS_SELF);
			break;
		case 33:
			Intent intent_TYPE_HOT = new Intent(this, MainActivity.class);
			intent_TYPE_HOT.putExtra("broad", "broad");
			intent_TYPE_HOT
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent_TYPE_HOT.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			intent_TYPE_HOT
					.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			intent_TYPE_HOT
					.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// setFlags replaces the flags rather than adding to them, so this last call leaves
			// FLAG_ACTIVITY_CLEAR_TOP as the only flag in effect.
			intent_TYPE_HOT.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_TYPE_HOT);
			break;
		case 40:
			// Opens the page now shown (the field url, not the link argument) in a new instance of
			// this Activity. share is not set, so that instance makes no share lookup.
			if (Commtool.stringValid(url)) {
				Intent intentWebLocal = new Intent(GeneralWebViewActivity.this,
						GeneralWebViewActivity.class);
				intentWebLocal.putExtra("url", url);
				intentWebLocal.putExtra("name", name);
				intentWebLocal.putExtra("url_org", url);
				startActivity(intentWebLocal);
			}

			break;
		case 41:
			// Like type 40, but marks the new instance as a share page. The loaded URL gets the
			// user's uid and a sessionId from Commtool.getCurrentdateActivity appended, for
			// example "page?uid=42&sessionId=...". url_org keeps the bare address for the share
			// lookup.
			if (Commtool.stringValid(url)) {
				Intent webIntent = new Intent(GeneralWebViewActivity.this,
						GeneralWebViewActivity.class);
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(url);
				stringBuffer.append("?uid=");
				stringBuffer.append(SharedPreEditor.getUserInfo(
						getApplicationContext(), "Uid"));
				stringBuffer.append("&sessionId=");
				stringBuffer.append(Commtool.getCurrentdateActivity());
				webIntent.putExtra("url", stringBuffer.toString());
				webIntent.putExtra("share", true);
				webIntent.putExtra("name", name);
				webIntent.putExtra("url_org", url);
				startActivity(webIntent);
			}

			break;
		case 42:
			Intent intent_TYPE_MANITO_SEND = new Intent(this,
					ManitoMainActivity.class);
			startActivity(intent_TYPE_MANITO_SEND);
			break;
		case 20:
			Intent intent_TYPE_MANITO_GET = new Intent(this,
					ManitoPublishActivity.class);
			startActivity(intent_TYPE_MANITO_GET);
			break;

		case 38:
			Intent intent_TYPE_GET = new Intent(this, MyBillActivity.class);
			startActivity(intent_TYPE_GET);
			break;
		case 27:
			Intent intent_TYPE_ORDER = new Intent(this, OrderFormActivity.class);
			startActivity(intent_TYPE_ORDER);
			break;
		case 8:
			Intent intent_TYPE_RECHARGE_MARKET = new Intent(this,
					RechargeMainActivity.class);
			startActivity(intent_TYPE_RECHARGE_MARKET);

			break;
		case 49:
			Intent intent_TYPE_MYPROP = new Intent(this, MyPropActivity.class);
			startActivity(intent_TYPE_MYPROP);
			break;
		case 51:
			Intent intent_TYPE_MYPROP_INFO = new Intent(this, MyPropActivity.class);
			intent_TYPE_MYPROP_INFO.putExtra("info", true);
			startActivity(intent_TYPE_MYPROP_INFO);
			break;
		case 11:
			Intent intent_TYPE_PROP_MARKET = new Intent(this,
					PropMarketActivity.class);
			startActivity(intent_TYPE_PROP_MARKET);
			break;
		case 50:
			Intent intent_TYPE_PROP_MARKET_INFO = new Intent(this,
					PropMarketActivity.class);
			intent_TYPE_PROP_MARKET_INFO.putExtra("info", true);
			startActivity(intent_TYPE_PROP_MARKET_INFO);
			break;
		case 25:
			Intent intent_TYPE_VISIT = new Intent(this, VisitListActivity.class);
			startActivity(intent_TYPE_VISIT);
			break;
		case 4:
			Intent intent_TYPE_INTEGRAL_MARKET = new Intent(this,
					IntegralMarketActivity.class);
			startActivity(intent_TYPE_INTEGRAL_MARKET);
			break;
		case 21:
			Intent intent_TYPE_GIFT_ADDRESS = new Intent(this,
					UserAddressActivity.class);
			startActivity(intent_TYPE_GIFT_ADDRESS);
			break;

		case 6:
			Intent intent_TYPE_RANK = new Intent(this,
					RankListActivity.class);
			intent_TYPE_RANK.putExtra("id", 3);
			startActivity(intent_TYPE_RANK);
			break;
		case 69:
			Intent intent_TYPE_RANK_MILIONAIRE = new Intent(this,
					RankListActivity.class);
			intent_TYPE_RANK_MILIONAIRE
					.putExtra("id", 1);
			startActivity(intent_TYPE_RANK_MILIONAIRE);
			break;
		case 71:
			Intent intent_TYPE_BIG_GIFT = new Intent(this,
					BigGiftListActivity.class);
			startActivity(intent_TYPE_BIG_GIFT);
			break;
		case 70:
			Intent intent_TYPE_RANK_ARISTOCRAT = new Intent(this,
					RankListActivity.class);
			intent_TYPE_RANK_ARISTOCRAT
					.putExtra("id", 2);
			startActivity(intent_TYPE_RANK_ARISTOCRAT);
			break;
		case 7:
			Intent intent_TYPE_GUESS = new Intent(this,
					GuessTopListActivity.class);
			startActivity(intent_TYPE_GUESS);
			break;
		case 10:
			Intent intent_TYPE_VIP = new Intent(this, VipMainActivity.class);
			startActivity(intent_TYPE_VIP);
			break;
		case 12:
			Intent intent_TYPE_MASTER = new Intent(this,
					MasterApprenticeMainActivity.class);
			startActivity(intent_TYPE_MASTER);
			break;
		case 16:
			Intent intent_TYPE_AUTHEN_HEAD = new Intent(this,
					AuthenHeadEnterActivity.class);
			startActivity(intent_TYPE_AUTHEN_HEAD);
			break;

		case 30:
			Intent intent_TYPE_FEEDBACK = new Intent(this,
					FeedbackListActivity.class);
			startActivity(intent_TYPE_FEEDBACK);
			break;
		case 17:

			// 打开应用市场进行评价
			try {
				// Opening the store page throws when it cannot be shown, and the catch turns that
				// into a toast.
				Commtool
						.findAppsDetailInMarket(GeneralWebViewActivity.this);
			} catch (Exception e) {
				XiehouApplication.getInstance().showToast(
						"手机上未安装应用市场类软件，不能评价");
			}

			break;
		case 48:

			Intent intentTree = new Intent(this, TreeLoadingActivity.class);
			intentTree.putExtra("type", 1);
			intentTree.putExtra("uid", getMyUid());
			startActivity(intentTree);
			break;
		case 36:
			Intent intent_TYPE_ADDRESS_ADD = new Intent(
					GeneralWebViewActivity.this, UserInfoEditActivity.class);
			UserconfigShareprefence sharedPrefence = new UserconfigShareprefence(
					this);
			intent_TYPE_ADDRESS_ADD.putExtra("userifno",
					sharedPrefence.getUserinfo());
			startActivity(intent_TYPE_ADDRESS_ADD);
			break;
		case 34:
			Intent intent_TYPE_MYTITLE = new Intent(this,
					UserTitleListActivity.class);
			intent_TYPE_MYTITLE.putExtra("self", true);
			startActivity(intent_TYPE_MYTITLE);
			break;
		case 35:
			Intent intentInfo = new Intent(GeneralWebViewActivity.this,
					UserInfoSelfActivity.class);

			startActivity(intentInfo);
			break;
		case 75:
			Intent intent_TYPE_GAME_DETAIL = new Intent(this,
					GameInfoActivity.class);
			intent_TYPE_GAME_DETAIL.putExtra("id", ""+uid);
			intent_TYPE_GAME_DETAIL.putExtra("info", "");
			startActivity(intent_TYPE_GAME_DETAIL);
			break;			
		case 72:
			Intent gameIntent = new Intent(GeneralWebViewActivity.this,
					GameRecommendActivity.class);
			startActivity(gameIntent);
			break;
		case 81:
			Intent newChannelIntent = new Intent(GeneralWebViewActivity.this,
					NewChannelActivity.class);
			newChannelIntent.putExtra("channelId", uid);
			startActivity(newChannelIntent);
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			// The title back button and the back key follow one rule: step back through web
			// history and close the Activity only when there is no history. The web_back button
			// steps back but never closes.
			if (webView.canGoBack()) {
				progress_title.setVisibility(View.VISIBLE);
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.title_right_imagebutton:
			if (sharePopWindow == null) {
				sharePopWindow = new SharePopWindow(this);
			}

			// The five share listeners differ only in the share type they pass on.
			if (onClickListeners == null) {
				onClickListeners = new ArrayList<OnClickListener>();
				onClickListeners.add(getShareClick(1));
				onClickListeners.add(getShareClick(2));
				onClickListeners
						.add(getShareClick(3));
				onClickListeners
						.add(getShareClick(4));
				onClickListeners.add(getShareClick(5));
			}
			sharePopWindow
					.showSharePopwindow(title_left_tv, onClickListeners, null);

			break;
		case R.id.web_back:
			if (webView.canGoBack()) {
				progress_title.setVisibility(View.VISIBLE);
				webView.goBack();
			}
			break;
		case R.id.web_next:
			if (webView.canGoForward()) {
				progress_title.setVisibility(View.VISIBLE);
				webView.goForward();
			}
			break;
		case R.id.web_refresh:
			// Refresh reloads the field url, which onPageFinished keeps at the last finished page.
			if (!Commtool.NetWorkStatus(this)) {
				progress_title.setVisibility(View.GONE);
				XiehouApplication.getInstance().showToast(hasNoNet);
			} else {
				if (url != null){
					progress_title.setVisibility(View.VISIBLE);
					webView.loadUrl(url);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		// Back key presses are not passed to super, so the default back handling does not run and
		// the press walks the web history instead. Every other event, including the back key's
		// release, goes to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				progress_title.setVisibility(View.VISIBLE);
				webView.goBack();
			} else {
				finish();
			}

		} else
			flag = super.dispatchKeyEvent(event);

		return flag;
	}

	/**
	 * 分享
	 */
	private OnClickListener getShareClick(final int type) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				sharePopWindow.setPopDissmiss();

				// Builds the share request from the fields despatch filled. The link gets the
				// user's uid, "phoneSys=android" and "from=event" appended, url_org is passed as
				// the event URL, and the content is also used as the title.
				Intent itIntent = new Intent(GeneralWebViewActivity.this,
						CommShareActivity.class);
				itIntent.putExtra("share_content", sharContent);
				itIntent.putExtra("share_image", shareImage);
				itIntent.putExtra("share_link", shareLink + "?uid="
						+ getMyUid() + "&phoneSys=android&from=event");
				itIntent.putExtra("eventUrl", url_org);
				itIntent.putExtra("share_title", sharContent);
				itIntent.putExtra("share_type", type);
				startActivityForResult(itIntent, 1317);
			}
		};
	}

	class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			// Opens the download URL in whichever app handles ACTION_VIEW, so the file is never
			// stored by this Activity.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	@Override
	public void despatch(Object sharContentValue, Object shareImageValue,
			Object shareLinkValue, int type, int level, int sex) {
		// Only stores values and posts to the handler, leaving all view work to handleMessage.
		// Type 1211 stores the share fields, while 1718 and 5404 forward the first value as
		// msg.obj.
		if (type == 1211) {
			sharContent = (String) sharContentValue;
			shareImage = (String) shareImageValue;
			shareLink = (String) shareLinkValue;
			handler.sendEmptyMessage(type);
		}
		if(type == 1718 || type == 5404)
		{
			Message message = new Message();
			message.what = type;
			message.obj = sharContentValue;
			handler.sendMessage(message);
		}
	}

	@Override
	public void handleErrorInfo(String info, int status, int requestType) {
		// Reward errors are tagged with arg1 5404 so the handler can show the already-claimed
		// toast. Every other error still reaches the handler, which clears the loading indicator.
		if(requestType == 5404)
		{
			Message message = new Message();
			message.what = 100000;
			message.obj = info;
			message.arg1 = requestType;
			handler.sendMessage(message);
		}else
		{
			
			handler.sendEmptyMessage(100000);
		}
	}

}
