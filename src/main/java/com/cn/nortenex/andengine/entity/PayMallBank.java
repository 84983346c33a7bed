/*
 * Creates and starts a connection to one fixed endpoint, and nothing more: the listener argument
 * is not stored, no post data is set, and both reply callbacks are empty, so no result or error
 * reaches the caller.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;

import java.io.IOException;
import java.io.InputStream;

public class PayMallBank implements IHttpUrl, IHttpListener {

	/** 网络请求*/
	private HttpConnect conn = null;
	
	public PayMallBank(HttpMsg listener, Context context) {
		if (conn == null) {
			conn = new HttpConnect("http://www.service.example/call.do?cmd=user.nearUserForAndroid", this, context);
			conn.start();
		}
	}
	
	@Override
	public void handleError(String err) throws IOException {
		
	}

	@Override
	public void decode(InputStream in) throws IOException {
		
	}

}
