package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the WeChat SDK's IWXAPI (see WXAPIFactory): WeChat is not installed.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean sendReq(com.tencent.mm.sdk.modelbase.BaseReq req);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
