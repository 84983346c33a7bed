/*
 * Follow-request callbacks: plain error text, an int result with a boolean follow flag, or error
 * text plus an int code.
 */
package com.cn.nortenex.andengine.factory;

/**
 * 微博关注接口
 */

public interface HttpMsg_AttentionWeibo {

	/**
	 * 微博数据出现错误，没有解析到正确得数据或者网络错 返回信息
	 */
	public void handleErrorInfo(String errinfo);
	
	
	public void despatchWeibo(int result,boolean attention);
	

	public void handleWeiboErrorInfo(String str,int result);
	
}
