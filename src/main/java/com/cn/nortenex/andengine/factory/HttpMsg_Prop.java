/*
 * Prop callbacks: query and purchase results as untyped objects, or error text.
 */
package com.cn.nortenex.andengine.factory;

/**
 * 查询道具接口
 * 
 */
public interface HttpMsg_Prop {

	/**
	 * 道具返回数据
	 */
	public void despatchProp(Object obj);

	public void buyProp(Object obj);

	public void handleErrorInfo(String str);
	
}
