/*
 * Fetches a user's follow or fan list page by page and reports it to an HttpMsg_Fan listener. The
 * constructor chooses the new-fans or the paged-follow endpoint and starts the connection.
 * friendsInfoList or newFansList then stores the request parameters and supplies the encrypted
 * body. decode relies on those stored type and pageNum values. On the first page it also reads
 * total counts, keeps them in fields and passes them with the list, while later pages pass null
 * for both counts.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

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

public class FansConcernList implements IHttpUrl, IHttpListener {
	private static final String TAG = "FriendsList";
	private HttpMsg_Fan listener = null;
	private HttpConnect conn = null;
	/**
	 * Stays 0 until friendsInfoList sets it; newFansList does not touch it.
	 */
	private int pageNum;
	private int type;
	private int followNum;// 关注总个数
	private int fanNum;// 粉丝总个数
	/**
	 * Replaced on every successful reply; getFriendsList returns the most recent list, or null
	 * before any reply.
	 */
	private List<UserInfo> friendsList;
	

	public FansConcernList(HttpMsg_Fan listener, Context context, boolean isnew) {
		this.listener = listener;
		if (conn == null) {
			if(isnew){
			conn = new HttpConnect("http://www.appserver.example/call.do?cmd=mobile.newFanUsers", this, context);}
			else {
				conn = new HttpConnect("http://www.appserver.example/call.do?cmd=mobile.followUsersByPage", this, context);
			}
			conn.start();
		}

	}

	// 获得关注总个数
	public int getFollowNum() {
		return followNum;
	}

	public void setFollowNum(int followNum) {
		this.followNum = followNum;
	}

	// 获得粉丝个数总个数
	public int getFanNum() {
		return fanNum;
	}

	public void setFanNum(int fanNum) {
		this.fanNum = fanNum;
	}

	// 显示好友和关系列表
	public void friendsInfoList(int type, int pageNum) {
		this.pageNum = pageNum;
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
	/**
	 * Only type is stored, so while pageNum is still 0 the reply falls through to the branch that
	 * dispatches null counts.
	 */
	public void newFansList(int type){
		this.type = type;
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("type", type);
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
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				// Example: type 1 on page 1 reads followNum and fanNum, and type 0 on page 1 takes
				// fanNum from count. Type 1 on page 2 reads no counts and keeps the earlier field
				// values.
				if (type == 1 && pageNum == 1) {
					followNum = ob.getInt("followNum");
					fanNum = ob.getInt("fanNum");
					Log.v(TAG, "[粉丝=好友总个数：fanNum=]" + fanNum);
					Log.v(TAG, "[关注总个数：followNum=]" + followNum);
				} else if (type == 0 && pageNum == 1) {
					// A literal "null" result means no fans, so count is not read and fanNum
					// becomes 0.
					if (ob.getString("result") != null&&!ob.getString("result").equals("null")) {
						fanNum = ob.getInt("count");
					} else {
						fanNum = 0;
					}
				}

				String result = ob.getString("result");
				// "", "null" and "901" are all treated as an empty list, and the listener still
				// gets the page-one counts where they apply.
				if (result.equals("") || result == null||result.equals("null") || result.equals("901")) {
					friendsList = new ArrayList<UserInfo>();
					if (type == 1 && pageNum == 1) {
						listener.despatch(friendsList, followNum, fanNum);
					} else if (type == 0 && pageNum == 1) {
						listener.despatch(friendsList, null, fanNum);
					} else {
						listener.despatch(friendsList, null, null);
					}
					// Returning here keeps the array parse below from ever seeing a non-array
					// result.
					return;

				}
				JSONArray arr = new JSONArray(result);
				int size = arr.length();
				friendsList = new ArrayList<UserInfo>(size);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					UserInfo userInfo = new UserInfo();
					userInfo.unmashalFriends(obj);
					friendsList.add(userInfo);
				}
				if (type == 1 && pageNum == 1) {
					System.out.println("followNum" + followNum + "fanNum"
							+ fanNum);
					listener.despatch(friendsList, followNum, fanNum);
				} else if (type == 0 && pageNum == 1) {
					listener.despatch(friendsList, null, fanNum);
				} else {
					listener.despatch(friendsList, null, null);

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
	 * Same mapping as FilterUser's; codes outside it get the generic message.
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

	public List<UserInfo> getFriendsList() {
		return friendsList;
	}
}
