/*
 * Registers a new user from profile fields and a picture encoded as text, and hands the resulting
 * UserInfo to an HttpMsg listener. info builds and encodes the body, sets it and starts the
 * connection; the connection later calls decode, whose parser either dispatches the parsed user or
 * turns the numeric result code into an error message.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * @category 保存个人基本信息
 */
public class UserBaseInfo implements IHttpUrl,IHttpListener{
	private static final String TAG = "UserBaseInfo-----";
	private HttpMsg listener;
	private HttpConnect conn;
	public UserBaseInfo(HttpMsg li,Context context){
		listener = li;
		if (conn == null) {
			conn = new HttpConnect("http://www.app.example/call.do?cmd=user.userRegister_7v", this,context);
		}
	}
   
	/**
	 * openid and srcType are added only when openid is non-null, so a plain signup carries neither
	 * key; the picture text goes under Base64Code, and fileType, op_type and curStep are fixed
	 * values.
	 */
	public void info(double _longit,double _latit,String _email,String _password, 
			String _userName, String _birthday, String _sex, String _drawable,
			String openid,String srcType,String province,String local) {
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("email", _email);
			o.put("password", _password);
			o.put("username", _userName);
			o.put("birthday", _birthday);
			o.put("sex", _sex);
			o.put("province", province);
			o.put("local", local);
			if(openid!=null){
				o.put("openid", openid);
				o.put("srcType",srcType);
			}
			o.put("Base64Code", _drawable);
			o.put("fileType", "0");
			o.put("op_type", "2");
			o.put("curStep", "firstNewHead");
			String body = DESencryption.getEncString(o.toString());
			data = body.getBytes();
		} catch (Exception e) {
			// A failure while building the body is printed and data stays null, which is still
			// posted.
			e.printStackTrace();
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
			// The empty-text check has no body, so empty input reaches the JSONObject constructor,
			// which throws and yields the format-error message.
			if(temp.equals("")){
			}
			JSONObject obj = new JSONObject(temp);
			boolean state = obj.getBoolean("state");
			if(state){
				UserInfo info = new UserInfo();
				// On a true state the whole reply object is given to UserInfo.unmashalreg, not a
				// nested result field.
				info.unmashalreg(obj);
				listener.despatch(info);
			}else{
				int result = obj.getInt("result");
				userErrInfo(result);
			}
			

		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}
	/**
	 * Codes not in the table, such as 800, get the generic operation-return message.
	 */
	private void userErrInfo(int result){
		switch(result){
		case 400:
			listener.handleErrorInfo("旧密码错误");
			break;
		case 150:
			listener.handleErrorInfo("账号已被禁止");
			break;
		case 308:
			listener.handleErrorInfo("账号和密码错误");
			break;
		case 300:
			listener.handleErrorInfo("邮箱已被注册");
			break;
		case 309:
			listener.handleErrorInfo("账号错误");
			break;
		case 250:
			listener.handleErrorInfo("请求头为空");
			break;
		case 500:
			listener.handleErrorInfo("连接服务器超时");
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
		default:
			listener.handleErrorInfo("操作返回错误");
			break;
		}	
		
	}

}
