/*
 * Wallpaper callbacks: an untyped list object, a success message string, or error text.
 */
package com.cn.nortenex.andengine.factory;

/**
 * 请求壁纸模型 传递壁纸
 * 
 */

public interface HttpMsg_Wallpaper {

	public void despatchWallpaperList(Object obj);
	
	public void setWallpaperSuccess(String message);


	public void handleErrorInfo(String str);

}
