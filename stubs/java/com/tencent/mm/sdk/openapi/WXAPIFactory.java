package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (WeChat sign-in, share and WeChat Pay). WeChat is not
 * installed: isWXAppInstalled() is false, getWXAppSupportAPI() 0, sendReq and handleIntent return
 * false, so nothing is shared, signed in or paid. Only a test may call setPaidForTest(true): then
 * WeChat counts as installed with Pay supported, and sendReq of a PayReq is accepted and answered as
 * WeChat answers a paid order: WeChat Pay tells the seller's server (the notify_url its package
 * names, with out_trade_no and trade_state=0), and the app's <package>.wxapi.WXPayEntryActivity is
 * started with the answer (errCode 0), which handleIntent hands to the handler's onResp. Likewise only a test may call setSharedForTest(true): then WeChat counts as
 * installed and a SendMessageToWX.Req (a share) is answered as WeChat answers a sent share, by starting
 * the app's <package>.wxapi.WXEntryActivity with errCode 0.
 */
public final class WXAPIFactory {

	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

	private static volatile boolean paidForTest;
	private static volatile boolean sharedForTest;

	private WXAPIFactory() {
	}

	/** For tests only: makes WeChat Pay orders come back paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** For tests only: makes WeChat installed and shares come back sent. */
	public static void setSharedForTest(boolean shared) {
		sharedForTest = shared;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return sharedForTest || paidForTest;
			}

			@Override
			public int getWXAppSupportAPI() {
				return paidForTest ? 0x22000001 : sharedForTest ? 0x21020001 : 0;
			}

			@Override
			public boolean sendReq(com.tencent.mm.sdk.modelbase.BaseReq req) {
				boolean share = req instanceof com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req && sharedForTest;
				if (!share && (!(req instanceof PayReq) || !paidForTest)) {
					return false;
				}
				if (!share) {
					notifySeller(((PayReq) req).packageValue);
				}
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(),
						context.getPackageName() + (share ? ".wxapi.WXEntryActivity" : ".wxapi.WXPayEntryActivity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_ERRCODE, com.tencent.mm.sdk.modelbase.BaseResp.ErrCode.ERR_OK);
				intent.putExtra(EXTRA_TRANSACTION, req.transaction);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERRCODE)) {
					return false;
				}
				com.tencent.mm.sdk.modelbase.BaseResp resp = new com.tencent.mm.sdk.modelbase.BaseResp() {
				};
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, com.tencent.mm.sdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** WeChat Pay's notice to the notify_url of a paid order's package (name=value pairs, values URL-encoded). */
	private static void notifySeller(String pack) {
		final String url = field(pack, "notify_url");
		final String order = field(pack, "out_trade_no");
		if (url == null || order == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url + (url.contains("?") ? "&" : "?")
							+ "out_trade_no=" + java.net.URLEncoder.encode(order, "UTF-8") + "&trade_state=0").openConnection();
					c.setRequestMethod("POST");
					c.getResponseCode();
					c.disconnect();
				} catch (java.io.IOException e) {
					System.err.println("WXAPIFactory stand-in: no notice to " + url + ": " + e);
				}
			}
		}).start();
	}

	private static String field(String pack, String name) {
		for (String pair : String.valueOf(pack).split("&")) {
			if (pair.startsWith(name + "=")) {
				try {
					return java.net.URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
				} catch (java.io.UnsupportedEncodingException e) {
					return null;
				}
			}
		}
		return null;
	}
}
