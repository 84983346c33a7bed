/*
 * Reports another user to the server, optionally asking to block them, and tells an HttpMsg
 * listener the outcome. The constructor binds the connection to the report endpoint and starts it
 * at once. reprotUser later builds the encrypted request and passes it to setPostData. The reply
 * comes through decode: success sends a fixed text to despatch, and failure codes go through
 * userErrInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class ReprotUser implements IHttpUrl, IHttpListener {
	
	private static final String TAG = "ReprotUser-----";
	private HttpMsg listener;
	private HttpConnect conn;

	/**
	 * 构造方法
	 */
	public ReprotUser(HttpMsg listener, Context context) {
		this.listener = listener;
		if(conn == null){
			conn = new HttpConnect("http://www.appserver.example/call.do?cmd=mobile.reportBadUser", this, context);
			conn.start();
		}
				
	}
	
	/**
	 * 
	 * @param toUid 被举报的的UID
	 * @param black 是否把用户拉黑
	 * @param choice 被举报信息类型
	 * @param msg 举报原因
	 * @param pid 回复ID，可为null
	 */
	public void reprotUser(String toUid, boolean black, int choice, String msg, String pid){
		// pid is sent only when non-null and black only when true, so a false black is simply
		// absent from the request.
		byte[] data = null;
		
		// A failure while building or encrypting is swallowed, and data stays null.
		try {
			JSONObject obj = new JSONObject();
			obj.put("toUid", toUid);
			obj.put("choice", choice);
			obj.put("msg", msg);
			if (pid != null) {
				obj.put("pid", pid);
			}
			if (black) {
				obj.put("black", black);
			}
			data = DESencryption.getEncString(obj.toString()).getBytes();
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
	
	private void unmashal(InputStream in){
		try {
			String temp = Tools.seekSep(in);
			temp.equals("");
			JSONObject o = new JSONObject(temp);
			boolean state = o.getBoolean("state");
			if (state) {
				listener.despatch("举报用户成功");
			} else {
				// On a false state, the numeric result code picks the message.
				int result = o.getInt("result");
				userErrInfo(result);
			}
			
			
		} catch (Exception e) {
			// Any exception here, including one from a listener callback, is reported as a data
			// format error.
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();

		}
	}
	/**
	 * Uses the same code-to-message table as the other request classes; unknown codes fall to the
	 * default message.
	 */
	private void userErrInfo(int result){
		switch(result){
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
			listener.handleErrorInfo("操作返回错误");
		}
	}
}
