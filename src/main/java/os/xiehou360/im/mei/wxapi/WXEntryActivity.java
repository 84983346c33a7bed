/*
 * Receives the WeChat SDK's callbacks for login, account binding and sharing, and passes each
 * outcome to the rest of the app through broadcasts. onCreate and onNewIntent hand the incoming
 * intent to the IWXAPI, which calls back into onResp. onResp reads the static flags on
 * XiehouApplication to tell a login or bind result from a share result, then clears those flags,
 * broadcasts the finish event and closes the activity. A handler that takes message 300 shows its
 * text as a toast and also closes the activity.
 */
package os.xiehou360.im.mei.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.net.URL;

import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	 Handler wechatHandler;
	 
	
	public static final int THUMB_SIZE = 150;
	
	/**
	 * 如果要使用朋友圈功能，需要判断版本是否支持分享到朋友圈，拿它作为标志
	 */
	public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Default result code sent with the finish broadcast; only a successful share replaces it,
	 * with -2.
	 */
	public static final int SHARE_FAIL = -333;
	
	public String webpageUrl;
	
	// IWXAPI 是第三方app和微信通信的openapi接口
	public IWXAPI api;

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The api must be created and registered here because onNewIntent reuses this same
		// instance for later intents.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");

		api.handleIntent(getIntent(), this);
		initWechatHandler();
		
	}
	
	private void sendBroad(boolean tag, int rt){
		Intent itIntent = new Intent("com.xiehou.share.wechat_finish");
		itIntent.putExtra("type", XiehouApplication.getInstance().wechat_type);
		itIntent.putExtra("rt", rt);
		// The tag extra is added only for wechat_type 5, the same type for which onResp shows no
		// toast.
		if(XiehouApplication.getInstance().wechat_type == 5)
		itIntent.putExtra("tag", tag);
		sendBroadcast(itIntent);
		
		
	}

	@SuppressLint("HandlerLeak")
	private void initWechatHandler() {
		// Message 300 carries its toast text in obj; any other what value is ignored.
		wechatHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 300:
					XiehouApplication.getInstance().showToast(
							String.valueOf(msg.obj));
					WXEntryActivity.this.finish();
					break;
				default:
					break;
				}

			}

		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle, String url) {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Format follows the URL suffix: "a.png" gives PNG, while "a.jpg" or any other ending
		// gives JPEG, both at quality 100.
		if (url.endsWith("png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		} else {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		}
		// Recycling happens only after compress, because compress still reads the bitmap's pixels.
		if (needRecycle) {
			bmp.recycle();
		}

		final byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this newest one rather
		// than the intent that first started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * 生成唯一的请求id
	 */
	protected String buildTransaction(final String type) {
		// With type "webpage" at 1000 ms this gives "webpage1000"; a null type gives just "1000".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public class WechatShareTask extends os.xiehou360.im.mei.wxapi.WechatShareTask {

		public WechatShareTask(String titel,
				String webpageUrl, String description, String img_url) {
			super(WXEntryActivity.this, titel, webpageUrl, description, img_url);
		}

		/**
		 * The context argument is ignored; both constructors bind the task to this activity.
		 */
		public WechatShareTask(android.content.Context context, String titel,
				String webpageUrl, String description, String img_url) {
			this(titel, webpageUrl, description, img_url);
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		boolean send = false;
		int rt = SHARE_FAIL;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (XiehouApplication.wechatLogin) {//判断 是否从微信登录进来的
				// The cast relies on wechatLogin being set only while an auth request is pending;
				// a share response here would fail the cast.
				String code = ((SendAuth.Resp) resp).code;//微信登录 授权后返回的data数据,code
				String openId = ((SendAuth.Resp) resp).openId;//微信授权返回的openid
				if (XiehouApplication.wechatBind) {//判断 是绑定状态还是登录状态
					Intent it = new Intent("com.lianlian.wechatbindsuccess");
					it.setPackage(getPackageName());
					it.putExtra("code", code);
					it.putExtra("openid", openId);
					sendBroadcast(it);
				} else {
					Intent it = new Intent("com.lianlian.wechatloginsuccess");
					it.setPackage(getPackageName());
					it.putExtra("code", code);
					it.putExtra("openid", openId);
					sendBroadcast(it);
				}
			} else {
				result = "\u5206\u4eab\u6210\u529f";
				rt = -2;
				send = true; 
				// When this activity's own webpageUrl is null, the application's stored URL is
				// logged instead.
				XiehouApplication.getInstance().shareLog(webpageUrl != null ? webpageUrl : XiehouApplication.getInstance().getWebpageUrl(), true);
				
				
				if(XiehouApplication.getInstance().share_award){
					Intent it = new Intent("com.xiehou.update.share_award");
					it.putExtra("from", 1);
					sendBroadcast(it);
				}

			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "\u53d6\u6d88\u5206\u4eab";
			send = false;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "\u5206\u4eab\u88ab\u62d2\u7edd";
			send = false;
			break;
		default:
			result = "\u5206\u4eab\u8fd4\u56de";
			send = false;
			break;
		}

		if(XiehouApplication.getInstance().wechat_type != 5)
			XiehouApplication.getInstance().showToast(result);
		// Both flags are cleared on every response, so the next callback is treated as a share
		// unless a new login or bind sets them again.
		XiehouApplication.wechatLogin = false;
		XiehouApplication.wechatBind = false;
		sendBroad(send, rt);
		this.finish();

	}
}
