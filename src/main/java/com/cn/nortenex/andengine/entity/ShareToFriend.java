/*
 * Asks the server for a share link for a given platform type and passes it to an HttpMsg listener.
 * The connection is created and started in the constructor, and Share only supplies the encrypted
 * {type} body through setPostData. decode hands the reply to unmashal. On success it reads the
 * link from the top-level url field; otherwise it maps the result code to a message.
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

/**
 * 
 * @功能 获取分享链接
 */
public class ShareToFriend implements IHttpUrl, IHttpListener {
	
	private HttpMsg listener;
	private HttpConnect conn;
	
	private static final String TAG = "ShareToFriend";
	
	public ShareToFriend(HttpMsg listener, Context context) {
		this.listener = listener;
		if(conn == null){
			conn = new HttpConnect("http://www.appserver.example/call.do?cmd=user.shareWeiBo", this, context);
			conn.start();
		}
	}
	
	/**
	 * 获取分享链接地址
	 * @param type 分享平台类型
	 */
	public void Share(String type){
		
		// type is sent as a string. A failure while building or encrypting it is swallowed, and
		// data stays null.
		byte[] data = null;
		
		try {
			JSONObject o = new JSONObject();
			o.put("type", type);
			String sendData = o.toString();
			data = DESencryption.getEncString(sendData).getBytes();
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
			JSONObject obj = new JSONObject(temp);
			boolean state = obj.getBoolean("state");
			
			if (state) {
				// The link is read from the top-level url key, not from result as in the other
				// request classes.
				String addstr = obj.getString("url");
				listener.despatch(addstr);
			} else {
				int result = obj.getInt("result");
				userErrInfo(result);
			}
			
			
		} catch (Exception e) {
			// Any exception is reported as a format error, including a missing url or one thrown
			// by the listener.
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();

		}
		
	}
	/**
	 * Maps the ten listed result codes to fixed messages, with a default message for any other
	 * code.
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
