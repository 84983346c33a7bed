/*
 * Requests payment orders from a single recharge command. Each get method builds a JSON body with
 * loginKey, code, uid, toUid, channel and a fixed payment type (8, 14, 7 or 13), encrypts it with
 * DESencryption, sets it as post data and starts the shared HttpConnect. The connection then calls
 * decode or handleError. decode chooses how to read the reply by the type code given to the
 * constructor (1908, 1909, 1910 or 1920), not by which get method was called, so the constructor
 * type has to match the request issued. position is never assigned here, so results always carry
 * 0.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 此类描述的是：购买功能  
 * 类名： RechargeBuyOperation.java 
 *
 * 描述：购买功能  
 *
 */
public class RechargeBuyOperation extends BaseRequstClass implements IHttpListener,IHttpUrl {
	public static final String TAG = "RechargeOperation";
	
	private HttpMsg httpMsg;
	private int type;
	private int position;

	public HttpConnect conn = null;
	Context context;
	
	public RechargeBuyOperation(Context context,HttpMsg httpMsg,int type){
		this.context=context;
		this.httpMsg = httpMsg;
		this.type = type;
		String url = "http://service.example/call.do?cmd=mobileTrade.sceneCharge";
		conn = new HttpConnect(url, this, context);
	}
	
	/**
	 * 方法的描述：获取支付宝订单
	 * @return void
	 */
	public void getAlipayOrder(String loginKey,int code,String uId,String channel, String toUid){
		byte[] data = null;
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("loginKey", loginKey);
			object.put("code", code);
			// Payment type 8 here; the other order methods differ mainly in this value, using 14,
			// 7 and 13.
			object.put("type", 8);
			object.put("uid", uId);
			object.put("toUid", toUid);
			object.put("channel", channel);
			// If building or encrypting throws, data stays null and the request is still sent.
			data = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * 方法的描述：获取银联订单的id
	 * @return void
	 */
	public void getUnionpayOrder(String loginKey,int code,String uId, String channel, String toUid){

		byte[] data = null;
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("uid", uId);
			object.put("code", code);
			object.put("loginKey", loginKey);
			object.put("toUid", toUid);
			object.put("channel", channel);
			object.put("type", 14);
			data = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);
		conn.start();
	}
	
	/**
	 * 方法的描述：获取微信订单信息
	 * @return void
	 */
	public void getWechatOrder(String loginKey,int code,String uId, String channel, String toUid){
		byte[] data = null;
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("uid", uId);
			object.put("code", code);
			object.put("type", 7);
			object.put("loginKey", loginKey);
			object.put("toUid", toUid);
			object.put("channel", channel);
			data = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);
		conn.start();
		
	}
	
	/**
	 * 方法的描述：获取微信订单信息
	 * @return void
	 */
	public void getWechatByZWX(String uid,String loginKey,int code, String channel, String toUid){
		byte[] data = null;
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("uid", uid);
			object.put("loginKey", loginKey);
			object.put("code", code);
			object.put("type", 13);
			object.put("channel", channel);
			object.put("toUid", toUid);
			data = DESencryption.getEncString(object.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);
		conn.start();
	}

	@Override
	public void handleError(String errorMessage) throws IOException {
		httpMsg.handleErrorInfo(errorMessage,0,type);
	}
	@Override
	public void decode(InputStream is) throws IOException {
		try {
			String json = Tools.seekSep(is);
			Log.v(TAG, "类型+" + type + ":" + json);
			JSONObject object = new JSONObject(json);
			// When state is false, the error code in result and the text in msg go to userErrInfo.
			boolean hasNext = object.getBoolean("state");
			if(hasNext){
				switch (type) {
				case 1908:
					// Passes the result text, or an empty string if it is absent.
					httpMsg.despatch(object.optString("result",""), null, null, type,position,0);
					break;
				case 1909:
					// Type 1909 needs respCode "00" and a tn that is not blank and not the literal
					// null. Otherwise respMsg, or a fixed text when respMsg is empty, is reported
					// as an error.
					if(object.optString("respCode", "").equals("00")){
						String temp = object.optString("tn", "");
						if(temp.trim().equals("") || temp.equals("null")){
							httpMsg.handleErrorInfo("返回数据错误", 0,type);
						}else{
							httpMsg.despatch(temp, null, null, type,position,0);
						}
					}else{
						String message = object.optString("respMsg", "");
						if(message.equals("") || message.equals("null")){
							message = "返回数据错误";
						}
						httpMsg.handleErrorInfo(message, 0,type);

					}
					break;
				case 1910:
					httpMsg.despatch(object.optString("result",""), null, null, type,position,0);
					break;
				case 1920:
					// Type 1920 hands the whole raw JSON text to the listener unparsed.
					httpMsg.despatch(json, null, null, type,position,0);
					break;
				default:
					// Any other constructor type is reported as an error even when state is true.
					httpMsg.handleErrorInfo("请求错误", 0,type);
					break;
				}
						
			}else{
				int errCode = object.optInt("result");
				String msg = object.optString("msg","");
				userErrInfo(errCode, msg);
			}

		} catch (Exception e) {
			// Any read or parse failure, such as a missing state key, gives the fixed failure
			// message with code 0.
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0,type);
		}

	}
	
	/**
	 * 方法的描述：获取用户错误信息
	 * @return void
	 */
	private void userErrInfo(int errCode,String msg){
		// The server's msg is passed through along with errCode. Only an empty or literal null msg
		// falls back to returnErrInfo(errCode).
		if(msg == null || msg.equals("") || msg.equals("null")){
			httpMsg.handleErrorInfo(returnErrInfo(errCode),errCode,type);
		}else{
			httpMsg.handleErrorInfo(msg, errCode,type);
		}
	}
}
