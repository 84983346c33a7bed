/*
 * Sends a sign-in request and turns the server's reply into callbacks on a SignInListener. The
 * constructor creates and starts one HttpConnect bound to this object, and dosingin then hands it
 * the DES-encrypted JSON body. The connection reports back through decode or handleError. A
 * successful reply yields a UserInfo plus a bean type. A failed reply's numeric code is mapped by
 * userErrInfo to a message for onError.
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

public class DoSignIn implements IHttpListener,IHttpUrl {
   
	private static final String TAG="DoSignIn";
	private SignInListener listener;
	private HttpConnect conn;
	
	public DoSignIn(SignInListener listener,Context context){
		this.listener=listener;
		// The field has no initializer, so it is always null here and each instance builds its own
		// connection.
		if(conn==null){
			conn=new HttpConnect("http://www.appserver.example/call.do?cmd=mobile.doSignIn",this,context);
			conn.start();
		}
		
	}
	public void dosingin(int gender,String uid){
		byte[] data = null;
		try{
		JSONObject obj=new JSONObject();
		obj.put("gender", gender);
		obj.put("uid", uid);
		// If building or encrypting the JSON throws, data stays null and null is still passed to
		// setPostData.
		data = DESencryption.getEncString(obj.toString()).getBytes();
		}catch(Exception e){
			e.printStackTrace();
		}
		conn.setPostData(data);
		
	}

	@Override
	public void handleError(String err) throws IOException {
		listener.onError(err);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		String temp=Tools.seekSep(in);
		try {
			JSONObject o=new JSONObject(temp);
			boolean state=o.getBoolean("state");
			// onCompletion fires before beanType is read, so a reply missing beanType reaches the
			// catch and the listener gets onError after onCompletion.
			if(state){
				//签到成功
				String result=o.getString("result");
				JSONObject obj=new JSONObject(result);
				UserInfo userInfo=new UserInfo();
				userInfo.buySingnLevel(obj);
				listener.onCompletion(userInfo);
				
				int beanType=o.getInt("beanType");
				listener.doSign(beanType);
			}else{
				int result=o.getInt("result");
				userErrInfo(result);
			}
			
		} catch (Exception e) {
			listener.onError("数据格式不正确");
			e.printStackTrace();
		}
		
	}
	/**
	 * Codes not listed here, such as 999, fall through to the generic default message.
	 */
	private void userErrInfo(int result){
		switch (result) {
		case 601:
			// 没有足够金币
			listener.onError("没有足够金币");
			break;
		case 602:
			// 交易被禁止
			listener.onError("交易被禁止");
			break;
		case 603:
			// 交易连接错误，请重试
			listener.onError("交易连接错误,请重试");
			break;
		case 110:
			// 照片数据已经超过最大限制
			listener.onError("照片数据已经超过最大限制");
			break;
		case 501:
			// 非法操作
			listener.onError("非法操作");
			break;
		case 701:
			// 今天已签到
			listener.onError("你今天已签到");
			break;
		case 702:
			// 签到错误
			listener.onError("签到错误");
			break;
		
		
		default:
			listener.onError("操作返回错误");
			break;
		}
	}
}
