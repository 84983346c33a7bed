package com.cn.nortenex.andengine.entity;

import android.content.Context;
import java.util.Map;

/**
 * 恋恋（猜猜）一类的请求：地址由调用方给出，参数作 JSON 发出。
 */
public class ApiRequestTask extends HttpRequest {

	public ApiRequestTask(Context context, Object callback, String url) {
		super(context, callback, url);
	}

	public void get(Map params) {
		start(url, toJson(params));
	}

	public void postWithLogin(long uid, String key) {
		start(url, body("uid", uid, "loginKey", key));
	}
}
