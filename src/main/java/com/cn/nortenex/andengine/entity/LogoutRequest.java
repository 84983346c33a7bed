/*
 * Sends a logout request carrying the encrypted uid and loginKey to a fixed logout endpoint. The
 * reply text and any error are only written to the log; nothing is passed back to a caller.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class LogoutRequest extends BaseRequstClass implements IHttpListener, IHttpUrl {

	private HttpConnect conn;
	private String TAG = "LogoutRequest";
	public LogoutRequest(Context context){
		String url = "http://server.example/call.do?cmd=mobileUser.loginOut";
		conn = new HttpConnect(url, this,context);
	}
	
	public void requestLoginOut(String uid, String loginKey){
		byte[] o = null;
		try{
			JSONObject object = new JSONObject();
			object.put("uid", uid);
			object.put("loginKey", loginKey);
			// If building or encrypting throws, o stays null and the connection still starts with
			// it.
			o = DESencryption.getEncString(object.toString()).getBytes();
		}catch(Exception e){
			Log.v(TAG, "create coon fail!");
		}
		conn.setPostData(o);
		conn.start();
	}
	
	@Override
	public void handleError(String err) throws IOException {
		Log.v(TAG, err);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		// The reply is read fully and logged; it changes no state.
		String temp = Tools.seekSep(in);
		Log.v(TAG, temp);
	}
	
}
