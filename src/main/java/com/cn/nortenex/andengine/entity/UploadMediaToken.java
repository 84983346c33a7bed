/*
 * Requests an upload token from the server for one category of media file and hands the answer to
 * an HttpMsg. The constructor fixes the request code, picks the endpoint from it and builds the
 * single HttpConnect, with this object as its listener. getToken turns the media category into a
 * numeric code, adds the uid, encrypts the JSON and posts it. The reply arrives in decode, which
 * passes uptoken, fileName and key to despatch on success, or routes the failure text through
 * handleErrorInfo. Both paths are tagged with the stored request code.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 获得上传到七牛的各种多媒体文件的MediaToken
 */
public class UploadMediaToken extends BaseRequstClass implements IHttpListener, IHttpUrl {
	public static final String TAG = "UploadMediaToken";
	private HttpMsg mHttpMsg;
	/**
	 * Request code fixed at construction; it chooses the URL and goes with every result or error,
	 * so the HttpMsg can tell which request answered.
	 */
	private int type;
	private HttpConnect conn;

	public UploadMediaToken(Context context, HttpMsg httpMsg, int type) {
		super();
		mHttpMsg = httpMsg;
		this.type = type;
		// Kept for any code other than 7000 and 7001, which both switch to the same token command.
		String url = "http://api.service.example/call.do?cmd=";
		switch (type) {
		case 7000:
			url = "http://api.service.example/call.do?cmd=qiniu.getToken";
			break;
		case 7001:
			url = "http://api.service.example/call.do?cmd=qiniu.getToken";
			break;
		}
		
		// One connection per instance; getToken reuses it for the post.
		conn = new HttpConnect(url, this, context);
	}
	
	/**
	 * 请求上传凭证
	 * @param mutilMediaType 多媒体类型
	 * @param uid
	 */
	public void getToken(MutilMediaType mutilMediaType,String uid){
		// Nothing in the try block reassigns this on failure, so any exception there leaves it
		// null and that null is what gets posted.
		byte[] data = null;
		try {
				JSONObject obj = new JSONObject();
				// Maps each category to the server's numeric code, for example talkPic to 3 and
				// channelCover to 52. The codes are not contiguous. A constant not listed hits
				// default, and the JSON then carries only uid.
				switch (mutilMediaType) {
				case userHead:
					obj.put("type", 0);
					break;
				case userPic:
					obj.put("type", 1);
					break;
				case talkPic:
					obj.put("type", 3);
					break;
				case sendPic:
					obj.put("type", 4);
					break;
				case sendAudio:
					obj.put("type", 5);
					break;
				case introduceSelfAudio:
					obj.put("type", 6);
					break;
				case VideoAuthen:
					obj.put("type", 7);
					break;
				case selfBackground:
					obj.put("type", 8);
					break;
				case fslPic:
					obj.put("type", 11);
					break;
				case feedback:
					obj.put("type", 9);
					break;
				case integralevaluation:
					obj.put("type", 10);
					break;
				case sendbroadcast:
					obj.put("type", 12);
					break;
				case lovediary:
					obj.put("type", 13);
					break;
				case marryBackground:
					obj.put("type", 14);
					break;
				case chatBackground:
					obj.put("type", 15);
					break;
				case topicAwardImg:
					obj.put("type", 16);
					break;
				case loveGuessImg:
					obj.put("type", 19);
					break;
				case broadcastVoice:
					obj.put("type", 25);
					break;
				case chatRoomVoice:
					obj.put("type", 26);
					break;
				case chatGroupVoice:
					obj.put("type", 27);
					break;
				case chatGroupImage:
					obj.put("type", 28);
					break;
				case chatGroupHead:
					obj.put("type", 29);
					break;
				case pkImage:
					obj.put("type", 31);
					break;
				case indentityAuth:
					obj.put("type", 51);
					break;
				case channelCover:
					obj.put("type", 52);
					break;	
				default:
					break;
				}
				obj.put("uid", uid);
				// The JSON text is encrypted as a string, and that string's bytes become the POST
				// body.
				data=DESencryption.getEncString(obj.toString()).getBytes();
				Log.i(TAG, obj.toString());
		  
		} catch (Exception e) {
		}
		// The body must be set before start() sends it.
		conn.setPostData(data);		
		conn.start();
	
	}

	@Override
	public void handleError(String err) throws IOException {
		// Transport errors carry result code 0.
		mHttpMsg.handleErrorInfo(err, 0, type);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		try {

			String temp = Tools.seekSep(in);

			Log.v(TAG, temp);
			JSONObject ob = new JSONObject(temp);
			// optBoolean yields false when "state" is absent, so a reply without it takes the
			// error branch.
			boolean state = ob.optBoolean("state");			
			if (state) {
				// 7000 and 7001 are read the same way. Any other code gets the generic failure
				// message even when state is true.
				switch (type) {
				case 7000:
					String token = ob.optString("uptoken");
					String fileName = ob.optString("fileName");
					String key = ob.optString("key");
					mHttpMsg.despatch(token, fileName, key, type, 0, 0);
					break;
				case 7001:
					token = ob.optString("uptoken");
					fileName = ob.optString("fileName");
					key = ob.optString("key");
					mHttpMsg.despatch(token, fileName, key, type, 0, 0);
					break;
				default:
					mHttpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
					break;
				}
			} else {
				// optInt yields 0 when "result" is missing.
				int result = ob.optInt("result");
				userErrInfo(result, ob.optString("msg", ""));
			}
		} catch (Exception e) {
			mHttpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}

	}

	/**
	 * Prefers the server's message unless it is empty or the literal text "null". Otherwise
	 * returnErrInfo from the base class turns the result code into text.
	 */
	private void userErrInfo(int result, String msg) {
		if (msg != null && !msg.equals("") && !msg.equals("null"))
			mHttpMsg.handleErrorInfo(msg, result, type);
		else
			mHttpMsg.handleErrorInfo(returnErrInfo(result), result, type);
	}
}
