/*
 * Sends a user id and a tag to the server and reports the boolean state of the reply to an
 * HttpMsg_BroadcastList listener. CheckBroadcast stores the tag in type, builds and encodes the
 * body, and starts the connection; the connection, which is handed this object as listener, later
 * calls decode, and the parser reads the stored tag to decide whether to notify.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg_BroadcastList;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * @category 开始广播
 */
public class StartStopBroadcast implements IHttpListener, IHttpUrl {
	private static final String TAG = "StartStopBroadcast";
	private HttpConnect conn = null;
	HttpMsg_BroadcastList listener;
	public StartStopBroadcast(Context context,HttpMsg_BroadcastList lis){
		listener = lis;
		conn = new HttpConnect("http://www.app.example/call.do?cmd=mobile.broadcastCheck",this,context);
	}
	private int type;
	/**
	 * If building the JSON throws, the exception is swallowed and data stays null, which is still
	 * handed to setPostData before start.
	 */
	public void CheckBroadcast(String uid,int tag) {
		byte[] data=null;
		type = tag;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("type",tag);

			String body = DESencryption.getEncString(o.toString());
			data =body.getBytes();
		} catch (Exception e) {
		}

		conn.setPostData(data);
		conn.start();
	}

	@Override
	public void handleError(String err) throws IOException {
		System.out.println(err==null?"":err);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		unmashal(in);
	}
	
	private void unmashal(InputStream in) {
		try {
			String temp = Tools.seekSep(in);
			JSONObject json = new JSONObject(temp);
			boolean success = json.getBoolean("state");
			// Only a tag of 1 reaches enterShow; for any other tag the reply is parsed and
			// dropped.
			if(type == 1){
				listener.enterShow(type, success);
			}
			
		} catch (Exception e) {
			System.out.println(e.getMessage()==null?"":e.getMessage());
		}
	}
}
