package com.app.net.core.callback;

import com.cn.nortenex.andengine.factory.HttpMsg;

/**
 * The answer of a request, under the names some screens use: onResult for HttpMsg.despatch and onFailure
 * for HttpMsg.handleErrorInfo, so such a screen can be handed to any request class that answers through HttpMsg.
 */
public interface ResultCallback extends HttpMsg {

	public void onResult(Object data, Object option, Object extra, int type, int arg1, int arg2);

	public void onFailure(String msg, int type, int code);

	@Override
	public default void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
		onResult(object, object1, extra, type, arg1, arg2);
	}

	@Override
	public default void handleErrorInfo(String err, int code, int type) {
		onFailure(err, type, code);
	}
}
