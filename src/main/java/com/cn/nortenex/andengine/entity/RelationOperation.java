/*
 * Sends relation requests such as blacklist and follow actions to a remote service and turns the
 * replies into callbacks on the supplied HttpMsg. Each request method builds a small JSON body,
 * encrypts it with DESencryption and posts it through the one HttpConnect made in the constructor.
 * The reply comes back through decode, which branches on the type fixed at construction. Two
 * values are stored for the reply: position from getBlackList and removeBlack, and the target id
 * from addChannelAtten.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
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

public class RelationOperation extends BaseRequstClass implements IHttpListener,IHttpUrl {
	public static final String TAG = "ReportBlackOperation";
	
	public HttpConnect conn = null;
	Context context;
	private HttpMsg httpMsg;
	/**
	 * Fixed for the life of the instance; it picks the branch in decode and is passed with every
	 * error, so one instance serves one kind of reply.
	 */
	private int type;//标志请求类别
	/**
	 * Returned as the fifth despatch argument so the caller can match a reply to its page or list
	 * row. Only getBlackList and removeBlack set it; otherwise it keeps its last value.
	 */
	private int position;//记录当前的位置，用在有删除的地方
	/**
	 * Set only by addChannelAtten and returned to the caller in the 1406 branch of decode.
	 */
	private String mCallBack = "";
	public RelationOperation(Context context,HttpMsg httpMsg,int type) {
		this.context=context;
		this.httpMsg=httpMsg;
		this.type=type;
		String url = "";
		// Only these codes get the getContacts endpoint; any other type leaves url empty.
		if (type==1401|type==1402
				|type==1403|type==1406
				|type==1407|type==1450) {
			url = "http://mob3.service.example/call.do?cmd=mobile.getContacts";
		}
		if (url==null) {
			url="http://mob3.service.example/call.do?cmd=";
		}
		conn = new HttpConnect(url, this, context);
	}

	/**
	 * 黑名单列表
	 * @param userId 当前的用户id
	 * @param idx	分页用
	 */
	public void getBlackList(final String userId,int idx) {
		// Kept so the reply for this page carries the same index back to the caller.
		position=idx;
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", userId);
			o.put("type", 6);
			o.put("pageIndex", idx);
			// The JSON text is encrypted, then turned into bytes with the platform default charset
			// before posting.
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	/**
	 * 判断两个用户是否在黑名单中
	 * @param userId	当前用户id
	 * @param tid		其他用户id
	 */
	public void getBlackRelation(final String userId,String tid) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", userId);
			o.put("type", 17);
			o.put("tid", tid);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * 添加到黑名单
	 * @param userId 当前的用户id
	 * @param tid	要加入黑名单的id
	 * @param loginKey	当前登录的key
	 */
	public void addBlack(final String userId,String tid,String loginKey) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", userId);
			o.put("type", 7);
			o.put("tid", tid);
			o.put("loginKey", loginKey);
			data = DESencryption.getEncString(o.toString()).getBytes();
		}catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	/**
	 * 添加或取消关注
	 * @param userId 当前的用户id
	 * @param type 请求类型
	 * @param tid	目标用户id
	 * @param loginKey	当前登录的key
	 * @param chatRoom the chat room, sent only when not null.
	 */
	public void addCancelAtten(final String userId,int type,String tid,String loginKey,String chatRoom) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", userId);
			// This is the method parameter, which hides the field: the body carries the caller's
			// code, but decode still branches on the type given to the constructor.
			o.put("type", type);
			o.put("tid", tid);
			o.put("loginKey", loginKey);
			if (chatRoom != null) {
				o.put("chatroom", chatRoom);
			}
			data = DESencryption.getEncString(o.toString()).getBytes();
		}catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	/**
	 * 添加关注
	 * @param userId 当前的用户id
	 * @param tid	要关注的频道id
	 * @param loginKey	当前登录的key
	 */
	public void addChannelAtten(final String userId,String tid,String loginKey) {
		byte[] data = null;
		// Stored before sending so the reply can say which channel was followed.
		mCallBack = tid;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", userId);
			o.put("type", 4);
			o.put("tid", tid);
			o.put("loginKey", loginKey);
			o.put("from", 1);
			data = DESencryption.getEncString(o.toString()).getBytes();
		}catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	

	/**
	 * 从黑名单列中中移除用户
	 * @param userId 当前的用户id
	 * @param tid	要移除的id
	 * @param loginKey	当前登录的key
	 */
	public void removeBlack(final String userId,String tid,int position,String loginKey) {
		// The parameter has the same name as the field, so this.position is needed; without it the
		// row index would not reach decode.
		this.position=position;
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", userId);
			o.put("type", 8);
			o.put("tid", tid);
			o.put("loginKey", loginKey);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	@Override
	public void handleError(String msg) throws IOException {
		// Transport failures carry no server code, so 0 is reported.
		httpMsg.handleErrorInfo(msg, 0, type);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		try {
			String temp = Tools.seekSep(in);
			Log.v(TAG, temp);
			JSONObject ob = new JSONObject(temp);
			// getBoolean throws when "state" is missing or not a boolean, which ends in the catch
			// below with the generic failure message.
			boolean state = ob.getBoolean("state");
			if (state) {
				switch (type) {
				case 1401:
					String black = ob.getString("result");
					// When MyTool.stringValid rejects the result text, the caller gets a null list
					// instead of an empty one and has to handle both.
					if (MyTool.stringValid(black)) {
						JSONArray arr = new JSONArray(black);
						List<UserInfo> userInfos = new ArrayList<UserInfo>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							UserInfo userInfo = new UserInfo();
							// Each array element becomes one UserInfo, so the list keeps the
							// server's order.
							userInfo.unmashalBlackList(obj);
							userInfos.add(userInfo);
						}
						httpMsg.despatch(userInfos, null, null, type, position, 0);
					} else {
						httpMsg.despatch(null, null, null, type, position, 0);
					}
					break;
				case 1402:
					httpMsg.despatch(null, null, null, type, position, 0);
					break;
				case 1403:
					httpMsg.despatch(null, null, null, type, position, 0);
					break;
				case 1406:
					httpMsg.despatch(ob.optString("msg"), mCallBack, null, type, position, 0);
					break;
				case 1407:
					httpMsg.despatch(null, null, null, type, position, 0);
					break;
				case 1450:
					// 结果码通过 position 参数返回
					httpMsg.despatch(null, null, null, type, ob.optInt("result", -1), 0);
					break;
				default:
					httpMsg.handleErrorInfo("请求错误", 0, type);
					break;
				}
			} else {
				// optInt gives 0 when "result" is absent, so the fallback message is then the one
				// for code 0.
				int result = ob.optInt("result");
				String msg = ob.optString("msg", "");
				userErrInfo(result, msg);
			}
			
		} catch (Exception e) {
			// Also catches exceptions thrown from inside the despatch callbacks, which are then
			// reported as a failed request.
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}
	/**
	 * 错误信息返回
	 * @param result 返回错误码
	 * @param msg 返回错误提示
	 */
	private void userErrInfo(int result,String msg) {
		// A missing or empty message, or the literal text "null", falls back to returnErrInfo,
		// which maps the code to a message.
		if (msg == null || msg.equals("") || msg.equals("null")) {
			httpMsg.handleErrorInfo(returnErrInfo(result), result, type);
		} else {
			httpMsg.handleErrorInfo(msg, result, type);
		}
	}
}
