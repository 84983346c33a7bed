/*
 * Queries a remote service for users near a coordinate or, when built with type 2, for visitors,
 * and returns the parsed UserInfo lists through an HttpMsg listener. The constructor picks one of
 * two endpoints by type and starts an HttpConnect bound to this object. A caller then uses
 * visitor, userLongitLatit or moreNearUser to build a JSON body, encrypt it with DESencryption and
 * pass it to setPostData. The connection reports back through decode or handleError. decode parses
 * the reply into nearUserList, which getNearUserList exposes after a successful reply.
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

public class GetNearbyUserInfo implements IHttpUrl,IHttpListener{
	private static final String TAG="NearUserInfo";
	private HttpMsg listener=null;
	private HttpConnect conn=null;
	private List<UserInfo> nearUserList;
	/**
	 * Set once at construction: 2 selects the visitor endpoint and visitor parsing, and any other
	 * value selects the nearby endpoint and nearby parsing.
	 */
	private int type;
	public GetNearbyUserInfo(HttpMsg _listern,Context context,int Type){
		this.listener=_listern;
		type=Type;
		String url=null;
		// Only the value 2 is special; 0, 1 or 3, for example, all reach the nearby-by-condition
		// endpoint.
		if(Type==2)
			url="http://www.service.example/call.do?cmd=mobileVisit.query";
		else
			url="http://www.service.example/call.do?cmd=mobile.nearUserByCodition";
		if(conn==null ){
			conn=new HttpConnect(url, this, context);
			conn.start();
		}
	}
	/**
	 * If building or encrypting the body throws, the trace is printed and null is still passed to
	 * setPostData.
	 */
	public void visitor(double _longit,double _latit,int pageIndex){
		byte[] data = null;
		try{
			JSONObject obj=new JSONObject();
			obj.put("longitude", _longit);
			obj.put("latitude",_latit);
			obj.put("pageIndex",pageIndex);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		}catch(Exception e){
			e.printStackTrace();
		}
		conn.setPostData(data);
	}
	/**
	 * _uid is not put into the body; only the coordinates and a fixed curOrder of "0" are sent.
	 */
	public void userLongitLatit(String _uid,double _longit,double _latit){
		byte[] data = null;
		try{
			JSONObject o=new JSONObject();
			o.put("longitude", _longit);
			o.put("latitude",_latit);
			o.put("curOrder", "0");
			data = DESencryption.getEncString(o.toString()).getBytes();
		}catch(Exception e){
			e.printStackTrace();
		}
		conn.setPostData(data);
	}
	/**
	 * The type parameter here is a request field and is separate from the type field chosen at
	 * construction.
	 */
	public void moreNearUser(List<Long> _uid,double _longit,double _latit,int type,int date){
		JSONArray array=new JSONArray();
		for(int i=0;i<_uid.size();i++)
			try {
				// Each id goes to its own index, so a list of 3 ids fills positions 0 to 2; an
				// empty list sends an empty uidList.
				array.put(i, _uid.get(i));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		byte[] data = null;
		try{
			JSONObject o=new JSONObject();
			o.put("uidList", array);
			o.put("longitude", _longit);
			o.put("latitude",_latit);
			o.put("type", type);
			o.put("date", date);
			o.put("curOrder", "0");
			data = DESencryption.getEncString(o.toString()).getBytes();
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
	 * Expects a JSON object whose boolean state picks the branch. On true, result is a JSON array
	 * string of users; on false, result is an integer code mapped to a message. Any parse failure
	 * or missing key lands in the catch, which reports a fixed format-error message instead of a
	 * list.
	 */
	private void unmashal(InputStream in) {
		try {
			String temp= Tools.seekSep(in);
			temp.equals("");
			JSONObject ob=new JSONObject(temp);
			boolean state=ob.getBoolean("state");
			if(state){
				String result=ob.getString("result");
				if(type==2){
					// For visitor queries the result string "901" goes to handleErrorInfo instead
					// of being parsed as an array.
					if(result.equals("901"))
						listener.handleErrorInfo("\u6ca1\u6709\u4eba\u8bbf\u95ee\u4f60");
					else{
						JSONArray arr=new JSONArray(result);
						int size=arr.length();
						// The list is rebuilt on each successful reply, so getNearUserList returns
						// only the latest result, and null before any reply has arrived.
						nearUserList=new ArrayList<UserInfo>(size);
						for(int i=0;i<arr.length();i++){
							JSONObject obj=arr.getJSONObject(i);
							UserInfo userInfo=new UserInfo();
							userInfo.unmashalVisit(obj);
							nearUserList.add(userInfo);
						}
						listener.despatch(nearUserList);
					}
				}else{
					JSONArray arr=new JSONArray(result);
					int size=arr.length();
					nearUserList=new ArrayList<UserInfo>(size);
					for(int i=0;i<arr.length();i++){
						JSONObject obj=arr.getJSONObject(i);
						UserInfo userInfo=new UserInfo();
						userInfo.unmashalnearby(obj);
						nearUserList.add(userInfo);
					}
					listener.despatch(nearUserList);
				}
			}else{
				// Codes without a case, such as 999, fall through to the default message.
				int result=ob.getInt("result");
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
				default:
					listener.handleErrorInfo("\u64cd\u4f5c\u8fd4\u56de\u9519\u8bef");
					break;
				}
			}
		} catch (Exception e) {
			listener.handleErrorInfo("\u6570\u636e\u683c\u5f0f\u4e0d\u6b63\u786e");
			e.printStackTrace();
		}
		
	}
	public List<UserInfo> getNearUserList(){
		return this.nearUserList;
	}
}
