/*
 * Sends a user's longitude and latitude to the server as a one-way update: both the reply and any
 * error are only logged, and nothing reaches the caller.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * @category 地理位置
 */
public class UpdateLocation implements IHttpListener, IHttpUrl {
	private static final String TAG = "UpdateLocation";
	private HttpConnect conn;
	public UpdateLocation(Context context){
		// conn is null in every newly built object, so this guard never skips creation.
		if (conn == null) {
			conn = new HttpConnect("http://www.app.example/call.do?cmd=mobile.updateLocation",this,context);
		}
	}
	
	public void updateLocation(String uid, double longitude,double latitude) {
		byte[] data=null;
		try {
			JSONObject o = new JSONObject();
			o.put("longitude", longitude);
			o.put("uid", uid);
			o.put("latitude", latitude);

			String body = DESencryption.getEncString(o.toString());
			data =body.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	@Override
	public void handleError(String err) throws IOException {
		Log.v(TAG,"[err=]"+err);
	}

	/**
	 * The reply stream is not read; its arrival alone is logged as success.
	 */
	@Override
	public void decode(InputStream in) throws IOException {
		Log.v(TAG, "success");
	}

}
