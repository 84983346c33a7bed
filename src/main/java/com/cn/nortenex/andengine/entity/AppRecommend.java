/*
 * Fetches the list of recommended apps visible to a given user and delivers it to a HttpMsg
 * listener as a List of AppRecommendInfo. Each getAppList call builds a new HttpConnect, sets the
 * encrypted JSON body on it and only then starts it. The reply passes through decode into
 * unmashal. That method rejects a null stream or empty text, parses each array element with
 * unmashalApp, and reports failures through userErrInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.AppRecommendInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppRecommend implements IHttpUrl, IHttpListener {
	private HttpMsg listener = null;
	private HttpConnect conn = null;
	private static final String TAG = "AppRecommend";
	/**
	 * Kept so that each getAppList call can build its own connection.
	 */
	private Context context;
	public AppRecommend(HttpMsg listener,Context context) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 获取不同登陆用户所能够看到的应用列表
	 * @param uid 当前用户的ID
	 */
	public void getAppList(String uid) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			String secretData = DESencryption.getEncString(o.toString());
			// A failure while building or encrypting the body is swallowed, so data stays null.
			data = secretData.getBytes();
		} catch (Exception e) {
		}
		// A fresh connection is made per call, and setPostData comes before start here.
		conn = new HttpConnect("http://www.app-service.example/call.do?cmd=offer.applicationList",this,context);
		conn.setPostData(data);
		conn.start();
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
		JSONObject obj;
		if (in == null) {
			listener.handleErrorInfo("数据返回错误");
		} else {
			try {
				String temp = Tools.seekSep(in);
				if (temp.equals("")) {
					listener.handleErrorInfo("数据返回错误");
				} else {
					obj = new JSONObject(temp);
					boolean state = obj.getBoolean("state");
					if (state) {
						String result = obj.getString("result");
						// A result of null, "901" or the text "null" ends parsing silently: the
						// listener gets neither a list nor an error.
						if(result == null || result.equals("901") || result.equals("null")){
							return;
						}
						// An empty JSON array still dispatches, as an empty list.
						JSONArray arr = new JSONArray(result);
						List<AppRecommendInfo> list = new ArrayList<AppRecommendInfo>();
						// Elements are added in array order, so the list keeps the server's order;
						// one malformed element throws and the whole list is replaced by the
						// format error.
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonObject = arr.getJSONObject(i);
							AppRecommendInfo appRecommendInfo = new AppRecommendInfo();
							appRecommendInfo.unmashalApp(jsonObject);
							list.add(appRecommendInfo);
						}
						listener.despatch(list);
					} else {
						int result = obj.getInt("result");
						userErrInfo(result);
					}
				}
			} catch (Exception e) {
				listener.handleErrorInfo("数据格式不正确");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 错误回调处理
	 * @param result 错误码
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
				// Codes that are not listed get a generic text that differs slightly from the one
				// used by the other request classes.
				listener.handleErrorInfo("操作返回错误");
				break;
				}
	}
}
