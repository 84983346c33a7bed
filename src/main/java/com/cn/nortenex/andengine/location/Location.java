/*
 * Posts a location message to the push-message command. The constructor creates and starts one
 * HttpConnect with this object as its listener. sendLoc sends a JSON object of five strings
 * without passing it through DESencryption, and the reply comes back through decode or
 * handleError. A true state hands this object to HttpMsg.despatch. A false state reads the int
 * result and lets userErrInfo turn known codes into text, and parse failures report one fixed
 * message.
 */
package com.cn.nortenex.andengine.location;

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
 * 发送位置
 * 
 */
public class Location implements IHttpUrl, IHttpListener {
	private HttpConnect conn;
	private HttpMsg listener;
	private static final String TAG = "Location";

	public Location(HttpMsg listener, Context context) {
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnect("http://www.appserver.example/call.do?cmd=msg.pushMsgExt", this , context);
			conn.start();
		}
	}

	/**
	 * Keys are id, to, from, type and body, each taking the matching argument. A null argument
	 * removes its key, as org.json's put does with null values. getBytes uses the platform default
	 * charset, and if any put throws, null reaches setPostData.
	 */
	public void sendLoc(String id, String to, String from, String type, String body) {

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
	
	/**
	 * Transport failures never reach parsing: err is logged and forwarded unchanged to
	 * handleErrorInfo.
	 */
	@Override
	public void handleError(String err) throws IOException {
		Log.v(TAG, "[请求网络错误, err=]" + err);
		listener.handleErrorInfo(err);
	}

	@Override
	public void decode(InputStream ins) throws IOException {
		unmashal(ins);
	}
	
	private void unmashal(InputStream ins) {
		Log.v(TAG, "[连接网络成功 ]");

		if (ins == null) {
			listener.handleErrorInfo("[发送位置数据流为:null]");
		}
		try {
			String temp = Tools.seekSep(ins);
			Log.v(TAG, "[发送位置返回json数据=]" + temp);
			if (temp.equals("")) {
				listener.handleErrorInfo("[数据为空字符串 ]");
			}
			Log.v(TAG, "[parser data ]");
			JSONObject obj = new JSONObject(temp);
			// A reply without a boolean state key makes getBoolean throw, which sends the fixed
			// protocol-mismatch text from the catch.
			boolean state = obj.getBoolean("state");
			if (state) {
				Log.v(TAG, "发送位置成功");
				listener.despatch(this);
			} else {
				// Example: {"state":false,"result":308} calls userErrInfo(308), which reports the
				// wrong account-and-password text. A missing result key throws instead and gives
				// the catch's fixed text.
				int result = obj.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			listener.handleErrorInfo("[数据中缺少对应关键字的数据或者对协议关键字不一致]");
			e.printStackTrace();
		}
	}

	/**
	 * Eight server codes map to fixed Chinese texts. Any other code, for example 200, falls
	 * through the switch, and the listener gets no callback for that reply.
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
