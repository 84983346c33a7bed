/*
 * A thin front on HttpRequest: each method sets the fields it needs and calls start with an
 * address and a JSON body.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import java.util.Map;

/**
 * 家族、PK、游戏一类的请求：地址由调用方给出（或按请求码取 IHttpUrl 的 facescore.* 命令）。
 */
public class ApiRequest extends HttpRequest {

	public ApiRequest(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	public ApiRequest(Context context, Object callback, int type, String url) {
		super(context, callback, type, url);
	}

	public ApiRequest(Context context, Object callback, String url, int type) {
		super(context, callback, url, type);
	}

	public ApiRequest(Context context, Object callback, String url) {
		super(context, callback, url);
	}

	public void send(Map params, int arg1) {
		this.arg1 = arg1;
		// When no address was given, pkCommand chooses the command from the request code.
		start(url != null ? url : CALL_URL + pkCommand(type), toJson(params));
	}

	public void send(int type, Map params, int arg1) {
		this.type = type;
		this.arg1 = arg1;
		// There is no fallback address here, and the type passed in replaces the one from the
		// constructor, so the callback sees this code.
		start(url, toJson(params));
	}

	public void download(String url) {
		start(CALL_URL + "dongtai46.getLabelImage", body("url", url));
	}

	public void request(Map params) {
		start(url != null ? url : CALL_URL + "dongtai46.add", toJson(params));
	}
}
