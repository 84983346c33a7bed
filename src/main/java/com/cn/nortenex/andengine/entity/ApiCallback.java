/*
 * Callback with empty defaults, so implementers override only the onSuccess or onFailure they
 * need.
 */
package com.cn.nortenex.andengine.entity;

/**
 * 请求的回调（同 HttpMsg 的 despatch/handleErrorInfo）。
 */
public interface ApiCallback {

	public default void onSuccess(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
	}

	public default void onFailure(String err, int code, int type) {
	}
}
