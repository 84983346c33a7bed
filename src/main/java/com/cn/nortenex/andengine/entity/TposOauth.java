/*
 * Logs a user in with an openid, a source type and a position, and reports a UserInfo or an error
 * to a TposListener. The constructor creates the connection and calls start on it, while tposLog
 * stores srcType and sets the post data without calling start. The reply parser hands the stored
 * srcType back with each completion.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

import os.tpos.auth.TposListener;

public class TposOauth implements IHttpUrl,IHttpListener{
	private static final String TAG = "TposOauth";
	private TposListener listener;
	private HttpConnect conn;
	public TposOauth(TposListener li,Context context){
		listener = li;
		
		if (conn == null) {
			conn = new HttpConnect("http://www.app.example/call.do?cmd=user.userLoginByqq_7v", this,context);
			conn.start();
		}
	}
	private String srcType;
	/**
	 * type is both sent under srcType and kept in the field so the reply handler can return it;
	 * the coordinates go under the capitalised keys Longitude and Latitude.
	 */
	public void tposLog(int type_id,String openid,String type,double _longit,double _latit){
		
		srcType = type;
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("openid", openid);
			o.put("srcType", type);
			o.put("Longitude", _longit);
			o.put("Latitude", _latit);
			String body = DESencryption.getEncString(o.toString());
			data = body.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);

	}
	@Override
	public void handleError(String err) throws IOException {
		listener.onError(err);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		unmashal(in);
	}
	private void unmashal(InputStream in) {
		try {
			String temp = Tools.seekSep(in);
			if(temp.equals("")){
			}
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if(state){
				UserInfo userinfo = new UserInfo();
				userinfo.unmashalLogin(ob);
				listener.onCompletion(userinfo,srcType);
			}else{
				int result = ob.getInt("result");
				// Code 800 on a false state is not turned into an error: the listener gets
				// onCompletion with a null UserInfo, so callers must handle null.
				if(result == 800){
					listener.onCompletion(null, srcType);
				}else{
					userErrInfo(result);
				}
			}
			

		} catch (Exception e) {
			listener.onError("数据格式不正确");
			e.printStackTrace();
		}
	}
	/**
	 * Same code-to-message table as the other request classes plus code 120; codes not listed fall
	 * to a generic message.
	 */
	private void userErrInfo(int result){
		switch(result){
		case 400:
			listener.onError("旧密码错误");
			break;
		case 150:
			listener.onError("账号已被禁止");
			break;
		case 308:
			listener.onError("账号和密码错误");
			break;
		case 300:
			listener.onError("邮箱已被注册");
			break;
		case 309:
			listener.onError("账号错误");
			break;
		case 250:
			listener.onError("请求头为空");
			break;
		case 500:
			listener.onError("连接服务器超时");
			break;
		case 501:
			listener.onError("非法操作");
			break;
		case 110:
			listener.onError("照片数据已经超过最大限制");
			break;
		case 401:
			listener.onError("非法用户请求");
			break;	
		case 120:
			listener.onError("该账号已被系统禁用");			
			break;
		default:
			listener.onError("操作返回错误");
			break;

		}
	}

}
