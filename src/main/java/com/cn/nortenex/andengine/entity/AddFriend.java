/*
 * Looks up one user by ID, sending the caller's latitude and longitude along, and returns the
 * parsed user to a HttpMsg listener. The constructor creates and starts a HttpConnect for the
 * search endpoint, and search_friend sets an encrypted JSON body as that connection's post data.
 * The reply comes in through decode. unmashal turns a successful result into a UserInfo, keeps it
 * for getUserinfo and dispatches it, while failures go to handleErrorInfo.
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
 * 回传的数据格式:state:true;result:用户对象
 * 
 * state:false;result:错误码
 * 
 */
public class AddFriend implements IHttpUrl, IHttpListener {
	private HttpMsg listener = null;
	private HttpConnect conn = null;
	private static final String TAG = "PersonalInfo";
    /**
     * Null until a successful reply is parsed, and replaced by each later one.
     */
    private UserInfo userinfo;
	public AddFriend(HttpMsg listener,Context context) {
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnect("http://www.app-service.example/call.do?cmd=user.searchUserById", this,context);
			conn.start();
		}
	}

	public void search_friend(Double latitude, Double longitude,String fid) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("latitude", latitude);
			o.put("longitude", longitude);
			o.put("fid", fid);
		    String secretData = DESencryption.getEncString(o.toString());
		    // An exception while building or encrypting is swallowed, leaving data null for
		    // setPostData.
		    data = secretData.getBytes();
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
		JSONObject ob;
		try {
			String temp = Tools.seekSep(in);
			if (temp.equals("")) {
				// 后台数据返回为空
			}
			ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				String result = ob.getString("result");
				// The result is checked as text before any JSON parsing. Any string ending in 901,
				// such as "901", is reported as user-not-found, while a user object ends with a
				// closing brace and goes on to be parsed.
				if (result.endsWith("901")) {
					listener.handleErrorInfo("你查找的用户不存在");
				} else {
					JSONObject obj = new JSONObject(result);
					userinfo  = new UserInfo();  
					userinfo.unmashalPersonalInfo(obj);
					listener.despatch(userinfo);
				}
			} else {
				// On failure the result is an integer code rather than an object; a non-numeric
				// value throws and lands in the catch.
				int result = ob.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}

	/**
	 * Codes that are not listed fall to the default generic error text.
	 */
	private void userErrInfo(int result) {
		switch (result) {
		case 308:
			listener.handleErrorInfo("账号和密码错误");
			break;
		case 309:
			listener.handleErrorInfo("账号错误");
			break;
		case 300:
			listener.handleErrorInfo("邮箱已被注册");
			break;
		case 400:
			listener.handleErrorInfo("旧密码错误");
			break;
		case 150:
			listener.handleErrorInfo("账号已被禁止");
			break;
		case 250:
			listener.handleErrorInfo("请求头为空");
			break;
		case 401://用户未授权
			listener.handleErrorInfo("非法用户请求");
			break;
		case 501:
			listener.handleErrorInfo("非法操作");
			break;
		case 500:
			listener.handleErrorInfo("连接服务器超时");
			break;
		case 110://图片数据收到最大大限制
			listener.handleErrorInfo("照片数据已经超过最大限制");
			break;
			default:
				listener.handleErrorInfo("操作错误");
				break;
		}
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

	
}
