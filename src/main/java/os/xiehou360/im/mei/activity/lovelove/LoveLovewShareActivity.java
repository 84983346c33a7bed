/*
 * Runs one share of a record id, passed in the launching Intent, to WeChat, Weibo or Qzone. It
 * picks the first enabled target in that order and finishes at once when none is enabled. For
 * Weibo and Qzone it first reads a stored token from UserconfigShareprefence. When that token is
 * missing or expired, authorization starts, and onAuthComplete stores the new token and retries
 * the same share. onActivityResult forwards sign-in results to ShareHelper or to the AuthHelper
 * client, and a broadcast receiver listens for the WeChat finish action for the life of the
 * activity.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import os.android.auth.AuthListener;
import os.android.auth.AuthResult;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.share.AuthHelper;
import os.xiehou360.im.mei.share.ShareHelper;
import os.xiehou360.im.mei.share.ShareListener;
import os.xiehou360.im.mei.share.WeiboAuthTask;
import os.xiehou360.im.mei.util.DialogUtils;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.wxapi.WXEntryActivity;
import os.xiehou360.im.mei.wxapi.WechatShareTask;

public class LoveLovewShareActivity extends WXEntryActivity implements AuthListener{
	String lid;
	/** 小图标的url */
	private String smallImageUrl;
	/** 大图标的url */
	private String bigImageUrl;
	private WechatShareReceiver shareReceiver;
	
	private boolean shareWechat=false;// 是否分享微信
	boolean shareWeibo=false;// 是否分享微博
	boolean shareQzone=false;	//是否分享qq空间
	
	private String wechatUrl = "";			//分享到微信的连接
	String weiboUrl = "";
	String qqUrl = "";							//分享到qq空间的连接
	
	/**
	 * Set to 2 for WeChat, 3 for Weibo and 5 for Qzone before each share starts.
	 */
	int shareType;// 分享到第三方的类型
	Handler handler;
	

	/** 权限 */
	private String savedToken;
	/** 过期时间 */
	private String savedExpires;
	
	UserconfigShareprefence accountPrefs;// 用户数据
	private String accessToken;
	private String openId;
	private String expiresIn;
	
	private AuthHelper authHelper;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 32973 goes to ShareHelper; any other code goes to the AuthHelper client,
		// and only when that client exists.
		if (requestCode == 32973) {
			ShareHelper.getInstance(this).handleActivityResult(requestCode, resultCode, data);
		} else {
			if (authHelper != null && authHelper.getAuthClient() != null)
				authHelper.getAuthClient().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lid = getIntent().getStringExtra("mLid");
		smallImageUrl = getIntent().getStringExtra("mImageSmall");
		bigImageUrl = getIntent().getStringExtra("mImageBig");
		// 是否分享微信
		shareWechat = getIntent().getBooleanExtra("isShareWechat", false);
		shareQzone = getIntent().getBooleanExtra("isShareQzone", false);
		shareWeibo = getIntent().getBooleanExtra("isShareWeibo", false);
		

		authHelper = new AuthHelper(this, this);
		accountPrefs = UserconfigShareprefence.getInstance(this);// 账户数据

		// Registered on every path through onCreate, including the one that ends in finish(), so
		// onDestroy can always unregister it.
		shareReceiver = new WechatShareReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xiehou.share.wechat_finish");
		registerReceiver(shareReceiver, filter);

		initHandler();// 初始化handler

		// Only one target runs per launch: with isShareWechat and isShareQzone both true, only the
		// WeChat share starts.
		if (shareWechat) {
			shareToWechat(lid);
		}
		if(!shareWechat && shareWeibo){//微博
			shareType = 3;
			loadTokenAndShare();
		}
		if(!shareWechat && !shareWeibo && shareQzone){//qq
			shareType = 5;
			shareToQq(lid);
		}
		if(!shareWechat && !shareWeibo && !shareQzone){
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(shareReceiver);
	}

	/**
	 * A Weibo token is reused only if one is stored and ShareHelper reports it valid; otherwise
	 * authorization runs, and its result comes back through onAuthComplete with what == 26.
	 */
	final void loadTokenAndShare() {// 分享到微博

		savedToken = accountPrefs.getString("token", "");
		savedExpires = String
				.valueOf(accountPrefs.getLong("expires_in", 0l));

		if (!StringUtils.isNotEmpty(savedToken)
				|| !StringUtils.isNotEmpty(savedExpires)) {
			// 没有保存的token时需要重新登陆
			new WeiboAuthTask(this, this).authorize();
		} else {
			if (ShareHelper.getInstance(this).isTokenValid(savedToken, savedExpires)) {
				shareToWeibo();
			} else {
				new WeiboAuthTask(this, this).authorize();
			}
		}
	}

	
	/**
	 * Type 1 marks a Weibo result and type 2 a Qzone result for ShareResultListener.
	 */
	private ShareListener createCallback(final int type) {
		return new ShareResultListener(this, type);
	}

	private void shareToWechat(String lid) {
		shareType = 2;
		String title = "3个问题就能知道你多了解我，不信来试试！";
		String text = "3个问题就能知道你多了解我，不信来试试！";
		wechatUrl = "http://mob.share.example/event/share/share_page.jsp?lid="+lid+"&phoneSys=android&shareType=fabu&shareTo=weixin&from=1";

		// WeChat gets the small image URL, while Weibo and Qzone get the big one.
		WechatShareTask shareTask = new WechatShareTask(LoveLovewShareActivity.this,text,wechatUrl,title,smallImageUrl);
		shareTask.execute(new Boolean[] { true });

	}
	
	private void shareToWeibo() {
		weiboUrl = "http://mob.share.example/event/share/share_page.jsp?lid="+lid+"&phoneSys=android&shareType=fabu&shareTo=weibo&from=2";
		// savedToken and savedExpires must already hold a token, set either by loadTokenAndShare
		// or by the Weibo branch of onAuthComplete.
		ShareHelper.getInstance(LoveLovewShareActivity.this).shareToWeibo(
				savedToken,
				savedExpires,
				"3个问题就能知道你多了解我，不信来试试！" + weiboUrl, bigImageUrl,
				createCallback(1));
	}
	private void showToast(String message) {

		if (message != null)
			XiehouApplication.getInstance().showToast(message);
	}
	private void initHandler() {
		handler = new ShareHandler(this);
	}
	
	
	/**
	 * 分享到QQ空间
	 * */
	final void shareToQq(String lid) {
		shareType = 5;
		UserconfigShareprefence prefsHelper = UserconfigShareprefence.getInstance(this);

		accessToken = prefsHelper.getString("token", "");// 获得token
		// The stored expires_in is an absolute time in milliseconds, written by onAuthComplete;
		// subtracting now and dividing by 1000 gives the seconds left. Example: a stored value of
		// now plus 3600000 gives 3600. A stored 0 (nothing saved) gives a large negative value.
		expiresIn = String.valueOf((prefsHelper.getLong("expires_in",          0l) - System.currentTimeMillis()) / 1000);
		openId = prefsHelper.getString("openid", "");// 获得openid
		qqUrl = "http://mob.share.example/event/share/share_page.jsp?lid="+lid+"&phoneSys=android&shareType=fabu&shareTo=qq&from=3";
		String title = "3个问题就能知道你多了解我，不信来试试！";

		String url = "";

		String summary = "";

		// Having no token at all starts login; its result returns through onAuthComplete with what
		// == 25, which saves the token and calls this method again.
		if (accessToken == null || accessToken.equals("")) {
			authHelper.login();
		} else {
			// expiresIn is already in seconds, so any negative value means the token has expired.
			if (Long.parseLong(expiresIn) < 0) {
				showToast("失效");
				authHelper.login();
			} else {
				// url and summary are passed empty; the share link travels in qqUrl.
				authHelper.shareToQzone(accessToken, expiresIn, openId, title, summary,
						bigImageUrl, url, createCallback(2),
						qqUrl);
			}

		}
	}
	/**
	 * 消除加载条
	 */
	private void dismissLoading() {

		DialogUtils.dismissProgress();
	}
	@Override
	public void onAuthComplete(Object result, Object obj2, int what) {
		switch (what) {
		case 25:// 授权完成
			dismissLoading();
			// A null result only shows a toast; nothing is retried.
			if (result == null)
				showToast("绑定失败");
			else {
				AuthResult auth = (AuthResult) result;

				accessToken = auth.getAccessToken();
				openId = auth.getOpenId();
				expiresIn = auth.getExpiresIn();

				UserconfigShareprefence prefsHelper = UserconfigShareprefence.getInstance(this);
				prefsHelper.putString("token", accessToken);
				prefsHelper.putString("openid", openId);
				// Stores the expiry as an absolute time, now plus expiresIn seconds times 1000, so
				// shareToQq can later turn it back into seconds left. A non-numeric expiresIn
				// throws NumberFormatException here.
				prefsHelper.putLong("expires_in", System
						.currentTimeMillis()
						+ Long.parseLong(expiresIn) * 1000);

				shareToQq(lid);// 分享到QQ空间
			}

			break;

		case 26:// 微博授权回调
			if (result == null)
				showToast("空");
			else {
				AuthResult auth = (AuthResult) result;

				savedToken = auth.getAccessToken();
				savedExpires = auth.getExpiresIn();

				UserconfigShareprefence accountPrefs = UserconfigShareprefence
						.getInstance(this);
				accountPrefs.putString("token", savedToken);
				// Here the expiry is stored as the number parsed from the Weibo result, without
				// adding the current time; a non-numeric value throws NumberFormatException.
				accountPrefs.putLong("expires_in",
						Long.parseLong(savedExpires));
				shareToWeibo();// 分享到微博
			}

			break;
		default:
			break;
		}
	}

}
