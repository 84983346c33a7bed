/*
 * Adds two empty-default gift hooks to HttpMsg; implementers override only the ones they use.
 */
package com.cn.nortenex.andengine.factory;

/**
 * 礼物请求的回调（旧的实现者用despatchGift和handleErrorInfo(String)，新的用despatch(int,int,int,int)）
 */
public interface HttpMsg_Gift extends HttpMsg {

	public default void despatchGift(Object obj) {
	}

	public default void despatch(int arg0, int arg1, int arg2, int arg3) {
	}
}
