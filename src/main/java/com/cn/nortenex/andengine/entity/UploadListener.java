/*
 * Success and error hooks for uploads, both empty by default, so implementers override only what
 * they use.
 */
package com.cn.nortenex.andengine.entity;

/**
 * 上传请求的回调（同 HttpMsg 的 despatch/handleErrorInfo）。
 */
public interface UploadListener {

	public default void onUploadSuccess(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
	}

	public default void onUploadError(String err, int code, int type) {
	}
}
