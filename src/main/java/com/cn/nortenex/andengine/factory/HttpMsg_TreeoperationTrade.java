/*
 * Adds an abstract trade-failure report, carrying the raw JSON and costs, to the tree-operation
 * callbacks.
 */
package com.cn.nortenex.andengine.factory;

import org.json.JSONObject;

/**
 * 爱情树交易请求的回调
 */
public interface HttpMsg_TreeoperationTrade extends HttpMsg_Treeoperation {

	public void handlerTradeError(JSONObject jsonObject, int code, int type, int costJewel,
			int costBean);
}
