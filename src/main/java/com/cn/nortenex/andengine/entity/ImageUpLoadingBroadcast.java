/*
 * Uploads photo data to a single extended-upload endpoint and reports the server's result string
 * to an HttpMsg listener. The constructor starts an HttpConnect bound to this object, and
 * imageUpLoading then supplies the raw body. On a successful response, unmashal despatches a
 * non-empty result string as it is. Otherwise it sends an error message to the listener.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class ImageUpLoadingBroadcast implements IHttpUrl,IHttpListener{
	private static final String TAG="ImageUpLoadingBroadcast";
	private HttpMsg listener;
	private HttpConnect conn;
	public ImageUpLoadingBroadcast(HttpMsg listener,Context context){
		this.listener=listener;
		String url="http://www.service.example/call.do?cmd=user.userUploadPhotosExt";
		conn=new HttpConnect(url, this, context);
		conn.start();
	}
	/**
	 * The bytes are forwarded unchanged, with no encryption applied here.
	 */
	public void imageUpLoading(byte []postData){
		conn.setPostData(postData);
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
		if(in==null){
			listener.handleErrorInfo("数据返回错误");
		}
		try {
			String temp=Tools.seekSep(in);
			JSONObject ob=new JSONObject(temp);
			boolean state=ob.getBoolean("state");
			if (state) {
				String result=ob.getString("result");
				// An empty string or the text "null" counts as no result and is reported as a
				// return error rather than despatched.
				if(result!=null && !result.equals("") && !result.equals("null")){
					listener.despatch(result);
				}else{
					listener.handleErrorInfo("数据返回错误");
				}
			
			}else{
				int result=ob.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}
	/**
	 * Unlike the other classes, codes not listed here map to the data-return-error message rather
	 * than the generic operation error.
	 */
	private void userErrInfo(int result)
	{
		switch (result)
		{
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
			listener.handleErrorInfo("数据返回错误");
		}
	}
}
