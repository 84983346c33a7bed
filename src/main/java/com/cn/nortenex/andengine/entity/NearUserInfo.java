/*
 * Fetches nearby users page by page and hands them, with a geohash cursor, to an HttpMsg_Fan
 * listener. The constructor starts the connection at once. filterUserInfo sets the body for a
 * first query, and moreNearUser sets it for a follow-up that lists uids already seen and the
 * geoHashPast from an earlier reply. decode parses the reply into UserInfo objects, keeps them in
 * nearUserList and passes them with the returned geoHashPast to despatch.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg_Fan;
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

public class NearUserInfo implements IHttpUrl, IHttpListener {
	/** 调试标签*/
	private static final String TAG = NearUserInfo.class.getSimpleName();
	
	/**
	 * Receives each parsed page with its geohash, or an error message.
	 */
	private HttpMsg_Fan listener = null;
	/** 网络请求*/
	private HttpConnect conn = null;
	/** 列表回掉*/
	private List<UserInfo> nearUserList;
	

	/**
	 * 获取附近用户信息
	 * @param listener 回调函数
	 * @param context Context
	 */
	public NearUserInfo(HttpMsg_Fan listener, Context context) {
		this.listener = listener;
		if (conn == null) {
			conn =  new HttpConnect("http://www.service.example/call.do?cmd=mobile.nearUser", this, context);
			conn.start();
		}
	}
	
	
	/**
	 * 获取附近用户信息
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @param type 筛选类型
	 * @param date 时间筛选
	 * @param uid 用户id
	 */
	public void filterUserInfo(double longitude,double latitude,int type, int date,String uid) {
		// The body holds the coordinates, the filter type and date, and the uid; if encryption
		// throws, the trace is printed and a null body is set.
		byte[] data = null;
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("longitude", longitude);
			obj.put("latitude", latitude);
			obj.put("type", type);
			obj.put("date", date);
			obj.put("uid", uid);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);
	}
	
	
	/**
	 * 获取更多附近用户信息
	 * @param _uid 已经获取的用户id的列表
	 * @param _longit 经度
	 * @param _latit 纬度
	 * @param type 筛选类型
	 * @param date 时间筛选
	 * @param geoHashPast 待解析的geohash值
	 * @param uid 用户id
	 */
	public void moreNearUser(List<Long> _uid,double _longit,double _latit, int type, int date,
			String geoHashPast, String uid ) {
		// Copies the seen uids into a JSON array by index so they travel as uidList; for example,
		// [12, 15] becomes [12,15], and an empty list gives an empty array.
		JSONArray array = new JSONArray();
		for (int i = 0; i < _uid.size(); i++) {
			try {
				array.put(i, _uid.get(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("uidList", array);
			o.put("longitude", _longit); 
			o.put("latitude", _latit);
			o.put("geoHashPast", geoHashPast);
			o.put("type", type);
			o.put("date", date);
			// Always sent as the string 0.
			o.put("curOrder", "0"); // 当前order值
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
				String result = ob.getString("result"); // 状态值对象
				// Required on success: if the key is missing, getString throws and the listener
				// gets the format-error message instead of any users.
				String geoHashPast = ob.getString("geoHashPast");
				JSONArray arr = new JSONArray(result);
				int len = arr.length();
				// Sized to the array length and replaced on every successful reply, so
				// getNearUserList holds only the latest page.
				nearUserList = new ArrayList<UserInfo>(len);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					UserInfo userInfo = new UserInfo();
					userInfo.unmashalnearby(obj);
					nearUserList.add(userInfo);
				}
				listener.despatch(nearUserList, geoHashPast, null);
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
		case 110:// 照片超过最大限制
			listener.handleErrorInfo("照片数据已经超过最大限制");
			break ;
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
		case 501:// 非法操作
			listener.handleErrorInfo("非法操作");
			break ;
		default :
			listener.handleErrorInfo("操作返回错误");
			break ;
		}
	}

	/**
	 * Returns null until the first successful reply has been parsed.
	 */
	public List<UserInfo> getNearUserList() {
		return nearUserList;
	}
}
