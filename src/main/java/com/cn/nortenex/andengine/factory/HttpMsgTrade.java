package com.cn.nortenex.andengine.factory;

/**
 * 交易（猜拳等）请求的回调
 */
public interface HttpMsgTrade extends HttpMsg {

	/**
	 * 交易失败（如金币不足），带上花费的钻石和魔豆
	 */
	public default void handlerTradeError(Object obj, int type, int code, int costJewel,
			int costBean) {
	}
}
