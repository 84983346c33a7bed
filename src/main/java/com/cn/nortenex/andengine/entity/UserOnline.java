/*
 * Checks whether a user is online. The constructor creates and starts an HttpConnect for the state
 * command, with this object as its listener. userOnline then hands that connection a DES-encrypted
 * JSON body holding the uid. The decode callback parses the reply and passes this object to the
 * HttpMsg listener.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**用户登录状态查询
 */
public class UserOnline implements IHttpListener,IHttpUrl{
	/**
	 * Holds the reply's "state" flag, which is false until a reply has been parsed.
	 */
	private boolean state;
	private HttpMsg listener;
	private HttpConnect conn;
	
	public UserOnline(HttpMsg h,Context context){
		this.listener = h;
		if(conn==null){
			this.conn = new HttpConnect("http://www.service-host.example/call.do?cmd=mobile.anroidpnState",this,context);
			conn.start();
		}
	}
	
	public void userOnline(String uid){
		byte[] data = null;
		try{
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);
			// If building or encrypting the JSON throws, the exception is swallowed, data stays
			// null and null is passed to setPostData.
			data = DESencryption.getEncString(obj.toString()).getBytes();
		}catch(Exception e){
			
		}
		conn.setPostData(data);
	}
	

	@Override
	public void handleError(String err) throws IOException {
		listener.handleErrorInfo(err);
		Log.v("登陆状态错误===", err);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		unmashal(in);
	}

	/**
	 * A reply without a boolean "state" throws and is reported as a format error; a parsed state
	 * is dispatched whether it is true or false.
	 */
	private void unmashal(InputStream in) {
		try {
			String temp = Tools.seekSep(in);
			JSONObject oo = new JSONObject(temp);
			state = oo.getBoolean("state");
			listener.despatch(this);
		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}
	
	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
	
}
