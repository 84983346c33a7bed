/*
 * Callbacks reporting a request's error by id, or success with an id and image URL.
 */
package com.cn.nortenex.andengine.factory;

/**
 * 
 * 请求礼物模型 传递礼物json数据 回调函数
 * 
 */

public interface HttpMsg_Askgift {

	public void despatchError(Object id);
	
	public void despatchSuccess(Object id,String MidImgUrl);

}
