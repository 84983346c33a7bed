/*
 * Adds two empty-default hooks to HttpMsg, so implementers override only the balance or
 * trade-error report they need.
 */
package com.cn.nortenex.andengine.factory;

/**
 * 礼物交易请求的回调
 */
public interface HttpMsg_Gift_Trade extends HttpMsg {

	/**
	 * 交易后的钻石、魔豆等数目
	 */
	public default void despatch(int diamond, int bean, int arg1, int arg2) {
	}

	public default void handlerTradeError(Object obj, int type, int code, int costJewel,
			int costBean) {
	}
}
