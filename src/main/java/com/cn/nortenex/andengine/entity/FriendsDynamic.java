/*
 * Fetches friends' timeline messages for a user id and hands them to an HttpMsg listener as a list
 * of FriendDinamicInfo. Unlike the other request classes, the constructor only creates the
 * HttpConnect. getFriendsDynamic sets the encrypted post data first and calls start after it, on
 * every call. Replies come back through decode, and a failed state is mapped to an error text by
 * userErrInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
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
 * Title:好友动态
 * 
 */
public class FriendsDynamic implements IHttpUrl, IHttpListener {
	private static final String TAG = "FriendsDynamic";
	private HttpMsg listener = null;
	private HttpConnect conn = null;
	/**
	 * Only returned by getUserinfo; nothing in this class assigns it, so it stays null.
	 */
	private UserInfo userinfo;

	public FriendsDynamic(HttpMsg listener, Context context) {
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnect("http://www.app.example/call.do?cmd=mobile.getTimelineMsg", this, context);
		}
	}

	/**
	 * 获取好友的消息
	 * 
	 * @param uid
	 */
	public void getFriendsDynamic(String uid, int id) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			// The id is converted to a String first, so id 5 is sent as "5" rather than as the
			// number 5.
			o.put("id", String.valueOf(id));
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {

		}
		// The post data is set before start, and a null data (after a failed encryption) is passed
		// on unchanged.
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
		try {
			String temp = Tools.seekSep(in);
			temp.equals("");
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				List<FriendDinamicInfo> friendDinamicInfos = new ArrayList<FriendDinamicInfo>();
				String result = ob.getString("result");
				// Only an empty string or the text null count as no entries here. Any other text
				// must parse as a JSON array, or the catch below reports the bad-format text.
				if (result != null && !result.equals("")
						&& !result.equals("null")) {
					JSONArray arr = new JSONArray(result);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						FriendDinamicInfo friendDinamicInfo = new FriendDinamicInfo();
						// Each element fills one FriendDinamicInfo, in array order.
						friendDinamicInfo.unmashalFriendDinamic(obj);
						friendDinamicInfos.add(friendDinamicInfo);
					}
				}
				// The list is despatched even when empty.
				listener.despatch(friendDinamicInfos);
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
	 * Turns a server result code into an error text. An unlisted code gets a data-returned-error
	 * text, where the other request classes use an operation-error text.
	 */
	private void userErrInfo(int result) {
		switch (result) {
		case 110:
			listener.handleErrorInfo("照片数据已经超过最大限制");
			break;
		case 401:
			listener.handleErrorInfo("非法用户请求");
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
		case 501:
			listener.handleErrorInfo("非法操作");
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
		default:
			listener.handleErrorInfo("数据返回错误");
			break;
		}
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}
}
