/*
 * Success and error callbacks, both empty by default, so implementers override only what they use.
 */
package com.cn.nortenex.andengine.entity;

/**
 * 请求的回调（同 HttpMsg 的 despatch/handleErrorInfo）。
 */
public interface ResponseListener {

	public default void onResponse(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
	}

	public default void onError(String err, int code, int type) {
	}
}
