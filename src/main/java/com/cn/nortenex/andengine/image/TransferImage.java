/*
 * Uploads image bytes for a message. The constructor creates and starts one HttpConnect to the
 * image-send command. sendImage records the ids and posts the caller's bytes as given, and the
 * reply arrives through decode or handleError. A true state hands this object to HttpMsg.despatch.
 * Transport errors pass the connection's own text to handleErrorInfo, while false states and parse
 * failures pass the stored msgID instead.
 */
package com.cn.nortenex.andengine.image;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 发送图片至服务器
 */
public class TransferImage implements IHttpUrl, IHttpListener {
	private HttpConnect conn;
	private HttpMsg listener;
	/**
	 * Set by each sendImage call, so errors from a reply are reported under the most recent msgID.
	 */
	private String m_id;
	private static final String TAG = "TransferImage";
	private Context context;
	public TransferImage(HttpMsg listener , Context context) {
		this.listener = listener;
		this.context = context;
		if (conn == null) {	
			conn = new HttpConnect("http://www.appserver.example/call.do?cmd=user.userSendImage", this , context);// 发送图片
			conn.start();
		}
	}
	
	public void sendImage(String toUid, String msgID ,  byte[] postData) {

		// Both ids are persisted through SharedPreEditor before the bytes are handed over, so they
		// stay stored whatever the upload's outcome.
		SharedPreEditor.saveChangeUserInfo_comm(context, "toUid", toUid);
		SharedPreEditor.saveChangeUserInfo_comm(context, "msgID", msgID);
		m_id = msgID;
		
		// Unlike AskForGift, no JSON wrapping or encryption happens here: postData goes to the
		// connection exactly as the caller built it.
		conn.setPostData(postData);
	}
	

	@Override
	public void handleError(String err) throws IOException {
		listener.handleErrorInfo(err);
	}
	
	@Override
	public void decode(InputStream ins) throws IOException {
		unmashal(ins);
	}
	private void unmashal(InputStream ins) {
		
		try {
			String temp = Tools.seekSep(ins);
			Log.v(TAG, "[发送图片返回json数据=]"+ temp);
			if (temp.equals("")) {
			}
			// Text that is not JSON, or an object without a boolean state key, throws here and
			// ends in handleErrorInfo(m_id).
			JSONObject obj = new JSONObject(temp);
			boolean state = obj.getBoolean("state");
			if (state) {
				listener.despatch(this);
			} else {
				listener.handleErrorInfo(m_id);
			}
		} catch (Exception e) {
			listener.handleErrorInfo(m_id);
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps a server result code to fixed Chinese text for handleErrorInfo; for example, 401 gives
	 * the illegal-user-request message. Any code outside the eight cases, such as 200, produces no
	 * callback.
	 */
	private void userErrInfo(int result) {
		switch (result) {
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
		}
	}
}
