package com.lib.net.core.request;

import android.content.Context;

import com.cn.nortenex.andengine.entity.InviteTopRequest;
import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.factory.HttpMsg;

/**
 * 邀请榜单的一页（InviteTopRequest 的请求），结果经 RequestCallback 的 onResult/onError 回给页面。
 */
public class RankRequest implements HttpMsg {
	private InviteTopRequest request;
	private RequestCallback callback;

	public RankRequest(Context context, RequestCallback callback, int type) {
		this.callback = callback;
		request = new InviteTopRequest(context, this, type);
	}

	public void request(String uid, int pageIndex) {
		request.requestForTopInviteList(uid, pageIndex);
	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int type,
			int arg1, int arg2) {
		callback.onResult(object, object1, extra, type, arg1, arg2);
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		callback.onError(err, code, type);
	}
}
