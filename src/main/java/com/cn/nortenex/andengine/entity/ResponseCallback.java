/*
 * Four no-op callbacks: plain success and failure, plus an error report with ResponseEntity and
 * body, and a progress report. Implementers override only what they need.
 */
package com.cn.nortenex.andengine.entity;

/**
 * 请求的回调（同 HttpMsg 的 despatch/handleErrorInfo）。
 */
public interface ResponseCallback {

	public default void onResponseSuccess(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
	}

	public default void onRequestFailed(String err, int code, int type) {
	}

	/** 回答有错（附近广播页） */
	public default void onResponseError(com.cn.nortenex.andengine.model.ResponseEntity responseEntity, int requestParams,
			String body, int type) {
	}

	/** 请求进行中（附近广播页） */
	public default void onRequestProgress(int what, int arg1, Object data, Object extra) {
	}
}
