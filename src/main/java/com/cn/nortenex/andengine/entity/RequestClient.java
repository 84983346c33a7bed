package com.cn.nortenex.andengine.entity;

import android.content.Context;

/**
 * 广场的请求：broadcast.* 命令。
 */
public class RequestClient extends HttpRequest {

	public RequestClient(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	public void reportBroadcast(int id, String text, int reason, Object key) {
		call("broadcast.report", "id", id, "text", text, "reason", reason, "loginCode", key);
	}

	public void loadBroadcastList(int mode, Object uid, Object key) {
		call("broadcast.list", "mode", mode, "uid", uid, "loginCode", key);
	}

	public void updateSquareStatus(Object uid, int mode) {
		call("broadcast.status", "uid", uid, "mode", mode);
	}
}
