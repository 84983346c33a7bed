/*
 * Fetches a list of users and hands it to an HttpMsg listener as UserInfo objects. The constructor
 * creates and starts the connection. mobileBeanList only encodes a uid body and sets it on that
 * same connection. decode parses the reply into one UserInfo per array element, or maps an error
 * code to a message.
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MMList implements IHttpUrl, IHttpListener
{
	private HttpConnect conn;
	/**
	 * Rebuilt on every successful decode and then passed whole to despatch.
	 */
	private List<UserInfo> merchandise;
	
	private HttpMsg listener;
	
	public MMList (HttpMsg listener, Context context)
	{
		this.listener = listener;
		
		if (conn == null) {
			conn = new HttpConnect("http://www.service-host.example/call.do?cmd=mobile.beanList4Out", this, context);
			conn.start();
		}
	}
	
	/**
	 * Does not call start. It only sets the body, {"uid":...} encoded through
	 * DESencryption.getEncString, on the connection the constructor made.
	 */
	public void mobileBeanList(String uid){		
		byte [] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);		
			data = DESencryption.getEncString(obj.toString()).getBytes();			
		} catch (Exception e) {			
			e.printStackTrace();
		}
		conn.setPostData(data);	
	}	

	@Override
	public void handleError(String err) throws IOException
	{
		listener.handleErrorInfo(err);
	}
	
	@Override
	public void decode(InputStream in) throws IOException
	{
		// This read sits outside the try, so an IOException here goes to the caller instead of
		// becoming the format-error message.
		String temp = Tools.seekSep(in);
		try
		{
			JSONObject o = new JSONObject(temp);
			boolean state = o.getBoolean("state");

			if(state){
				String result = o.getString("result");
				// result is JSON array text. Three elements give a list of three, sized up front
				// by arr.length().
				JSONArray arr = new JSONArray(result);
				merchandise = new ArrayList<UserInfo>(arr.length());
				for (int i = 0; i < arr.length(); i++)
				{
					JSONObject obj = arr.getJSONObject(i);
					UserInfo userInfo = new UserInfo();
					// Each element fills its UserInfo through the merchandise method.
					userInfo.merchandise(obj);
					
					merchandise.add(userInfo);
				}
				listener.despatch(merchandise);
			}else{
				int resultType = o.getInt("result");
				userErrInfo(resultType);
			}
		
			
		}
		catch (Exception e)
		{
			// Reached on a missing key, bad JSON, or an exception thrown from despatch.
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Maps failure codes to user text, including 901 for no data found. Unlisted codes get the
	 * generic message.
	 */
	private void userErrInfo(int result)
	{
		switch (result){
		
			case 501:
				listener.handleErrorInfo("非法操作");
				break;
			case 901: 
				listener.handleErrorInfo("没查询到数据");
				break;			
			case 150:
				listener.handleErrorInfo("账号已被禁止");
				break;
			case 110:
				listener.handleErrorInfo("照片数据已经超过最大限制");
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

			case 500:
				listener.handleErrorInfo("连接服务器超时");
				break;

			case 400:
				listener.handleErrorInfo("旧密码错误");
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
