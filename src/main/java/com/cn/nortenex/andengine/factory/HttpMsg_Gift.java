package com.cn.nortenex.andengine.factory;

/**
 * 礼物请求的回调
 */
public interface HttpMsg_Gift {

	public void despatchGift(Object obj);

	public void handleErrorInfo(String err);
}
