/*
 * Photo comment callbacks: queried data with a returned message, int results for adding and
 * deleting, or error text.
 */
package com.cn.nortenex.andengine.factory;

public interface PhotoReplyListener {
	/**
	 * 返回留言
	 * @param obj
	 * @param reurnMsg
	 */
	public void onQuery(Object obj , String reurnMsg);
	
	public void onError(String msg);
	
	public void onAdd(int result);
	
	public void onDelete(int result);
}
