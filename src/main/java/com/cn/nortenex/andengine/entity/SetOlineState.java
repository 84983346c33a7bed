/*
 * Sends the user's chosen online state to the server and passes the server's success flag to an
 * HttpMsg listener. The connection is created and started in the constructor, and setState then
 * supplies the encrypted {olineState} body through setPostData.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 
 * @功能 设置在线状态
 */
public class SetOlineState implements IHttpUrl, IHttpListener {
	
	private static final String TAG = "OnlineState";
	private HttpMsg listener;
	private HttpConnect conn;

	public SetOlineState(HttpMsg listener, Context context) {
		this.listener = listener;
		if(conn == null){
			conn = new HttpConnect("http://www.appserver.example/call.do?cmd=mobile.userOnlineState", this, context);
			conn.start();
		}
	}
	
	/**
	 * 
	 * @param olineState 自己设置的在线状态
	 */
	public void setState(int olineState){
		// JSON or encryption failures are swallowed and leave data null.
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("olineState", olineState);
			String sendData = o.toString();
			data = DESencryption.getEncString(sendData).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
	}
	

	@Override
	public void handleError(String err) throws IOException {
		listener.handleErrorInfo(err);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		unmashal(in);
	}
	
	private void unmashal(InputStream in){
		try {
			String temp = Tools.seekSep(in);
			temp.equals("");
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			// Both true and false go to despatch. No result code is read, so a refusal reaches the
			// listener only as false.
			listener.despatch(state);
				

		} catch (Exception e) {
			// A missing or non-boolean state, or any other exception here, is reported as a format
			// error.
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();

		}
	}
	
	
}
