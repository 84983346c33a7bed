/*
 * Fetches a user list, either followed users page by page or a blacklist, depending on the Burl
 * flag given to the constructor. The flag picks the command URL, and it also picks the UserInfo
 * decoder applied to each entry of a reply. The connection starts at construction. friendsInfoList
 * or blackList then sets the DES-encrypted post data, and friendsInfoList also records the type
 * that decoding later reads. Each successful reply replaces friendsList and despatches it, and
 * followNum is updated for type 1 follow lists.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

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
 * 调取关注人列表或黑名单列表
 * 
 */
public class FriendsList implements IHttpUrl, IHttpListener {
	private static final String TAG = "FriendsList";
	private HttpMsg listener = null;
	private HttpConnect conn = null;
	/**
	 * Holds the last type passed to friendsInfoList, 0 until then. unmashal reads followNum only
	 * when this is 1 and Burl is true.
	 */
	private int type;
	private List<UserInfo> friendsList;
	/**
	 * True selects the follow-list command and unmashalFriends, and false selects the blacklist
	 * command and unmashalBlackList.
	 */
	private boolean Burl;
	private int followNum;
	/**
	 * Changed only through setFanNum, since unmashal never reads a fan count from a reply.
	 */
	private int fanNum;

	public FriendsList(HttpMsg listener, Context context, boolean Burl) {
		this.listener = listener;
		this.Burl = Burl;
		if (conn == null) {
			String url;
			if (Burl) {
				url = "http://www.app.example/call.do?cmd=mobile.followUsersByPage";
			} else {
				url = "http://www.app.example/call.do?cmd=user.queryBlackListForAndroid";
			}
			conn = new HttpConnect(url, this, context);
			conn.start();
		}
	}

	public int getFollowNum() {
		return followNum;
	}

	public void setFollowNum(int followNum) {
		this.followNum = followNum;
	}

	public int getFanNum() {
		return fanNum;
	}

	public void setFanNum(int fanNum) {
		this.fanNum = fanNum;
	}

	/**
	 * 获取黑名单列表
	 */
	public void blackList(String uid) {
		// blackList leaves type as it was; with Burl false, decoding ignores it anyway.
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
	 * 获取信息列表
	 * 
	 * @param type
	 * @param pageNum
	 */
	public void friendsInfoList(int type, int pageNum) {
		// The type is stored because the reply is decoded later in unmashal, which needs it to
		// decide whether to read followNum.
		this.type = type;
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("type", type);
			o.put("pageNum", pageNum);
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

	private void unmashal(InputStream in) {
		try {
			String temp = Tools.seekSep(in);
			temp.equals("");
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				// When this branch runs, a reply without a followNum key throws into the
				// bad-format path before any list is built.
				if (Burl && type != 0) {
					if (type == 1) {
						followNum = ob.getInt("followNum");
						Log.v(TAG, "[关注总个数：followNum=]" + followNum);
					}
				}
				String result = ob.getString("result");
				// An empty string, the text null or 901 all mean no entries: a new empty list is
				// stored and despatched, and decoding stops there.
				if (result.equals("") || result == null
						|| result.equals("null") || result.equals("901")) {
					friendsList = new ArrayList<UserInfo>();
					listener.despatch(friendsList);
					return;
				}
				JSONArray arr = new JSONArray(result);
				int size = arr.length();
				// friendsList is replaced, not appended to, on each successful reply, so it holds
				// only the last page decoded.
				friendsList = new ArrayList<UserInfo>(size);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					UserInfo userInfo = new UserInfo();
					if (Burl) {
						userInfo.unmashalFriends(obj);
					} else {
						userInfo.unmashalBlackList(obj);
					}
					friendsList.add(userInfo);
				}
				listener.despatch(friendsList);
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
	 * Turns a server result code into an error text, and unlisted codes get the generic
	 * operation-error text. For example, 150 reports that the account is banned.
	 */
	private void userErrInfo(int result) {
		switch (result) {
		case 110:
			listener.handleErrorInfo("照片数据已经超过最大限制");
			break;
		case 501:
			listener.handleErrorInfo("非法操作");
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
			listener.handleErrorInfo("操作返回错误");
			break;
		}
	}

	/**
	 * Null until the first successful reply has been decoded.
	 */
	public List<UserInfo> getFriendsList() {
		return friendsList;
	}
}
