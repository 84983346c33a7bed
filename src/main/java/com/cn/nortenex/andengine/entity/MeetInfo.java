/*
 * Requests meet-related user data with DES-encrypted JSON bodies and reports parsed results
 * through an HttpMsg listener. The constructor picks an endpoint from the type code (1 add, -1
 * list, 2 random nearby users) and starts the connection at once. After that, MeetList,
 * filterUserInfo or MeetAdd only set the post body. When the reply arrives, decode parses it by
 * the same type and dispatches either this object or a list of UserInfo.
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

public class MeetInfo implements IHttpUrl, IHttpListener {
	
	/**调试标签*/
	private static final String TAG = MeetInfo.class.getSimpleName();
	
	/** 回调对象*/
	private HttpMsg listener;
	/** 网络请求*/
	private HttpConnect conn;
	
	 /** 
	  * 等于1是添加遇见，-1是遇见列表，2是随机附近用户
	  */
	private int type;
	
	/** 列表回掉*/
	private List<UserInfo> meetsList;
	
	/**
	 * 遇见
	 * @param listener 回调函数
	 * @param context Context
	 * @param type =1：添加遇见，-1：遇见列表，=2：随机附近用户。
	 */
	public MeetInfo(HttpMsg listener, Context context, int type) {
		this.listener = listener;
		this.type = type;
		// conn is always null in a new object, so this block always runs; for a type other than 1,
		// -1 or 2, the url passed on is null.
		if (conn == null) {
			String url = null;
			if(type == 1) {
				url = "http://www.service.example/call.do?cmd=user.userMeetAdd";
			} else if (type == -1) {
				url = "http://www.service.example/call.do?cmd=user.userMeetList";
			} else if (type == 2) {
				url = "http://www.service.example/call.do?cmd=mobile.nearUserByRandom";//随机附近用户
			}
			conn = new HttpConnect(url, this, context);
			// Started here, before any body exists; none of the request methods below call start.
			conn.start();
		}
	}

	
	/**遇见列表*/
	public void MeetList(String uid) {
		// The body is {"uid": ...} encrypted by DESencryption; a thrown exception leaves data
		// null, and null is set as the body.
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
	 * 获取附近用户信息
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @param type 筛选类型
	 * @param date 时间筛选
	 */
	public void filterUserInfo(double longitude,double latitude,int type, int date) {
		// The type argument here is a filter value put in the body; it is separate from the field
		// that chose the endpoint and how the reply is parsed.
		byte[] data = null;
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("longitude", longitude);
			obj.put("latitude", latitude);
			obj.put("type", type);
			obj.put("date", date);
	
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);
	}
	
	/**添加一个遇见*/
	public void MeetAdd(String uid, String meetUid, String feelId) {
		// Carries the user, the met user and feelId; with type 1 a successful reply dispatches
		// this object itself, not a list.
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("meetUid", meetUid);
			o.put("feelId", feelId);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
	}
	
	/**
	 * 解析
	 * @param in inputStream
	 */
	private void unmashal(InputStream in) {
		try {
			String temp = Tools.seekSep(in);
			if (!temp.equals("")) {
			}
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				if (type == 1) {
					listener.despatch(this);
				} else {
				String result = ob.getString("result"); // 状态值对象
				if (result.equals("")||result ==null ) {
					// An empty result gives an empty list rather than an error.
					meetsList = new ArrayList<UserInfo>();
					listener.despatch(meetsList);
				}else{
				JSONArray arr = new JSONArray(result);
				int len = arr.length();
				meetsList = new ArrayList<UserInfo>();
				if (type == -1) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						UserInfo userInfo = new UserInfo();
						userInfo.unmashalMeetList(obj);
						meetsList.add(userInfo);
					}
				} else if (type == 2) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						UserInfo userInfo = new UserInfo();
						userInfo.unmashalnearby(obj);
						meetsList.add(userInfo);
					}
				}
				listener.despatch(meetsList);
				}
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
	 * 把错误信息返回列表监听器
	 * @param result
	 */
	private void userErrInfo(int result) {
		switch (result) {
		case 150:// 锁定
			listener.handleErrorInfo("账号已被禁止");
			break ;
		case 308:// 账号和密码错误
			listener.handleErrorInfo("账号和密码错误");
			break ;
		case 309:// 账号错误
			listener.handleErrorInfo("账号错误");
			break ;
		case 300:// 邮箱已被注册
			listener.handleErrorInfo("邮箱已被注册");
			break ;
		case 400:// 旧密码错误
			listener.handleErrorInfo("旧密码错误");
			break ;
		case 250:// 请求头为空
			listener.handleErrorInfo("请求头为空");
			break ;
		case 401:// 非法用户请求
			listener.handleErrorInfo("非法用户请求");
			break ;
		case 500:// 连接服务器超时
			listener.handleErrorInfo("连接服务器超时");
			break ;
		default :
			listener.handleErrorInfo("操作返回错误");
			break ;
		}
	}

	
}
