package com.base.net.api.request;

import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.factory.HttpMsg;

/**
 * Hands the answers of an operation class (HttpMsg) to a RequestCallback, as HttpRequest does:
 * despatch to onSuccess, handleErrorInfo to onFailure and onError (text, code, request code).
 */
public class CallbackMsg implements HttpMsg {

	private RequestCallback callback;

	public CallbackMsg(RequestCallback callback) {
		this.callback = callback;
	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
		callback.onSuccess(object, object1, extra, type, arg1, arg2);
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		callback.onFailure(err, code, type);
		callback.onError(err, code, type);
	}
}
