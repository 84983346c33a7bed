/*
 * Runs one of three gift requests against a remote service and reports the results through an
 * HttpMsg_Gift listener. The constructor's type picks the endpoint and starts an HttpConnect with
 * this object as callback. Types 1 and 3 reply with gift lists that are read by different GiftInfo
 * methods, and type 2 replies with only a status. After construction, one of getRecentGift,
 * getGiftByType or sendGift builds and encrypts a JSON body and posts it. The reply comes back
 * through decode into unmashal, where the same type steers the parsing.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg_Gift;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
* 礼物操作
*/
public class GiftOperation implements IHttpUrl,IHttpListener{
	private final static String TAG="GiftOperation";
	private HttpConnect conn;
	private HttpMsg_Gift listener;
	private List<GiftInfo> giftInfos;
	/**
	 * Decides both the endpoint and how the reply is parsed, so the request method a caller uses
	 * has to suit the type given at construction.
	 */
	private int type;
	public GiftOperation(HttpMsg_Gift _listener,Context context,int _type){
		this.listener=_listener;
		this.type=_type;
		if(conn==null){
			String url=null;
			int i=_type;
			// Only the values 1, 2 and 3 select an endpoint.
			if(i==1)
				url="http://www.service.example/call.do?cmd=mobileGift.getRecentGiftCase";
			else if(i==2)
				url="http://www.service.example/call.do?cmd=gift.userGiveGift";
			else if(i==3)
				url="http://www.service.example/call.do?cmd=gift.query";
			conn=new HttpConnect(url, this, context);
			conn.start();
		}
	}
	/** 
	    * 获取最近赠送的礼物
	    * @param uid
	*/
	public void getRecentGift(String uid){
		// Unlike the other request classes, exceptions here are swallowed without printing,
		// leaving data null for setPostData.
		byte[] data=null;
		try {
			JSONObject o=new JSONObject();
			o.put("uid", uid);
			data=DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
	}
	/** 
	    * 通过礼物类型获取相应的数据
	    * @param uid
	*/
	public void getGiftByType(String uid){
		// The body is the same as getRecentGift's; which request it becomes depends only on the
		// endpoint chosen by type.
		byte[] data=null;
		try {
			JSONObject o=new JSONObject();
			o.put("uid", uid);
			data=DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
	}
	/** 
	    * 发送礼物
	    * @param uid
	    * @param toUid
	    * @param code
	    * @param tradeKey
	    * @param loginKey
	*/
	public void sendGift(String uid,String toUid,String code,String tradeKey,String loginKey){
		// All five values go into one encrypted body, sent in a single post.
		byte[] data=null;
		try {
			JSONObject o=new JSONObject();
			o.put("uid", uid);
			o.put("toUid", toUid);
			o.put("code", code);
			o.put("tradeKey", tradeKey);
			o.put("loginKey", loginKey);
			data=DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
	}
	private void unmashal(InputStream in){
		String temp;
		try {
			temp = Tools.seekSep(in);
			JSONObject ob=new JSONObject(temp);
			boolean state=ob.getBoolean("state");
			if(state){
				// A give-gift reply carries no list, so on success the listener receives this
				// operation object itself instead of a list.
				if(type==2){
					listener.despatchGift(this);
				}else{
					String result=ob.getString("result");
					// The text "901" or the literal "null" is answered with an empty list, so the
					// listener still gets despatchGift rather than an error.
					if(result==null||result.equals("901")||result.equals("null")){
						giftInfos=new ArrayList<GiftInfo>();
						listener.despatchGift(giftInfos);
						return;
					}
					JSONArray arr;
					int size;
					switch (type) {
					case 1:
						arr=new JSONArray(result);
						size=arr.length();
						giftInfos=new ArrayList<GiftInfo>(size);
						// Type 1 entries are read with unmashalGiftCase, while type 3 below uses
						// unmashalGift; the two share this loop shape but not the field mapping.
						for(int i=0;i<arr.length();i++){
							JSONObject obj=arr.getJSONObject(i);
							GiftInfo giftInfo=new GiftInfo();
							giftInfo.unmashalGiftCase(obj);
							giftInfos.add(giftInfo);
						}
						listener.despatchGift(giftInfos);
						break;
					case 2:
						break;
					case 3:
						arr=new JSONArray(result);
						size=arr.length();
						giftInfos=new ArrayList<GiftInfo>(size);
						for(int i=0;i<arr.length();i++){
							JSONObject obj=arr.getJSONObject(i);
							GiftInfo giftInfo=new GiftInfo();
							giftInfo.unmashalGift(obj);
							giftInfos.add(giftInfo);
						}
						listener.despatchGift(giftInfos);
						break;
					}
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
	@Override
	public void handleError(String err) throws IOException {
		listener.handleErrorInfo(err);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		unmashal(in);
	}
	/**
	 * Adds codes 125, 149 and 601 to 603 to the shared account codes; unknown codes get the
	 * default message.
	 */
	private void userErrInfo(int result){
		switch(result){
		case 501://非法操作
			listener.handleErrorInfo("非法操作");
			break;
		case 150://账号已被禁止
			listener.handleErrorInfo("账号已被禁止");
			break;
		case 250:
			listener.handleErrorInfo("请求头为空");
			break;
		case 308://账号和密码错误
			listener.handleErrorInfo("账号和密码错误");
			break;
		case 309://账号错误
			listener.handleErrorInfo("账号错误");
			break;
		case 300://邮箱已被注册
			listener.handleErrorInfo("邮箱已被注册");
			break;
		case 400://旧密码错误
			listener.handleErrorInfo("旧密码错误");
			break;
		case 401:
			listener.handleErrorInfo("非法用户请求");
			break;
		case 500://链接超时
			listener.handleErrorInfo("连接服务器超时");
			break;
		case 110:
			listener.handleErrorInfo("照片数据已经超过最大限制");
			break;
		case 125:
			listener.handleErrorInfo("用户状态校验失败");
			break;
		case 149:
			listener.handleErrorInfo("你已赞过该照片");
			break;
		case 601:
			listener.handleErrorInfo("没有足够金币");
			break;
		case 602:
			listener.handleErrorInfo("交易被禁止");
			break;
		case 603:
			listener.handleErrorInfo("交易连接错误,请重试");
			break;
			default:
			listener.handleErrorInfo("操作返回错误");
			break;
		}
	}
}
