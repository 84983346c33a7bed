/*
 * Queries a user's live balance and score and reports them to an HttpMsg_Bean listener.
 * getDynamicNun encrypts {uid}, sets it as post data and starts the connection bound in the
 * constructor. The reply arrives in decode, and unmashal reads the nested result object.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg_Bean;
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
 * @功能 查询用户实时信息（余额和积分）
 */
public class RealInfo implements IHttpUrl, IHttpListener {
	
	
	private HttpMsg_Bean listener;
	private HttpConnect conn;
	private static final String TAG = "RealInfo";
	
	
	public RealInfo(HttpMsg_Bean listener, Context context) {
		this.conn = new HttpConnect("http://www.appserver.example/call.do?cmd=user.realTimeInfo", this, context);
		this.listener = listener;
		
	}
	
	/**
	 * 查询用户实时信息
	 * @param uid
	 */
	public void getDynamicNun(String uid) {
		// A failure while building or encrypting is swallowed, leaving data null for setPostData.
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			String sendData = o.toString();
			data = DESencryption.getEncString(sendData).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	

	@Override
	public void handleError(String err) throws IOException {
		listener.despatchBeanIntegralError(err);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		unmashal(in);
	}
	
	private void unmashal(InputStream in){
		
		try {
			String temp = Tools.seekSep(in);
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				String result = ob.getString("result");
				// result is itself JSON text, so it is parsed a second time to reach balance and
				// score, both read as ints.
				JSONObject jsonObject = new JSONObject(result);
				int beanCount = jsonObject.getInt("balance");
				int integral = jsonObject.getInt("score");
				listener.despatchBeanIntegral(beanCount, integral);
			} else {
				// A false state is reported with a fixed message, and the server's result code is
				// not read here.
				listener.despatchBeanIntegralError("查询出错");
			}
		} catch (Exception e) {
			listener.despatchBeanIntegralError("数据解析出错");
		}
		
		
	}
}
