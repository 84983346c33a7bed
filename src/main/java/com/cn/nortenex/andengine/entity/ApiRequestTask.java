/*
 * Every method overwrites type before sending, so the callback sees the code of the latest call,
 * whatever the constructor set.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import java.util.Map;

/**
 * 恋恋（猜猜）一类的请求：地址由调用方给出，参数作 JSON 发出。请求码：get 5007（回答整段送回），post 5008，
 * postWithLogin 5012。
 */
public class ApiRequestTask extends HttpRequest {

	public ApiRequestTask(Context context, Object callback, String url) {
		super(context, callback, url);
	}

	public void get(Map params) {
		type = 5007;
		start(url, toJson(params));
	}

	public void postWithLogin(long uid, String key) {
		type = 5012;
		start(url, body("uid", uid, "loginKey", key));
	}

	@Override
	public void post(Map params) {
		// Set before super.post so the inherited request carries 5008.
		type = 5008;
		super.post(params);
	}
}
