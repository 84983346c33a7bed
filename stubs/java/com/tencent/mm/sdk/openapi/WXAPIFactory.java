package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (WeChat sign-in, share and WeChat Pay). WeChat is not
 * installed: isWXAppInstalled() is false, getWXAppSupportAPI() 0, sendReq and handleIntent return
 * false, so nothing is shared, signed in or paid. Only a test may call setPaidForTest(true): then
 * sendReq of a PayReq is accepted and answered as WeChat answers a paid order, by starting the
 * app's <package>.wxapi.WXPayEntryActivity with the answer (errCode 0), which handleIntent hands
 * to the handler's onResp. Likewise only a test may call setSharedForTest(true): then WeChat counts as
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
				return sharedForTest;
			}

			@Override
			public int getWXAppSupportAPI() {
				return sharedForTest ? 0x21020001 : 0;
			}

			@Override
			public boolean sendReq(com.tencent.mm.sdk.modelbase.BaseReq req) {
				boolean share = req instanceof com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req && sharedForTest;
				if (!share && (!(req instanceof PayReq) || !paidForTest)) {
					return false;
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
}
