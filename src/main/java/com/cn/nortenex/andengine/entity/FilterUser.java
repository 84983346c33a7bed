/*
 * Looks up nearby users that match a filter and hands them to an HttpMsg listener. The constructor
 * creates and starts the connection, and filterUserInfo supplies the encrypted position and filter
 * body. decode parses the reply's result array into UserInfo objects. A false state is turned into
 * a message by userErrInfo, and any parse failure reports a generic format error.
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterUser  implements IHttpUrl, IHttpListener {
	private static final String TAG = "FilterUser";
	private HttpMsg listener = null;
	private HttpConnect conn = null;
	private List<UserInfo> filterUser;

	public FilterUser(HttpMsg listener, Context context) {
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnect("http://www.appserver.example/call.do?cmd=mobile.nearUserByCodition", this, context);
			conn.start();
		}

	}

	/**
	 * longitude and latitude are sent as JSON numbers, with the type and date filters alongside.
	 */
	public void filterUserInfo(double longitude, double latitude, int type,int date) {
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("longitude", longitude);
			obj.put("latitude", latitude);
			obj.put("type", type);
			obj.put("date", date);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
			// On failure data stays null and is still handed to setPostData.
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
		try {
			String temp = Tools.seekSep(in);
			if (temp.equals("")) {
				listener.handleErrorInfo("[数据位空字符串 ]");

			}
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				// Unlike the other list classes, result is not checked for empty or "null", so
				// such a reply goes to the catch as a format error rather than an empty list.
				String result = ob.getString("result");
				JSONArray arr = new JSONArray(result);
				int size = arr.length();
				// Replaced on each successful reply; getFilterUser returns null until the first
				// one.
				filterUser = new ArrayList<UserInfo>(size);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					UserInfo userInfo = new UserInfo();
					userInfo.unmashalnearby(obj);
					filterUser.add(userInfo);
				}
				listener.despatch(filterUser);

			} else {
				int result = ob.getInt("result");
				userErrInfo(result);
			}

		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}

	}

	/**
	 * Codes not in the switch, such as 999, get the generic fallback message.
	 */
	private void userErrInfo(int result) {
		switch (result) {

		case 501:
			// 非法操作
			listener.handleErrorInfo("非法操作");
			break;
		case 401:
			// 非法用户请求
			listener.handleErrorInfo("非法用户请求");
			break;
		case 250:
			// 请求头为空
			listener.handleErrorInfo("请求头为空");
			break;
		case 400:
			// 旧密码错误
			listener.handleErrorInfo("旧密码错误");
			break;
		case 309:
			// 账号错误
			listener.handleErrorInfo("账号错误");
			break;
		case 308:
			// 账号和密码错误
			listener.handleErrorInfo("账号和密码错误");
			break;
		case 300:
			// 邮箱已被注册
			listener.handleErrorInfo("邮箱已被注册");
			break;
		case 500:
			// 连接服务器超时
			listener.handleErrorInfo("连接服务器超时");
			break;
		case 110:
			// 照片数据已经超过最大限制
			listener.handleErrorInfo("照片数据已经超过最大限制");
			break;
		case 150:
			// 账号已被禁止
			listener.handleErrorInfo("账号已被禁止");
			break;

		default:
			listener.handleErrorInfo("操作返回错误");
			break;
		}
	}

	public List<UserInfo> getFilterUser() {
		return filterUser;
	}

}
