/*
 * Callbacks that pass raw JSON text for dynamic data, or error text.
 */
package com.cn.nortenex.andengine.factory;

public interface HttpMsg_Dynamic_data {

	/**
	 * 获取动态数据
	 */
	public void getDynamicData(String json);
	
	/**
	 * 出现错误
	 */
	public void handleErrorInfo(String str);
}
