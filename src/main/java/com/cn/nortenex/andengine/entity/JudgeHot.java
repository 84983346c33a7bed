/*
 * Sends one of three chat requests (a hot-level check, a purchase, or a close) and turns the
 * server's reply into JudgehotListener calls. Each request builds a JSON body, passes its text
 * through DESencryption.getEncString, and posts the resulting bytes on a new HttpConnect that
 * reports back to this object. The reply parser cannot tell which method was called, so the
 * re_type given to the constructor picks the branch and must match the request sent. A false state
 * is mapped from its numeric result to an error message.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.JudgehotListener;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.ExposureInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class JudgeHot implements IHttpUrl,IHttpListener{
	/**
	 * Receives every outcome of this object, whether a success callback or error text.
	 */
	JudgehotListener judgehotListener;
	/**
	 * Replaced by each request method, so only the most recently started connection is referenced.
	 */
	private HttpConnect conn;
	Context context;
	/**
	 * Chooses how a successful reply is read: 2 calls judgeBuy, 3 calls decrChat, and any other
	 * value parses result as hot-chat data. It is fixed at construction, so one instance serves
	 * one kind of request.
	 */
	int re_type;  //获取哪个类型，1是看，2是购买 3是关闭

	public JudgeHot(JudgehotListener listener,Context context,int re_type){
		this.judgehotListener = listener;
		this.context = context;
		this.re_type=re_type;
	}
	
	/**
	 * 获取活跃度相关
	 *@param uid   自己的uid
	 *@param toUid  聊天对象的uid
	 *@param level   获取级别 */
	public void judgeHot(String uid,String toUid,String level){
		conn = new HttpConnect("http://www.service-host.example/call.do?cmd=mobile.judgeHotChat", this, context);
		byte [] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("toUid", toUid);
			o.put("level", level);
			// For example, uid "1", toUid "2" and level "3" give the text
			// {"uid":"1","toUid":"2","level":"3"}, which is encoded and sent as default-charset
			// bytes.
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		// The body is set before start so that the request carries it.
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 *是否购买聊天
	 *@param loginKey   自己的登录key
	 *@param tradeKey  获取聊天对象的tradeKey
	 *@param code   获取对应的商品号 
	 *@param uid  用户的id                      */
	public void judgeBuy(String loginKey,String tradeKey,String code,String uid,String toUid){
		conn = new HttpConnect("http://www.service-host.example/call.do?cmd=mobile.mobileCommonBuy", this, context);
		byte [] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("loginKey", loginKey);
			o.put("tradeKey", tradeKey);
			o.put("code", code);
			o.put("uid", uid);
			o.put("toUid", toUid);
			// The body has the same encoding as judgeHot, with loginKey, tradeKey, code, uid and
			// toUid fields.
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	/**
     *关闭聊天
     *@param uid  自己用户的ID
     *@param toUid 聊天对象的uid */
	public void decrHotChat(String uid,String toUid){
		conn = new HttpConnect("http://www.service-host.example/call.do?cmd=mobile.decrHotChat", this, context);
		byte [] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("toUid", toUid);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * Forwards the connection's error text unchanged to judgeHotError.
	 */
	public void handleError(String err) throws IOException {
		judgehotListener.judgeHotError(err);
	}

	public void decode(InputStream in) throws IOException {
		unmashal(in);
	}
	
	private static final String TAG="JudgeHot";


	private void unmashal(final InputStream in){
		try {
			// The reply text must be a JSON object with a boolean state, or the catch below
			// reports a format error.
			String temp= Tools.seekSep(in);
			JSONObject ob = new JSONObject(temp);
			boolean state= ob.getBoolean("state");
			if(state){
				if(re_type==2){   //购买
					judgehotListener.judgeBuy();
				}else if(re_type==3){  //关闭聊天
					judgehotListener.decrChat();
				}else{                     //查看心象
					// Here result is itself JSON text and is parsed again to read its int type.
					String result=ob.getString("result");
					JSONObject jsonObject=new JSONObject(result);
					int type=jsonObject.getInt("type");
			        // Only types 0, 1 and 15 produce a callback; any other type value returns
			        // silently.
			        if(type==0){    //为0时，表明彼此只是单纯的聊天
			        	judgehotListener.judgeHot(0,null);
			        }else if(type==1){   //为1时，表明可以互相查看心象
			        	// count is passed as whatever raw value get returns, not converted to a
			        	// number.
			        	judgehotListener.judgeHot(1,jsonObject.get("count"));
			        }else if(type==15){  //爆照
			        	  ExposureInfo exposureInfo=new ExposureInfo();
			        	  exposureInfo.unmashalExposure(jsonObject);
				          judgehotListener.judgeHot(15,exposureInfo);
			        }
				}
		   
			}else{
				// On failure, result is an int code rather than JSON text.
				int result=ob.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			judgehotListener.judgeHotError("数据格式不正确");
			e.printStackTrace();
		}
	}
	/**
	 * Turns a server code into user text, for example 601 into the not-enough-gold message. Codes
	 * not listed get the generic failure message.
	 */
	private void userErrInfo(int result){
		switch(result){
			case 501:
				judgehotListener.judgeHotError("非法操作");
				break;
			case 149:
				judgehotListener.judgeHotError("你已赞过该照片");
			case 125: 
				judgehotListener.judgeHotError("用户状态校验失败");
				break;
			case 150:
				judgehotListener.judgeHotError("账号已被禁止");
				break;
			case 110:	
				judgehotListener.judgeHotError("照片数据已经超过最大限制");		
				break;
			case 250:
				judgehotListener.judgeHotError("请求头为空");
				break;
			case 300:
				judgehotListener.judgeHotError("邮箱已被注册");
				break;
			case 308:
				judgehotListener.judgeHotError("账号和密码错误");
				break;
			case 309:
				judgehotListener.judgeHotError("账号错误");
				break;
			
			case 500:
				judgehotListener.judgeHotError("连接服务器超时");
				break;
			
			case 400:
				judgehotListener.judgeHotError("旧密码错误");
				break;
			case 401:
				judgehotListener.judgeHotError("非法用户请求");
				break;
			case 601:
				judgehotListener.judgeHotError("没有足够金币");
				break;
			case 602:
				judgehotListener.judgeHotError("交易被禁止");
				break;
			case 603:
				judgehotListener.judgeHotError("交易连接错误,请重试");
				break;
			default:
				judgehotListener.judgeHotError("操作返回错误");
				break;
		}
	}
}
