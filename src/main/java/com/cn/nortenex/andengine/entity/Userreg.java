/*
 * Registers a user by email and password. The constructor creates and starts the HttpConnect for
 * the registration command, with this object as its listener. reg stores the password and hands
 * the connection a DES-encrypted JSON body, and decode parses the reply. On success the returned
 * uid is kept and this object itself is dispatched, so the listener reads getUid and getPassword.
 * On failure the numeric result code becomes a message for handleErrorInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.AppConfig;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**用户注册
 */
public class Userreg implements IHttpUrl,IHttpListener,AppConfig {
	private static final String TAG = Userreg.class.getSimpleName();
	private HttpMsg listener;
	private HttpConnect conn;
	private Context context;
	/**
	 * Set by reg before sending, so getPassword reports the password from the latest reg call, not
	 * a value from the server.
	 */
	private String password;
	private String uid;
	
	public Userreg(HttpMsg h,Context context){
		this.listener = h;
		this.context = context;
		if(conn==null){
			this.conn = new HttpConnect("http://www.service-host.example/call.do?cmd=user.regforAndroid",this,context);
			conn.start();
		}
	}
	 /**用户注册
	 * @param _email
	 * @param _password
	 */
	public void reg(String _email,String _password){
	      this.password = _password;
	      byte[] data = null;
	      try{
	         JSONObject o = new JSONObject();
	         o.put("email", _email);
	         o.put("password", _password);
	         data = DESencryption.getEncString(o.toString()).getBytes();
	      }catch(Exception e){
	      }
	      // If building or encrypting failed, the exception was swallowed and null is set as post
	      // data.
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
			JSONObject oo = new JSONObject(temp);
			boolean state = oo.getBoolean("state");
			if (state) {
				// optString with a null default means a success reply without "uid" is still
				// dispatched, with getUid returning null instead of the parse failing.
				uid = oo.optString("uid", null);
				listener.despatch(this);
			}else{
				int result = oo.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}

	/**
	 * For example, a false reply with result 300 reports the email-already-registered message;
	 * codes outside the table, such as 120, get the generic default.
	 */
	private void userErrInfo(int result) {
		switch(result){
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
		case 500:
			listener.handleErrorInfo("连接服务器超时");	
			break;
		case 110:
	        listener.handleErrorInfo("照片数据已经超过最大限制");
	        break;
	    case 150:
	        listener.handleErrorInfo("账号已被禁止");
	        break;
	    case 401:
	        listener.handleErrorInfo("非法用户请求");
			break;
		case 501:
			listener.handleErrorInfo("非法操作");
			break;
		default:
			listener.handleErrorInfo("操作返回错误");
			break;
		}
	}
	public String getUid() {
		return uid;
	}
	public String getPassword() {
		return password;
	}
	
}
