/*
 * Sends report requests to a single mobileReport.add endpoint and reports the outcome to the
 * supplied HttpMsg. Each method builds a JSON body, or copies one from a map, encrypts it with
 * DESencryption and posts it through the shared HttpConnect. decode only checks the "state" flag:
 * success gives a despatch with no data, and failure goes through userErrInfo. The type given to
 * the constructor only labels callbacks; the type code each method sends in the body is separate.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ReportOperation extends BaseRequstClass implements IHttpListener,IHttpUrl {
	public static final String TAG = "ReportOperation";
	
	public HttpConnect conn = null;
	Context context;
	private HttpMsg httpMsg;
	private int type;//标志请求类别
	public ReportOperation(Context context,HttpMsg httpMsg,int type) {
		this.context=context;
		this.httpMsg=httpMsg;
		this.type=type;
		String url = "http://mob3.service.example/call.do?cmd=mobileReport.add";
		conn = new HttpConnect(url, this, context);
	}
	/**
	 * Copies the map into the request body and leaves out entries whose value is null, so callers
	 * can pass optional fields unconditionally.
	 */
	public void requestActions(Map<String, Object> map){
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			Iterator<String> it=map.keySet().iterator();
			while(it.hasNext()){
				String key=it.next();
				Object value=map.get(key);
				if (value!=null) {
					o.put(key, value);
				}
			}
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);
		conn.start();
	}
	/**
	 * 照片评论举报
	 * @param userId 当前的用户id
	 * @param commentId 评论id
	 * @param loginKey 当前登录的key
	 * @param tid    被举报人id
	 * @param msg    举报消息
	 */
	public void reportPhotoComment(final String userId,int commentId,String loginKey,String tid,String msg) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			// The comment id goes out as a string, e.g. 42 becomes "42".
			o.put("commentId", String.valueOf(commentId));
			o.put("type", 4);
			o.put("uid", userId);
			o.put("tid", tid);
			o.put("loginKey", loginKey);
			o.put("content", msg);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	/**
	 * 举报用户
	 * @param userId
	 * @param loginKey
	 * @param tid
	 * @param type	 举报类型
	 * @param msg    举报消息(选填)
	 */
	public void reportUser(final String userId,String loginKey,String tid,int type,String msg) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			// This is the parameter, not the field, so the callback type given to the constructor
			// stays unchanged.
			o.put("type", type);
			o.put("uid", userId);
			o.put("tid", tid);
			o.put("loginKey", loginKey);
			if (msg != null) {
				o.put("msgHarass", msg);
			}
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * 举报群聊
	 * @param userId
	 * @param loginKey
	 * @param tid
	 * @param type	举报类型
	 * @param msgHarass    举报消息(选填)
	 * @param rid    房间号(选填，默认为"1")
	 */
	public void reportUserChatRoom(final String userId,String loginKey,String tid,int type,String msgHarass,String rid) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("type", type);
			o.put("uid", userId);
			o.put("tid", tid);
			// A null room number is sent as "1".
			o.put("rid", rid == null ? "1": rid);
			o.put("loginKey", loginKey);
			if (msgHarass != null) {
				o.put("des", msgHarass);
			}
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	
	/**
	 * 举报频道
	 * @param userId	当前用户id
	 * @param loginKey	当前登陆key
	 * @param tid		被举报目标id
	 * @param type		举报类型
	 * @param rid		产品类型
	 * @param msgHarass		举报消息
	 * @param cityId		城市id(可不填)
	 */
	public void reportBroadcast(final String userId,String loginKey,String tid,int type,String rid,String msgHarass,String cityId) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("type", type);
			o.put("uid", userId);
			o.put("tid", tid);
			o.put("loginKey", loginKey);
			o.put("des", msgHarass);
			// rid is already a String, so String.valueOf only matters for null, which goes out as
			// the text "null".
			o.put("rid", String.valueOf(rid));
			if (cityId != null) {
				o.put("cityId", cityId);
			}
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * 举报婚恋树
	 * @param userId	当前用户id
	 * @param loginKey	当前登陆key
	 * @param tid		被举报目标id
	 * @param type		举报类型
	 * @param rid		房间号
	 * @param msgHarass		举报消息
	 */
	public void reporMarryTree(final String userId,String loginKey,String tid,int type,int rid,String msgHarass) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("type", type);
			o.put("uid", userId);
			o.put("tid", tid);
			o.put("loginKey", loginKey);
			o.put("des", msgHarass);
			// The int room number is sent as text, e.g. 7 becomes "7".
			o.put("rid", String.valueOf(rid));
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	@Override
	public void handleError(String msg) throws IOException {
		// A transport failure has no server code, so 0 is reported.
		httpMsg.handleErrorInfo(msg, 0, type);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		try {
			String temp = Tools.seekSep(in);
			Log.v(TAG, temp);
			JSONObject ob = new JSONObject(temp);
			// getBoolean throws if "state" is missing, and the catch below turns that into the
			// generic failure message.
			boolean state = ob.getBoolean("state");
			if (state) {
				// Reports carry no payload, so success is only the type code with position 0.
				httpMsg.despatch(null, null, null, type, 0, 0);
			} else {
				// optInt gives 0 when "result" is absent.
				int result = ob.optInt("result");
				userErrInfo(result, ob.optString("msg", ""));
			}
			
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}
	/**
	 * 错误信息返回
	 * @param result 返回错误码
	 * @param msg 返回错误提示
	 */
	private void userErrInfo(int result,String msg) {
		// An empty message or the literal text "null" falls back to the code-based message from
		// returnErrInfo.
		if (msg == null || msg.equals("") || msg.equals("null")) {
			httpMsg.handleErrorInfo(returnErrInfo(result), result, type);
		} else {
			httpMsg.handleErrorInfo(msg, result, type);
		}
	}
}
