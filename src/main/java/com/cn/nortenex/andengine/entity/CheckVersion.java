/*
 * Sends the app's version code and trench to the server's version check and passes the answer to
 * an HttpMsg listener. The constructor creates and starts the HttpConnect, and checkVersion
 * supplies the DES-encrypted JSON body. decode reads an integer state. A state of 0 dispatches
 * null and 1 dispatches a VersionInfo filled from the whole reply object. Any other value calls
 * neither despatch nor handleErrorInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.VersionInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class CheckVersion implements IHttpUrl, IHttpListener {
	private static final String TAG = "CheckVersion";
	
	private HttpMsg listener = null;
	private HttpConnect conn = null;
	
	public CheckVersion(HttpMsg listener, Context context) {
		this.listener = listener;
		if(conn == null){
			conn = new HttpConnect("http://www.meetapp.example/call.do?cmd=system.versionCheck",  
					CheckVersion.this, context);
			conn.start();
		}
	}

	
	public void checkVersion(String versionCode, String trench) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("versionCode", versionCode);
			o.put("trench", trench);
			// If encryption throws, the exception is dropped and null is passed to setPostData.
			data = DESencryption.getEncString(o.toString()).getBytes();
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

	private void unmashal(InputStream in) {
		if(in == null){
			// A null stream dispatches null, and the parsing below still runs afterwards.
			listener.despatch(null);
		}
		try {
			String temp = Tools.seekSep(in);
			if(temp.equals("")){
				
			}
			JSONObject obj = new JSONObject(temp);
			// Unlike the other requests, state here is read as an integer, so a boolean value
			// makes getInt throw into the format-error path.
			int state = obj.getInt("state");
			if(state == 0) {
				listener.despatch(null);
			} else if(state == 1) {
				VersionInfo versionInfo = new VersionInfo();
				// VersionInfo reads from the top-level reply object, not from a nested result
				// field.
				versionInfo.unmashalVersionInfo(obj);
				listener.despatch(versionInfo);
			}
		} catch (Exception e) {
			// Any read or parse failure is reported as this fixed format message.
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}
}
