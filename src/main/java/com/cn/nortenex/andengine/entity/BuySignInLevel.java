/*
 * Sends a buy-sign-in-level request and reports the resulting user data or an error to a
 * SignInListener. The constructor creates the HttpConnect with this object as its callback and
 * starts it at once. buysignInLevel only builds the DES-encrypted JSON body and passes it to
 * setPostData. On a successful reply, decode parses the result string as a JSON object into a new
 * UserInfo and calls buyCompletion with true. Otherwise the numeric result code is turned into a
 * message for onError.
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

public class BuySignInLevel implements IHttpListener, IHttpUrl {
	private static final String TAG = "BuySignInLevel";
	
	private HttpConnect conn;
	private SignInListener listener;
	
	public BuySignInLevel(SignInListener listener, Context context){
		this.listener = listener;
		// conn is always null at this point in a new instance, so the connection is always created
		// and started here.
		if(conn == null){
			conn = new HttpConnect("http://www.meetapp.example/call.do?cmd=mobile.buySignInLevel", 
					BuySignInLevel.this, context);
			conn.start();
		}
	}
	
	/**
	 * All five values go in one body; this method does not start the connection itself.
	 */
	public void buysignInLevel(int gender, String loginKey, String tradeKey, String code, String uid){
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("loginKey", loginKey);
			obj.put("gender", gender);
			obj.put("tradeKey", tradeKey);
			obj.put("code", code);
			obj.put("uid", uid);
			// If encoding fails, the stack trace is printed and a null body is passed to
			// setPostData.
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);
	}
	
	@Override
	public void handleError(String err) throws IOException {
		// Transport errors reported by HttpConnect are passed to onError unchanged.
		listener.onError(err);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		String temp = Tools.seekSep(in);
		try {
			JSONObject o = new JSONObject(temp);
			boolean state = o.getBoolean("state");
			if(state){
				// The result field is itself a JSON string and is parsed a second time into an
				// object.
				String result = o.getString("result");
				JSONObject obj = new JSONObject(result);
				UserInfo userInfo = new UserInfo();
				userInfo.buySingnLevel(obj);
				// The boolean argument is always true here; failures reach the listener only
				// through onError.
				listener.buyCompletion(userInfo, true);
			} else {
				int result = o.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			listener.onError("数据格式不正确");
			e.printStackTrace();
		}
	}
	
	/**
	 * Codes 601 to 603 cover trade failures; any code not listed gives a generic message.
	 */
	private void userErrInfo(int result) {
		switch (result) {
		case 110:
			listener.onError("照片数据已经超过最大限制");
			break;
		case 501:
			listener.onError("非法操作");
			break;
		case 601:
			listener.onError("没有足够金币");
			break;
		case 602:
			listener.onError("交易被禁止");
			break;
		case 603:
			listener.onError("交易连接错误,请重试");
			break;
		default:
			listener.onError("操作返回错误");
			break;
		}
	}
}
