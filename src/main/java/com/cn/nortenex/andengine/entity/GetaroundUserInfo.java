/*
 * Fetches users around a coordinate from a remote service and returns them as a UserInfo list
 * through an HttpMsg listener. Constructing it starts an HttpConnect on one fixed endpoint with
 * this object as callback. aroundUser then encrypts a JSON body holding longitude and latitude and
 * posts it. The reply comes back through decode, which parses it into aroundUserList and calls
 * despatch, or through handleError, which forwards the text to the listener.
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

public class GetaroundUserInfo implements IHttpUrl,IHttpListener{
	private static final String TAG="GetaroundUser";
	private HttpMsg listener=null;
	private HttpConnect conn=null;
	private List<UserInfo> aroundUserList;
	public GetaroundUserInfo(HttpMsg _listern,Context context){
		this.listener=_listern;
		if(conn==null ){
			conn=new HttpConnect("http://www.service.example/call.do?cmd=user.nearUserForAndroid", this, context);
			conn.start();
		}
	}
	/**
	 * If JSON building or encryption throws, the trace is printed and null is still passed to
	 * setPostData.
	 */
	public void aroundUser(double _longit,double _latit){
		byte[] data = null;
		try{
			JSONObject obj=new JSONObject();
			obj.put("longitude", _longit);
			obj.put("latitude",_latit);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		}catch(Exception e){
			e.printStackTrace();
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
	/**
	 * Expects a JSON object with a boolean state. When it is true, result is a JSON array string
	 * whose entries are each read with unmashalaround; when it is false, result is an integer code
	 * passed to userErrInfo. Malformed text or a missing key ends in the catch with a fixed
	 * format-error message.
	 */
	private void unmashal(InputStream in) {
		try {
			String temp= Tools.seekSep(in);
			temp.equals("");
			JSONObject ob=new JSONObject(temp);
			boolean state=ob.getBoolean("state");
			if(state){
				String result=ob.getString("result");
				JSONArray arr=new JSONArray(result);
				int size=arr.length();
				// Replaced on every successful reply, so getAroundUserList reflects only the last
				// reply and stays null until one arrives.
				aroundUserList=new ArrayList<UserInfo>(size);
				for(int i=0;i<arr.length();i++){
					JSONObject obj=arr.getJSONObject(i);
					UserInfo userInfo=new UserInfo();
					userInfo.unmashalaround(obj);
					aroundUserList.add(userInfo);
				}
				listener.despatch(aroundUserList);
			}else{
				int result=ob.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			listener.handleErrorInfo("\u6570\u636e\u683c\u5f0f\u4e0d\u6b63\u786e");
			e.printStackTrace();
		}
	}
	/**
	 * Turns a failure code into one listener message; any code not listed, such as 999, gets the
	 * default message.
	 */
	private void userErrInfo(int result){
		switch(result){
		case 501://非法操作
			listener.handleErrorInfo("\u975e\u6cd5\u64cd\u4f5c");
			break;
		case 150://账号已被禁止
			listener.handleErrorInfo("\u8d26\u53f7\u5df2\u88ab\u7981\u6b62");
			break;
		case 250:
			listener.handleErrorInfo("\u8bf7\u6c42\u5934\u4e3a\u7a7a");
			break;
		case 308://账号和密码错误
			listener.handleErrorInfo("\u8d26\u53f7\u548c\u5bc6\u7801\u9519\u8bef");
			break;
		case 309://账号错误
			listener.handleErrorInfo("\u8d26\u53f7\u9519\u8bef");
			break;
		case 300://邮箱已被注册
			listener.handleErrorInfo("\u90ae\u7bb1\u5df2\u88ab\u6ce8\u518c");
			break;
		case 400://旧密码错误
			listener.handleErrorInfo("\u65e7\u5bc6\u7801\u9519\u8bef");
			break;
		case 401:
			listener.handleErrorInfo("\u975e\u6cd5\u7528\u6237\u8bf7\u6c42");
			break;
		case 500://链接超时
			listener.handleErrorInfo("\u8fde\u63a5\u670d\u52a1\u5668\u8d85\u65f6");
			break;
		case 110:
			listener.handleErrorInfo("\u7167\u7247\u6570\u636e\u5df2\u7ecf\u8d85\u8fc7\u6700\u5927\u9650\u5236");
			break;
		// Here 901 arrives as a failure code with state false and gets its own message, unlike the
		// visitor path, where "901" comes with state true.
		case 901:
			listener.handleErrorInfo("\u6ca1\u67e5\u8be2\u5230\u6570\u636e");
			break;
		default:
			listener.handleErrorInfo("\u64cd\u4f5c\u8fd4\u56de\u9519\u8bef");
			break;
		}
	}
	public List<UserInfo> getAroundUserList(){
		return this.aroundUserList;
	}
}
