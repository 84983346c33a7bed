/*
 * Truth callbacks with string payloads; both methods are abstract and must be implemented.
 */
package com.cn.nortenex.andengine.factory;

/**
 * 真心话请求的回调
 */
public interface HttpMsgTruth {

	public void despatchTruth(String data, String object1, Object extra, int type, int arg1,
			int arg2);

	public void handleTruehErrorInfo(String err, int code, int type);
}
