/*
 * PK requests sent as facescore commands: send posts params to getToastInfo, and sendWithId posts
 * them with an added id to deletePKPic.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import java.util.Map;

/**
 * PK 的请求：facescore.getToastInfo / 删除自己的一张 PK 照片 facescore.deletePKPic（IHttpUrl.PK_MINE_DELETE）。
 */
public class PkRequest extends HttpRequest {

	public PkRequest(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	public void send(Map params) {
		start(CALL_URL + "facescore.getToastInfo", toJson(params));
	}

	public void sendWithId(Map params, Object id) {
		// The map is copied, so adding id leaves the caller's map unchanged; an existing id key is
		// replaced.
		java.util.HashMap p = new java.util.HashMap(params);
		p.put("id", id);
		start(CALL_URL + "facescore.deletePKPic", toJson(p));
	}
}
