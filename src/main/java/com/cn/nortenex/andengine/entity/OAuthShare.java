/*
 * Asks the server to build a share image and returns its full address to an IOauthShare listener.
 * The constructor starts the connection and share() sets the encrypted body. decode joins the
 * fixed url prefix with the makedUrl that the server returns and passes the result to onOauth.
 * Failures go to onOauthError as mapped messages.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.IOauthShare;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class OAuthShare implements IHttpUrl, IHttpListener {
	
	/**调试标签*/
	private static final String TAG = "ShareToFriend";
	
	/**回调接口对象*/
	private IOauthShare listener;
	
	/**
	 * Prefix joined directly to the relative makedUrl from a successful reply.
	 */
	private String url = "http://www.service.example/site/pic/";
	
	/** 网络请求*/
	private HttpConnect conn;
	
	public OAuthShare(IOauthShare listener, Context context) {
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnect("http://www.service.example/call.do?cmd=share.shareComponentImageMaker", this, context);
			conn.start();
		}
	}
	
	/**
	 * merchandiseCode is sent only when shareType is "1" and is ignored otherwise; a null
	 * shareType throws inside the try and leaves the body null.
	 */
	public void share(String shareType, String merchandiseCode) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("shareType", shareType);
			if (shareType.equals("1")) {
				o.put("code", merchandiseCode);
			}
			System.out.println("分享提交数据=="+o.toString());
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
	}

	@Override
	public void handleError(String err) throws IOException {
		listener.onOauthError(err);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		unmashal(in);
	}
	
	/**
	 * On state true, the listener gets the prefix plus makedUrl; on false, the integer result goes
	 * to userErrInfo, and any exception sends the data-format message.
	 */
	private void unmashal(InputStream in) {
		try {
			String temp = Tools.seekSep(in);
			if (!temp.equals("")) {
			}
			JSONObject obj = new JSONObject(temp);
			boolean state = obj.getBoolean("state");
			if (state) {
				listener.onOauth(url + obj.getString("makedUrl"));
			} else {
				int result = obj.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			listener.onOauthError("数据格式不正确");
			e.printStackTrace();
		}
	}
	
	/**
	 * 把错误信息返回列表监听器
	 * @param result
	 */
	private void userErrInfo(int result) {
		switch (result) {
		case 150:// 锁定
			listener.onOauthError("账号已被禁止");
			break;
		case 308:// 账号和密码错误
			listener.onOauthError("账号和密码错误");
			break;
		case 309:// 账号错误
			listener.onOauthError("账号错误");
			break;
		case 300:// 邮箱已被注册
			listener.onOauthError("邮箱已被注册");
			break;
		case 400:// 旧密码错误
			listener.onOauthError("旧密码错误");
			break;
		case 250:// 请求头为空
			listener.onOauthError("请求头为空");
			break;
		case 401:// 非法用户请求
			listener.onOauthError("非法用户请求");
			break;
		case 501:// 非法操作
			listener.onOauthError("非法操作");
			break;
		case 500:// 连接服务器超时
			listener.onOauthError("连接服务器超时");
			break;
			case 110:// 照片数据超过最大限制
					listener.onOauthError("照片数据已经超过最大限制");
			break;
		default:
			listener.onOauthError("操作返回错误");
			break;
		}
	}
}
