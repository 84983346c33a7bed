/*
 * PK and master-ranking requests on HttpRequest. The PK command name comes from pkCommand applied
 * to the request code given at construction, and paged calls record their page.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import java.util.Map;

/**
 * PK 与师徒榜的请求：PK 按请求码取 IHttpUrl 的 facescore.* 命令。
 */
public class RequestTask extends HttpRequest {

	public RequestTask(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	public void sendPkRequest(Map params) {
		start(CALL_URL + pkCommand(type), toJson(params));
	}

	public void sendPkRequest(Map params, int page) {
		this.arg1 = page;
		start(CALL_URL + pkCommand(type), toJson(params));
	}

	public void getMasterRankList(int page, long uid, Object key) {
		// The page goes into arg1 so the callback knows which page came back.
		arg1 = page;
		call("mobileTeacher.list", "pageIndex", page, "uid", uid, "loginCode", key);
	}
}
