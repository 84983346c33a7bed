/*
 * One class serves three server commands. The type passed to the constructor (1, 2 or 3) picks the
 * command URL once, and any other value leaves the URL an empty string. The connection is started
 * at construction, and each request method then sets DES-encrypted JSON post data on it. Replies
 * arrive in decode, and unmashal branches on the same type field to choose what to despatch. So
 * the type the object was built with decides how a reply is read, whichever request method was
 * called. Failures become error texts through userErrInfo.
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

/**
 * 关注列表、赞与排名
 */
public class Focus implements IHttpListener, IHttpUrl {
	private HttpMsg listener = null;
	private HttpConnect conn = null;
	/**
	 * Fixed at construction and read by unmashal to select the success payload.
	 */
	private int type;

	public Focus(HttpMsg listener, Context context, int type) {
		this.listener = listener;
		this.type = type;
		if (conn == null) {
			String url = "";
			if (type == 1) {
				url = "http://www.app.example/call.do?cmd=mobileFocus.applyList";
			} else if (type == 2) {
				url = "http://www.app.example/call.do?cmd=mobileFocus.applyJoin";
			} else if (type == 3) {
				url = "http://www.app.example/call.do?cmd=mobileFocus.getRank";
			}
			conn = new HttpConnect(url, this, context);
			conn.start();
		}
	}

	/**
	 * 我关注的排行榜
	 * 
	 * @param uid
	 */
	public void mifocus(String uid, int page) {
		// If JSON building or encryption throws, only the stack trace is printed and null is
		// passed to setPostData.
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);
			// The same fixed version string and the given page index go with every call.
			obj.put("version", "mei_2.3");
			obj.put("pageIndex", page);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);

	}

	/**
	 * 我的排行榜的排名
	 * 
	 * @param gold
	 */
	public void getMyRank(String gold) {
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("gold", gold);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);

	}

	/**
	 * 
	 * 赞
	 * 
	 * @param uid
	 * @param glod
	 */
	public void offerFocus(String glod, String uid) {
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("glod", glod);
			obj.put("uid", uid);
			data = DESencryption.getEncString(obj.toString()).getBytes();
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
		try {
			String temp = Tools.seekSep(in);
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");

			if (state) {
				if (type == 1) {
					String result = ob.getString("result");
					List<UserInfo> userInfos = new ArrayList<UserInfo>();
					// For type 1, result is JSON array text. The strings 901 and null mean no
					// entries, so they give an empty list instead of a parse error.
					if (result != null && !result.equals("901")
							&& !result.equals("null")) {
						JSONArray arr = new JSONArray(result);
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							UserInfo userInfo = new UserInfo();
							// FocusList fills each UserInfo from one array element.
							userInfo.FocusList(obj);
							userInfos.add(userInfo);
						}
					}
					// The list is despatched even when empty, so a type 1 success always delivers
					// a List.
					listener.despatch(userInfos);
				} else if (type == 2) {
					// A type 2 success carries no payload, and the listener receives this Focus
					// object itself.
					listener.despatch(this);
				} else if (type == 3) {
					// Type 3 passes the raw result string through unparsed. A success with any
					// other type despatches nothing.
					listener.despatch(ob.getString("result"));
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
	 * This table adds like and coin-trade codes to the account codes: 149 reports the photo was
	 * already liked, 125 a failed user-state check, 601 too few coins, 602 a forbidden trade and
	 * 603 a trade connection error. Unlisted codes get the generic operation-error text.
	 */
	private void userErrInfo(int result) {
		switch (result) {
		case 501:
			listener.handleErrorInfo("非法操作");
			break;
		case 110:
			listener.handleErrorInfo("照片数据已经超过最大限制");
			break;
		case 401:
			listener.handleErrorInfo("非法用户请求");
			break;
		case 149:
			listener.handleErrorInfo("你已赞过该照片");
			break;
		case 125:
			listener.handleErrorInfo("用户状态校验失败");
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
		case 400:
			listener.handleErrorInfo("旧密码错误");
			break;
		case 500:
			listener.handleErrorInfo("连接服务器超时");
			break;
		case 150:
			listener.handleErrorInfo("账号已被禁止");
			break;
		case 309:
			listener.handleErrorInfo("账号错误");
			break;
		case 602:
			listener.handleErrorInfo("交易被禁止");
			break;
		case 601:
			listener.handleErrorInfo("没有足够金币");
			break;
		case 603:
			listener.handleErrorInfo("交易连接错误,请重试");
			break;
		default:
			listener.handleErrorInfo("操作返回错误");
			break;
		}
	}
}
