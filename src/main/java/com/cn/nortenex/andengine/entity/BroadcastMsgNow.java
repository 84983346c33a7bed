/*
 * Requests the current broadcast list from the server and hands the parsed entries to an
 * HttpMsg_BroadcastList listener. getBroadcastList builds a JSON body with the type, plus the uid
 * for types 3 and 4, DES-encrypts it, sets it as post data and starts the HttpConnect built in the
 * constructor. The connection then calls decode or handleError on this object. decode parses the
 * reply into FriendDinamicInfo objects. For type 1 only, it pulls at most one personal and one
 * system entry out of the first two positions before calling getBroadcastListNow. A failed reply
 * has its numeric result code mapped to a message for handleErrorInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg_BroadcastList;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BroadcastMsgNow implements IHttpListener, IHttpUrl {
	private static final String TAG = "BroadcastMsgNow";

	/**
	 * Receives every outcome: lists go through getBroadcastListNow, and all failures, including
	 * transport errors, go through handleErrorInfo.
	 */
	HttpMsg_BroadcastList listener = null;
	
	private HttpConnect conn = null;

	/**
	 * Type of the last request, kept so decode can report it back and decide whether type-1
	 * splitting applies; a second getBroadcastList call before the reply arrives overwrites it.
	 */
	private int type;

	public BroadcastMsgNow(Context context, HttpMsg_BroadcastList listener) {
		this.listener = listener;
		// The connection is created once here with this object as its listener, but it is only
		// started from getBroadcastList.
		conn = new HttpConnect("http://www.meetapp.example/call.do?cmd=mobile.getBroadcastMsgNow", this, context);
	}

	/**
	 * Stores the type before sending so the later reply is reported under the same type.
	 */
	public void getBroadcastList(int type, String uid) {
		this.type = type;
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			// Only types 3 and 4 send a uid; every other type sends just the type field.
			if (type == 3 || type == 4) {
				o.put("uid", uid);
			}
			o.put("type", type);
			// If building or encrypting the JSON throws, the exception is swallowed and data stays
			// null, which is still passed to setPostData.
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

	private void unmashal(InputStream in) {
		try {
			String temp = Tools.seekSep(in);
			JSONObject ob = new JSONObject(temp);
			// A false state means result holds a numeric error code rather than data.
			boolean state = ob.getBoolean("state");
			if (state) {
				String result = ob.getString("result");
				List<FriendDinamicInfo> friendDinamicInfos = new ArrayList<FriendDinamicInfo>();
				// An empty or literal "null" result still counts as success, reported as an empty
				// list with no top entries.
				if (result == null || result.equals("") || result.equals("null")) {
					listener.getBroadcastListNow(friendDinamicInfos, type, null, null);
				} else {
					JSONArray arr = new JSONArray(result);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						FriendDinamicInfo friendDinamicInfo = new FriendDinamicInfo();
						friendDinamicInfo.unmashalBroadcast(obj);
						friendDinamicInfos.add(friendDinamicInfo);
					}
					// Types other than 1 receive the full list in server order, with both top
					// entries null.
					if(type != 1)
						listener.getBroadcastListNow(friendDinamicInfos, type, null, null);
					else{
						boolean flag1 = false,flag2 = false;
						FriendDinamicInfo personal_top = null, system_top = null;
						// Only the first two entries are inspected. For example, types [25, 16, x]
						// make the first entry personal_top and the second system_top, leaving
						// [x]. Types [24, 26, x] take only the first as personal_top and keep the
						// second in the list.
						if(friendDinamicInfos.size() >= 2){
							int broad_type = friendDinamicInfos.get(0).getType();
							// Types 24 to 27 count as personal top entries and types 16 and 10 as
							// system top entries; any other type fills neither slot.
							if (broad_type == 24 || broad_type == 25 || broad_type == 26 || broad_type == 27){
								personal_top = friendDinamicInfos.get(0);
							} else if(broad_type == 16 || broad_type == 10)
								system_top = friendDinamicInfos.get(0);
							// The second entry fills a slot only if the first entry left it empty,
							// so each slot gets at most one entry.
							int broad_type1 = friendDinamicInfos.get(1).getType();
							if (broad_type1 == 24 || broad_type1 == 25 || broad_type1 == 26 || broad_type1 == 27){
								if(personal_top == null)
									personal_top = friendDinamicInfos.get(1);
							} else if(broad_type1 == 16 || broad_type1 == 10){
								if(system_top == null)
									system_top = friendDinamicInfos.get(1);
							}
						} else if(friendDinamicInfos.size() == 1){
							// A single matching entry becomes the personal or system top, leaving
							// an empty list for the listener.
							int broad_type = friendDinamicInfos.get(0).getType();
							if (broad_type == 24 || broad_type == 25 || broad_type == 26 || broad_type == 27){
								if(!flag1)
									personal_top = friendDinamicInfos.get(0);
							} else if(broad_type == 16 || broad_type == 10){
								if(!flag2)
									system_top = friendDinamicInfos.get(0);
							}
						}
						// Chosen top entries are removed from the list so the listener does not
						// receive them twice.
						if(personal_top != null)
							friendDinamicInfos.remove(personal_top);
						if(system_top != null)
							friendDinamicInfos.remove(system_top);
						// For type 1 the listener gets the remaining list plus the two top
						// entries, either of which may be null.
						listener.getBroadcastListNow(friendDinamicInfos, type, personal_top, system_top);
					}
				}
			} else {
				// getInt throws if result is missing or not numeric, which leads to the catch
				// below and the format message instead.
				int result = ob.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			// Any parse failure, including a missing state field or a malformed array, becomes
			// this fixed format message.
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}

	}

	/**
	 * Maps server error codes to fixed user-facing messages; codes not listed fall through to a
	 * generic message.
	 */
	private void userErrInfo(int result) {
		switch (result) {
		case 110:
			listener.handleErrorInfo("照片数据已经超过最大限制");
			break;
		case 150:
			listener.handleErrorInfo("账号已被禁止");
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
		case 309:
			listener.handleErrorInfo("账号错误");
			break;
		case 400:
			listener.handleErrorInfo("旧密码错误");
			break;
		case 401:
			listener.handleErrorInfo("非法用户请求");
			break;
		case 500:
			listener.handleErrorInfo("连接服务器超时");
			break;
		case 501:
			listener.handleErrorInfo("非法操作");
			break;
		default:
			listener.handleErrorInfo("操作错误");
			break;
		}
	}
}
