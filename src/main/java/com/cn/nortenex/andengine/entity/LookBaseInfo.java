/*
 * Records one visit as soon as it is constructed: the constructor builds an HttpConnect without
 * post data and starts it at once. Both listener callbacks ignore the reply and any error.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * 上报一次访问记录，不处理返回结果
 *
 */
public class LookBaseInfo implements IHttpListener,IHttpUrl{
	private HttpConnect conn;
	/**
	 * 构造方法
	 */
	public LookBaseInfo(Context context){
		if(conn==null){
			conn=new HttpConnect("http://www.service-host.example/call.do?cmd=mobileVisit.add", this, context);
			conn.start();
		}
	}
	public void handleError(String err) throws IOException {
		
	}
	/**
	 * The reply stream is not read, so nothing reaches the caller.
	 */
	public void decode(InputStream in) throws IOException {
	    
		
	}

}
