package com.cn.nortenex.andengine.entity;

import android.content.Context;
import java.util.Map;

/**
 * PK 的请求：facescore.getToastInfo / facescore.vote4LikeFacescore。
 */
public class PkRequest extends HttpRequest {

	public PkRequest(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	public void send(Map params) {
		start(CALL_URL + "facescore.getToastInfo", toJson(params));
	}

	public void sendWithId(Map params, Object id) {
		java.util.HashMap p = new java.util.HashMap(params);
		p.put("id", id);
		start(CALL_URL + "facescore.vote4LikeFacescore", toJson(p));
	}
}
