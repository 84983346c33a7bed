/*
 * Queries a user's detailed profile and returns it as a UserInfo. One HttpConnect is created and
 * started in the constructor with this object as callback, and personInfo sends the encrypted uid.
 * decode passes the reply to unmashal. On success unmashal fills a UserInfo, keeps it in userinfo
 * and dispatches it; otherwise it reports a message through handleErrorInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 个人中心个人信息查询
 */
public class PersonalInfo implements IHttpUrl, IHttpListener {

	private HttpMsg listener = null;
	private HttpConnect conn = null;
	/**
	 * Null until the first successful reply; each success replaces it with a new object.
	 */
	private UserInfo userinfo;
	@SuppressWarnings("unused")
	private static final String TAG = "PersonalInfo";
	
	public PersonalInfo(HttpMsg http, Context c) {
		listener = http;
		if (conn == null) {
			conn = new HttpConnect("http://www.service.example/call.do?cmd=user.userDetailInfoForAndroid", this, c);
			conn.start();
		}
	}
	
	/**
	 * 用户详细信息
	 */
	public void personInfo(String uid) {
		// An exception while building or encrypting is swallowed, leaving data null for
		// setPostData.
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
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

	@SuppressWarnings("unused")
	private void unmashal(InputStream in) {
		try {
			String temp = Tools.seekSep(in);
			  // An empty reply still reaches the JSONObject constructor, which throws on empty
			  // text, so it ends in the format message.
			  if (temp.equals(""))
			  {
			  }
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				// result holds an object encoded as text, so it is parsed again before
				// unmashalPersonalInfo fills the fields.
				String result = ob.getString("result");
				JSONObject obj = new JSONObject(result);
				userinfo = new UserInfo();
				userinfo.unmashalPersonalInfo(obj);
				listener.despatch(userinfo);	//user为用户信息
				return;
			} else {
				int result = ob.getInt("result");
				userErrInfo(result);
				return;
			}
		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}	
	}
	
	/**
	 * Code 309 gives the account error message; 901 is not listed here and falls to the default.
	 */
	private void userErrInfo(int result) {
		switch (result) {
		case 250:
			listener.handleErrorInfo("请求头为空");
			break;
		case 501:
			listener.handleErrorInfo("非法操作");
			break;
		case 401:
			listener.handleErrorInfo("非法用户请求");
			break;
		case 150:
			listener.handleErrorInfo("账号已被禁止");
			break;
		case 309:
			listener.handleErrorInfo("账号错误");
			break;
		case 400:
			listener.handleErrorInfo("旧密码错误");
			break;
		case 308:
			listener.handleErrorInfo("账号和密码错误");
			break;
		case 300:
			listener.handleErrorInfo("邮箱已被注册");
			break;
		case 500:
			listener.handleErrorInfo("连接服务器超时");
			break;
		case 110:
			listener.handleErrorInfo("照片数据已经超过最大限制");
			break;
		default:
			listener.handleErrorInfo("操作返回错误");
			break;
		}
	}
	

	
	/**
	 * Returns the last successfully decoded profile, or null if none has arrived.
	 */
	public UserInfo getUserinfo() {
		return userinfo;
	}

}
