/*
 * Two abstract callbacks: one result object on success, one message on error.
 */
package com.cn.nortenex.andengine.factory;

/**
 * 排行（每日一图）请求的回调
 */
public interface HttpMsgForRank {

	public void despatch(Object obj);

	public void handleErrorInfo(String err);
}
