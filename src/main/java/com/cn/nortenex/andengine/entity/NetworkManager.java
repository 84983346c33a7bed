/*
 * Sends params to the caller's URL under a per-call request code and arg1, leaving parsing to
 * HttpRequest.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import java.util.Map;

/**
 * 给定地址的请求（推荐应用激活上报等）：参数作 JSON，DES 加密后 POST 到调用方给的地址，经 NetworkCallback 一类回调送回。
 */
public class NetworkManager extends HttpRequest {

	public NetworkManager(Context context, Object callback, String url) {
		super(context, callback, url);
	}

	public void request(int type, Map params, int arg1) {
		this.type = type;
		this.arg1 = arg1;
		start(url, toJson(params));
	}
}
