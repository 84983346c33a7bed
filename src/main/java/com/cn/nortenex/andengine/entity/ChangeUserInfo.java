/*
 * Sends profile updates to the server and reports the outcome to an HttpMsg listener. The
 * constructor creates and starts the HttpConnect at once. Each of the four update methods builds a
 * JSON object holding only its own fields, DES-encrypts it and hands it to setPostData, so every
 * call replaces the previous body. When the reply arrives, decode calls unmashal. On success it
 * passes this object to despatch; otherwise it turns the numeric error code into a message for
 * handleErrorInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class ChangeUserInfo implements IHttpUrl, IHttpListener {
	private static final String TAG = "ChangeUserInfo";
	
	/**
	 * Receives despatch with this object on success, or handleErrorInfo with a message on any
	 * failure.
	 */
	private HttpMsg listener;
	
	private HttpConnect conn;
	
	public ChangeUserInfo(HttpMsg listener, Context context){
		this.listener = listener;
		if(conn == null){
			conn = new HttpConnect("http://www.meetapp.example/call.do?cmd=user.updateUserForAndroid", 
					ChangeUserInfo.this, context);
			conn.start();
		}
	}
	
	/**
	 * Sends only the declaration field; no other profile field is included in this body.
	 */
	public void declaration(String declaration){
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("declaration", declaration);
			// A failure while building or encrypting is printed and leaves data null for
			// setPostData.
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);
	}
	
	public void interest(String interest){
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("interest", interest);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);
	}
	
	/**
	 * username and birthday are sent as given; no format is checked here.
	 */
	public void userBaseInfo(String username, String birthday){
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("username", username);
			o.put("birthday", birthday);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);
	}
		
	/**
	 * All twelve fields are put in one body. JSONObject.put with a null value removes that key, so
	 * null arguments are left out of the request.
	 */
	public void personInfo(String loveState, String height, String weight, String body, String hair, String education,
					String profes, String incame, String aboutMe, String alwaysPlace, String school, String company){
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("loveState", loveState);
			o.put("height", height);
			o.put("weight", weight);
			o.put("body", body);
			o.put("hair", hair);
			o.put("education", education);
			o.put("profes", profes);
			o.put("incame", incame);
			o.put("aboutMe", aboutMe);
			o.put("alwaysPlace", alwaysPlace);
			o.put("school", school);
			o.put("company", company);
			data = DESencryption.getEncString(o.toString()).getBytes();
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

	private void unmashal(InputStream in) {
		// A null stream triggers despatch(null), and execution still continues into the parsing
		// below.
		if(in == null){
			listener.despatch(null);
		}
		try {
			String temp = Tools.seekSep(in);
			if(temp.equals("")){
				
			}
			JSONObject obj = new JSONObject(temp);
			// Success is read only from the boolean state; the result field is read only when
			// state is false.
			boolean state = obj.getBoolean("state");
			if(state){
				// The listener gets this instance itself rather than parsed data; nothing from the
				// reply body is passed on.
				listener.despatch(this);
			} else {
				int result = obj.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			// Any exception while reading or parsing, including a missing state or result field,
			// is reported as this format message.
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps server codes to fixed messages; any code not listed gets a generic message.
	 */
	private void userErrInfo(int result) {
		switch (result) {
		case 110:
			listener.handleErrorInfo("照片数据已经超过最大限制");
			break;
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
		case 501:
			listener.handleErrorInfo("非法操作");
			break;
		default:
			listener.handleErrorInfo("操作返回错误");
			break;
		}
	}
}
