/*
 * Callback interface in which every method has an empty default. The generic onSuccess and
 * onFailure forward to onDataResult and onNetworkError, so an implementer overrides only that pair
 * and leaves unused hooks alone.
 */
package com.cn.nortenex.andengine.entity;

import com.cn.nortenex.andengine.model.FriendDinamic;

/**
 * 请求的回调（同 HttpMsg 的 despatch/handleErrorInfo）。
 * 广场标签页（SquareFragment）收结果用 onDataResult、onNetworkError，默认的 onSuccess、onFailure 转给它们。
 */
public interface RequestListener {

	public default void onSuccess(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
		// Arguments pass through in the same order, with the request code arriving as method.
		onDataResult(object, object1, extra, type, arg1, arg2);
	}

	public default void onFailure(String err, int code, int type) {
		onNetworkError(err, code, type);
	}

	public default void onDataResult(Object data, Object data2, Object data3, int method, int arg1, int arg2) {
	}

	public default void onNetworkError(String err, int code, int type) {
	}

	/** 服务器的提示（文字、码） */
	public default void onNotice(String msg, int code) {
	}

	public default void saveGreatIcon(int a1, int a2, Object data, Object data2) {
	}

	/** 发送中的广播的上传进度 */
	public default void onUploadProgress(FriendDinamic broadcast, int position, String text, int a1, int a2, int a3) {
	}
}
