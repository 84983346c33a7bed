/*
 * Sends an email address to a fixed server command and reports the outcome to an HttpMsg listener.
 * The address is put in a JSON object, encrypted with DESencryption.getEncString and used as post
 * data. The constructor creates the HttpConnect with this object as its IHttpListener and starts
 * it; find then supplies the post data. Replies come back through decode and are parsed as JSON. A
 * success text goes to despatch, and a failure's numeric result code is turned into an error text
 * for handleErrorInfo.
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
 * 找回密码
 */
public class FindPassWord implements IHttpUrl, IHttpListener {
	private final static String TAG = "FindPassWord";
	private HttpConnect conn;
	private HttpMsg listener;
	public FindPassWord(HttpMsg listener,Context context) {
		if (conn == null) {
			conn = new HttpConnect("http://www.app.example/call.do?cmd=user.userFindPwdForAndroid", this,context);
			conn.start();
		}
		this.listener = listener;
	}

	/**
	 * If building or encrypting the JSON throws, data stays null, and that null is still passed to
	 * setPostData.
	 */
	public void find(String _email) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("email", _email);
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
			JSONObject o = new JSONObject(temp);
			boolean state = o.getBoolean("state");
			// When state is true no other field is read and a fixed text (new password sent to
			// your mailbox) is despatched; otherwise result must hold an int code.
			if (state) {
					listener.despatch("新密码已成功发送到你的邮箱！");
			} else {
				int result = o.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}

	/**
	 * Turns a server result code into an error text for the listener, and any code not listed gets
	 * the generic operation-error text. For example, result 100 reports that the email address
	 * does not exist.
	 */
	private void userErrInfo(int result) {
		switch (result) {
		case 100:
			listener.handleErrorInfo("该邮箱地址不存在！");
			break;
		case 501:
			listener.handleErrorInfo("非法操作");
			break;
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
}
