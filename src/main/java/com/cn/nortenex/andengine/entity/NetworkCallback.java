package com.cn.nortenex.andengine.entity;

/**
 * 请求的回调（同 HttpMsg 的 despatch/handleErrorInfo）：成功 (结果, other_msg, other2_msg, 请求码, arg1, arg2)，失败 (错误文字, 错误码, 请求码)。
 */
public interface NetworkCallback {

	public default void onSuccess(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
	}

	/** 失败也经 onResult 送回：(错误文字, null, null, 请求码, 错误码, -1) */
	public default void onFailure(String err, int code, int type) {
		onResult(err, null, null, type, code, -1);
	}

	/** 成功的另一名字（聊吧页用）：(结果, other_msg, other2_msg, 请求码, arg1, arg2) */
	public default void onResult(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
	}

	public default void onError(String err, int code, int type) {
	}

	/** 成功的又一名字（旧版游戏详情页用）：(结果, other_msg, other2_msg, 请求码, arg1, arg2) */
	public default void onDataLoaded(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
	}

	/** 失败的又一名字：(错误文字, 错误码, 请求码) */
	public default void onLoadError(String err, int code, int type) {
	}
}
