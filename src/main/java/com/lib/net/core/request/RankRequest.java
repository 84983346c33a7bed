/*
 * Holds one InviteTopRequest built with the RequestCallback wrapped in a CallbackMsg; each request
 * call forwards the user id and page index to requestForTopInviteList on that same object.
 */
package com.lib.net.core.request;

import android.content.Context;

import com.base.net.api.request.CallbackMsg;
import com.cn.nortenex.andengine.entity.InviteTopRequest;
import com.cn.nortenex.andengine.entity.RequestCallback;

/**
 * 邀请榜单的一页（InviteTopRequest 的请求），结果经 RequestCallback 的 onResult/onError 回给页面。
 */
public class RankRequest {
	private InviteTopRequest request;

	public RankRequest(Context context, RequestCallback callback, int type) {
		request = new InviteTopRequest(context, new CallbackMsg(callback), type);
	}

	public void request(String uid, int pageIndex) {
		request.requestForTopInviteList(uid, pageIndex);
	}
}
