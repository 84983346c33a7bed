/*
 * HttpRequest bound to a caller's URL with request code 0, using the inherited senders.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

/**
 * 地址由调用方给出的请求，参数作 JSON 发出。
 */
public class PostRequest extends HttpRequest {

	public PostRequest(Context context, Object callback, String url) {
		super(context, callback, url);
	}
}
