/*
 * Sends a location message to the server and reports the outcome to an HttpMsg listener. The
 * constructor creates and starts one HttpConnect and passes this object to it as its listener.
 * sendLoc packs the five fields into a JSON object and hands the bytes to that connection. The
 * reply comes back through decode, which calls either despatch on success or handleErrorInfo with
 * a message.
 */
package com.cn.nortenex.andengine.locationInfo;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 发送经纬度
 */
public class LocationInfo implements IHttpUrl, IHttpListener {

	private HttpConnect conn;
	private HttpMsg listener;
	private static final String TAG = "Location";

	public LocationInfo(HttpMsg listener, Context context) {
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnect("http://www.service.example/call.do?cmd=msg.pushMsgExt", this, context);
			conn.start();
		}
	}

	/**
	 * 发送经纬度
	 * 
	 * id 消息id to 经纬度接收方 from 经纬度发送方 type 内容类型 body 经纬度数组
	 */
	public void sendLoc(String id, String to, String from, String type,
			String body) {
		// If building the JSON throws, data stays null and null is still passed to setPostData.
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("id", id);
			o.put("to", to);
			o.put("from", from);
			o.put("type", type);
			o.put("body", body);
			data = o.toString().getBytes();
		} catch (Exception e) {
			e.printStackTrace();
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

	/**
	 * The reply must be a JSON object with a boolean state. True calls despatch with this object,
	 * and false reads the int result code. Any exception, such as unparsable text or a missing
	 * key, becomes the generic format-error message.
	 */
	private void unmashal(InputStream in) {
		try {
			String temp = Tools.seekSep(in);
			Log.v("Location", "[发送位置返回json数据=]" + temp);
			if (temp.equals("")) {
			}
			JSONObject obj = new JSONObject(temp);
			boolean state = obj.getBoolean("state");
			if (state) {
				listener.despatch(this);
			} else {
				int result = obj.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}

	/**
	 * Maps server result codes to user messages. A code not listed here, for example 200, produces
	 * no callback at all.
	 */
	private void userErrInfo(int result) {
		switch (result) {
		case 150:
			listener.handleErrorInfo("账号已被禁止");
			break;
		case 250:
			listener.handleErrorInfo("请求头为空");
			break;
		case 300:
			listener.handleErrorInfo("邮箱已被注册");
			break;
		case 308:
			listener.handleErrorInfo("账号和密码错误");
			break;
		case 309:
			listener.handleErrorInfo("账号错误");
			break;
		case 400:
			listener.handleErrorInfo("旧密码错误");
			break;
		case 401:
			listener.handleErrorInfo("非法用户请求");
			break;
		case 500:
			listener.handleErrorInfo("连接服务器超时");
			break;
		}
	}
}
