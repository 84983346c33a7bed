/*
 * Posts an upload log record to one fixed server command. sendData turns a map into JSON,
 * DES-encrypts it and sends it as POST data over the connection built in the constructor. Both
 * callbacks are empty, so the server reply and transport errors are ignored.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class QiniuUploadLog extends BaseRequstClass implements IHttpListener,IHttpUrl {
	
	public static final String TAG="QiniuUploadLog";
	public HttpConnect conn=null;
	Context context;
	
	public QiniuUploadLog(Context context ){
		this.context=context;
		String url="http://api.app.example/call.do?cmd=qiniu.uplog";
		conn = new HttpConnect(url, this, context);
	}

	/**
	 * Null values are left out of the JSON. Every call reuses the single connection made in the
	 * constructor.
	 */
	public void sendData(HashMap<String, Object> map) {
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			Iterator<String> iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Object val = map.get(key);
				if (val != null) {
					obj.put(key, val);
				}
			}
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		conn.setPostData(data);
		conn.start();
		
	}

	/**
	 * Left empty: a failed upload is dropped without any report.
	 */
	@Override
	public void handleError(String err) throws IOException {
	}

	/**
	 * The reply body is never read.
	 */
	@Override
	public void decode(InputStream in) throws IOException {
	}

}
