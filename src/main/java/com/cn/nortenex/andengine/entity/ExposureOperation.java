/*
 * Runs one of three server calls chosen by the type passed to the constructor: 1 buys an exposure,
 * 2 lists exposures and 3 lists exposed users. The constructor picks the URL and creates and
 * starts the connection. The caller then supplies the request body through the method that matches
 * that type. On reply, unmashal branches on the same stored type: it converts the result into a
 * list of ExposureInfo or UserInfo, or, for a purchase, dispatches this object itself. Failed
 * replies go through userErrInfo, which maps numeric codes to messages for handleErrorInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.ExposureInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExposureOperation implements IHttpUrl, IHttpListener {

	private HttpConnect conn;
	private HttpMsg listener;
	/**
	 * Fixed at construction, this selects both the URL and how the reply is decoded, so the
	 * body-building method that is called must match it.
	 */
	private int type;
	private static final String TAG = "ExposureOperation";

	public ExposureOperation(HttpMsg listener, Context context, int type) {
		this.listener = listener;
		this.type = type;
		if (conn == null) {
			// Any type other than 1, 2 or 3 leaves url null, and it is passed to HttpConnect as
			// is.
			String url = null;
			if (type == 1) {
				url = "http://www.appserver.example/call.do?cmd=mobile.buyShowSelf";
			} else if (type == 2) {
				url = "http://www.appserver.example/call.do?cmd=mobile.showSelfList";
			} else if (type == 3) {
				url = "http://www.appserver.example/call.do?cmd=mobile.showUser";
			}
			conn = new HttpConnect(url, this, context);
			conn.start();
		}
	}

	/**
	 * Used with type 2; sends only the uid.
	 */
	public void showSelfList(String uid) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
	}

	/**
	 * Used with type 1; logincode is sent under the key loginKey.
	 */
	public void buyShowSelf(String uid, String logincode, String tradeKey,
			String code, int gender) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("loginKey", logincode);
			o.put("tradeKey", tradeKey);
			o.put("code", code);
			o.put("gender", gender);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
	}

	/**
	 * Used with type 3; gender is sent as a JSON number.
	 */
	public void showUser(int gender, String uid) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("gender", gender);
			o.put("uid", uid);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
	}

	// 购买曝光成功
	private void exposure_buy_self() {
		listener.despatch(this);
	}

	// 曝光列表
	private void exposure_show_list(String result) {
		try {
			// A missing, empty or literal "null" result is treated as no entries, so the listener
			// gets an empty list rather than an error.
			if (result != null && !result.equals("")
					&& !result.equals("null")) {
				JSONArray arr = new JSONArray(result);
				int size = arr.length();
				Log.v(TAG, "[size=]" + size);
				List<ExposureInfo> exposureInfos = new ArrayList<ExposureInfo>(
						size);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					ExposureInfo exposureInfo = new ExposureInfo();
					exposureInfo.unmashalExposure(obj);
					exposureInfos.add(exposureInfo);
				}
				listener.despatch(exposureInfos);
			} else {
				List<ExposureInfo> exposureInfos = new ArrayList<ExposureInfo>();
				listener.despatch(exposureInfos);
			}
		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}

	// 曝光用户
	private void exposure_show_user(String result) {
		try {
			if (result != null && !result.equals("")
					&& !result.equals("null")) {
				JSONArray arr = new JSONArray(result);
				int size = arr.length();
				Log.v(TAG, "[size=]" + size);
				List<UserInfo> userInfos = new ArrayList<UserInfo>(size);
				// Each element is parsed with unmashalnearby, the same parser FilterUser uses for
				// its users.
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					UserInfo userInfo = new UserInfo();
					userInfo.unmashalnearby(obj);
					userInfos.add(userInfo);
				}
				listener.despatch(userInfos);
			} else {
				List<UserInfo> userInfos = new ArrayList<UserInfo>();
				listener.despatch(userInfos);
			}
		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}

	private void unmashal(InputStream in) {
		try {
			String temp = Tools.seekSep(in);
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				// result is read as a string for every type, including the purchase branch that
				// ignores it, so a reply without it lands in the catch.
				String result = ob.getString("result");
				switch (type) {
				case 1:
					exposure_buy_self();
					break;
				case 2:
					exposure_show_list(result);
					break;
				case 3:
					exposure_show_user(result);
					break;
				// Unknown types decode without any callback to the listener.
				default:
					break;
				}

			} else {
				int result = ob.getInt("result");
				userErrInfo(result);
			}

		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}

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
	 * Codes not listed, such as 999, produce the generic fallback message.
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
		case 125:
			// 用户状态校验失败
			listener.handleErrorInfo("用户状态校验失败");
			break;
		case 603:
			// 交易连接错误，请重试
			listener.handleErrorInfo("交易连接错误,请重试");
			break;
		case 602:
			// 交易被禁止
			listener.handleErrorInfo("交易被禁止");
			break;
		case 601:
			// 没有足够金币
			listener.handleErrorInfo("没有足够金币");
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
		case 149:
			//你已赞过该照片
			listener.handleErrorInfo("你已赞过该照片");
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

}
