/*
 * Sends a sign-in request for a user and reports the outcome through a SignInListener. The
 * constructor starts an HttpConnect on the sign-in endpoint with this object as its callback, and
 * getsignIn posts the encrypted gender and uid. The reply arrives in decode. On success decode
 * fills a UserInfo via buySingnLevel and calls onCompletion; otherwise it turns the error code
 * into an onError message.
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

public class GetSignIn implements IHttpListener,IHttpUrl{
	private final static String TAG="GetSignIn";
	private SignInListener listener;
	private HttpConnect conn;
	public GetSignIn(SignInListener _listener,Context context){
		this.listener=_listener;
		if(conn==null){
			conn=new HttpConnect("http://www.service.example/call.do?cmd=mobile.getSignIn", this, context);
			conn.start();
		}
	}
	/**
	 * If building or encrypting the body throws, the trace is printed and null is passed to
	 * setPostData.
	 */
	public void getsignIn(int gender,String uid){
		byte[] data = null;
		try{
			JSONObject obj=new JSONObject();
			obj.put("gender", gender);
			obj.put("uid", uid);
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
		// seekSep is called outside the try, so an IOException from it propagates out of decode
		// instead of becoming the format-error message below.
		String temp= Tools.seekSep(in);
		try {
			JSONObject o=new JSONObject(temp);
			boolean state=o.getBoolean("state");
			if(state){
				String result=o.getString("result");
				// On success, result is itself a JSON object string, so it is parsed a second time
				// before being handed to UserInfo.
				JSONObject obj=new JSONObject(result);
				UserInfo userInfo=new UserInfo();
				userInfo.buySingnLevel(obj);
				listener.onCompletion(userInfo);
			}else{
				int result=o.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			listener.onError("\u6570\u636e\u683c\u5f0f\u4e0d\u6b63\u786e");
			e.printStackTrace();
		}
	}
	/**
	 * Adds sign-in codes 701 and 702 and trade codes 601 to 603 to the shared codes; any other
	 * code gets the default message.
	 */
	private void userErrInfo(int result){
		switch(result){
		case 501://非法操作
			listener.onError("\u975e\u6cd5\u64cd\u4f5c");
			break;
		case 110:
			listener.onError("\u7167\u7247\u6570\u636e\u5df2\u7ecf\u8d85\u8fc7\u6700\u5927\u9650\u5236");
			break;
		case 701:
			listener.onError("\u4f60\u4eca\u5929\u5df2\u7b7e\u5230");
			break;
		case 601:
			listener.onError("\u6ca1\u6709\u8db3\u591f\u91d1\u5e01");
			break;
		case 702:
			listener.onError("\u7b7e\u5230\u9519\u8bef");
			break;
		case 602:
			listener.onError("\u4ea4\u6613\u88ab\u7981\u6b62");
			break;
		case 603:
			listener.onError("\u4ea4\u6613\u8fde\u63a5\u9519\u8bef,\u8bf7\u91cd\u8bd5");
			break;
			default:
			listener.onError("\u64cd\u4f5c\u8fd4\u56de\u9519\u8bef");
			break;
		}
	}
}
