/*
 * Sends DES-encrypted JSON requests for medal data and turns the JSON reply into callbacks on an
 * HttpMsg_Medal listener. The constructor picks one of three endpoints from the type code.
 * getMedaltList or activateMedal then sets the encrypted body and starts the connection, and
 * HttpConnect calls back into decode or handleError. The type and the medal kept by activateMedal
 * are the state shared between sending the request and parsing the reply.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg_Medal;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.MedalInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Medals implements IHttpListener, IHttpUrl {
	private static final String TAG = Medals.class.getSimpleName();
	
	/** 网络请求 */
	private HttpConnect conn = null;
	/** 回调对象 */
	HttpMsg_Medal listener;
	
	/**
	 * Fixed at construction; unmashal reads it to choose list parsing (1 or 2) or activation (any
	 * other value).
	 */
	private int type;
	
	/**
	 * Medal given to activateMedal, kept so the success callback can hand the same object back
	 * when the reply arrives.
	 */
	private MedalInfo medalInfo;
	
	/**
	 * 构造方法
	 * @param context 上下文
	 * @param listener 回调监听器
	 * @param type 请求类型 1：所有勋章列表，2：玩家勋章，3：激活勋章
	 */
	public Medals(Context context, HttpMsg_Medal listener, int type) {
		this.listener = listener;
		// Only 1, 2 and 3 create a connection; any other type leaves conn null, so a later request
		// call would throw at conn.setPostData.
		if (type == 1) {
			// 所有勋章列表
			conn = new HttpConnect("http://www.service.example/call.do?cmd=medal.list_mobile" ,this, context);
		} else if (type == 2) {
			// 获取玩家勋章信息
			conn = new HttpConnect("http://www.service.example/call.do?cmd=medal.list_user", this ,context);
		} else if (type == 3) {
			// 激活勋章
			conn = new HttpConnect("http://www.service.example/call.do?cmd=medal.get_userMedal", this ,context);
		}
		this.type = type;
	}
	
	/**
	 * 获取勋章列表
	 * @param uid 玩家的id
	 */
	public void getMedaltList(String uid) {
		// The body is {"uid": ...} encrypted by DESencryption and sent as the string's bytes; if
		// any step throws, data stays null and that null is what gets set.
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * 激活勋章
	 * @param uid 玩家的id
	 * @param medalInfo 要激活的勋章
	 */
	public void activateMedal(String uid, MedalInfo medalInfo) {
		// Stored before sending so that unmashal can pass it to listener.activateMedal on success.
		this.medalInfo = medalInfo;
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("mid", medalInfo.getMedalId());
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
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
	
	/**
	 * Reads the reply text through Tools.seekSep and expects an object with a boolean state and a
	 * result. On true, types 1 and 2 yield a medal list and any other type reports activation; on
	 * false the integer result goes to userErrInfo. Any parse error, such as a missing state key,
	 * reaches the listener as the data-format message.
	 */
	private void unmashal(InputStream in) {
		try {
			String temp = Tools.seekSep(in);
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				if (type == 1 || type == 2) {
					String result = ob.getString("result"); // 状态值对象
					List<MedalInfo> medalInfos = new ArrayList<MedalInfo>();
					// An empty string, the text null, or 901 all mean no medals, so the listener
					// gets an empty list rather than an error; {"state":true,"result":"901"} gives
					// an empty list.
					if (result == null || result.equals("") || result.equals("null") || result.equals("901")) {
						listener.getMedalList(medalInfos);
					} else {
						// Otherwise result is itself JSON array text, and each element is filled
						// by MedalInfo.unmashalMedal in array order.
						JSONArray arr = new JSONArray(result);
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							MedalInfo medalInfo = new MedalInfo();
							medalInfo.unmashalMedal(obj);
							medalInfos.add(medalInfo);
						}
						listener.getMedalList(medalInfos);
					}
				} else {
					listener.activateMedal(medalInfo);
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
			listener.handleErrorInfo("操作错误");
			break ;
		}
	}
}
