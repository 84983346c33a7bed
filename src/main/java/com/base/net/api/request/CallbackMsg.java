package com.base.net.api.request;

import com.cn.nortenex.andengine.entity.HttpRequest;
import com.cn.nortenex.andengine.factory.HttpMsg;

/**
 * Hands the answers of an operation class (HttpMsg) to a callback of any of the request layer's callback
 * interfaces (RequestCallback, NetworkCallback, ...), as HttpRequest hands its own: despatch to the callback's
 * success methods, handleErrorInfo to its failure methods (text, code, request code).
 */
public class CallbackMsg implements HttpMsg {

	private Object callback;

	public CallbackMsg(Object callback) {
		this.callback = callback;
	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
		HttpRequest.succeed(callback, object, object1, extra, type, arg1, arg2);
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		HttpRequest.fail(callback, err, code, type);
	}
}
