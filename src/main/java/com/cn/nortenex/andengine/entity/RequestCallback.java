package com.cn.nortenex.andengine.entity;

/**
 * 请求的回调（同 HttpMsg 的 despatch/handleErrorInfo）：成功 (结果, other_msg, other2_msg, 请求码, arg1, arg2)，失败 (错误文字, 错误码, 请求码)。
 */
public interface RequestCallback {

	public default void onSuccess(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
	}

	public default void onDataReceived(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
	}

	public default void onResult(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
	}

	public default void onTaskResult(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
	}

	public default void onTaskMessage(String err, int code, int type) {
	}

	public default void onFailure(String err, int code, int type) {
	}

	public default void onRequestSuccess(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
	}

	public default void onRequestError(String err, int code, int type) {
	}

	public default void onError(String err, int code, int type) {
	}

	/** A task's list result with a cookie and a uid list (the master screens' tasks). */
	public default void onTaskListResult(Object result, Object obj2, Object obj3, String cookie, java.util.List list,
			int fromType, int type, int toType) {
	}
}
