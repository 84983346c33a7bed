/*
 * Posts crash text to the crash-info command. requestSendCrash puts the text under the key info,
 * passes the JSON through DESencryption.getEncString and starts the HttpConnect built in the
 * constructor. Replies and errors come back through decode and handleError, which only log them,
 * so callers get no result.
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

/**
 * 上报崩溃信息
 * 
 */
public class CrashRequest extends BaseRequstClass implements IHttpListener,
		IHttpUrl {

	private HttpConnect conn;
	private String TAG = "ContactsRequest";

	public CrashRequest(Context context) {

		String requestUrl = "http://api.chatapp.example/call.do?cmd=mobile.CrashInfo";
		conn = new HttpConnect(requestUrl, this, context);
	}

	public void requestSendCrash(String info) {

		JSONObject obj;
		byte[] postdata = null;
		try {
			obj = new JSONObject();
			// If info is null, JSONObject.put removes the key, so an empty object is sent.
			obj.put("info", info);

			String s = obj.toString();
			s = DESencryption.getEncString(s);
			postdata = s.getBytes();

		} catch (Exception e) {

			Log.v(TAG, "create coon fail!");
		}
		conn.setPostData(postdata);
		conn.start();
	}

	@Override
	public void handleError(String err) throws IOException {
		Log.v(TAG, err);
	}

	@Override
	public void decode(InputStream in) throws IOException {

		String temp = Tools.seekSep(in);
		Log.v(TAG, temp);

	}

}
