/*
 * Album callbacks: an untyped photo list object, a photo count, or error text.
 */
package com.cn.nortenex.andengine.factory;

/**
 * 请求相册模型 传递相册
 * 
 */

public interface HttpMsg_Photo {

	public void despatchPhotolist(Object obj);
	

	public void handleErrorInfo(String str);
	
	public void despatchcount(int photocount);

}
