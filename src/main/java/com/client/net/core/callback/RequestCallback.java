package com.client.net.core.callback;

import com.cn.nortenex.andengine.factory.HttpMsg;

/**
 * The answer of a request, under the names the newer screens use: onSuccess for HttpMsg.despatch and
 * onFailure (or onError) for HttpMsg.handleErrorInfo, so a screen implementing it can be handed to any
 * request class that answers through HttpMsg. Implementers override the ones they use.
 */
public interface RequestCallback extends HttpMsg {

	/** data, two extra objects, the request type and two numbers (e.g. total and page), as despatched. */
	public default void onSuccess(Object data, Object newOption, Object oldOption, int type, int arg1, int arg2) {
	}

	public default void onFailure(String msg, int type, int code) {
	}

	public default void onError(String msg, int type, int code) {
	}

	@Override
	public default void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
		onSuccess(object, object1, extra, type, arg1, arg2);
	}

	@Override
	public default void handleErrorInfo(String err, int code, int type) {
		onFailure(err, type, code);
		onError(err, type, code);
	}
}
