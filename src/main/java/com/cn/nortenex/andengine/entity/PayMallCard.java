/*
 * Sends a card payment request and reports the outcome to an HttpMsg listener. The constructor
 * creates and starts one HttpConnect and passes this object as the callback. payMall later gives
 * that connection the encrypted request body. The reply arrives through decode and is parsed in
 * unmashal. Success text goes to despatch; failure text or any parsing problem goes to
 * handleErrorInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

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
 * 支付卡
 */
public class PayMallCard implements IHttpUrl, IHttpListener {
	private HttpMsg listener = null;
	private HttpConnect conn = null;
	@SuppressWarnings("unused")
	private static final String TAG = "PayMallCard";
	
	public PayMallCard(HttpMsg http , Context c) {
		listener = http;
		if (conn == null) {
			conn = new HttpConnect("http://www.service.example/call.do?cmd=mobile.payMobileBeanCard", this, c);
			conn.start();
		}
	}

	/**
	 * All eight values are sent as JSON strings under fixed keys. The JSON is DES-encrypted
	 * through DESencryption and encoded with the platform default charset. If building or
	 * encrypting throws, data stays null and is still passed to setPostData.
	 */
	public void payMall(String uid,String LoginKey, String mobileBeans, String cost, String cardNumber,
			String cardPwd, String bossType, String channel) {
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);
			obj.put("loginKey", LoginKey);
			obj.put("mobileBeans", mobileBeans);
			obj.put("cost", cost);
			obj.put("cardNumber", cardNumber);
			obj.put("cardPwd", cardPwd);
			obj.put("bossType", bossType);
			obj.put("channel", channel);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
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
	
	@SuppressWarnings("unused")
	private void unmashal(InputStream in) {
		try {
			String temp = Tools.seekSep(in);
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				String result = ob.getString("result");
				listener.despatch(result); // 充值成功
			} else {
				// Unlike the list classes, the failure branch reads result as text and forwards it
				// unchanged, so no code-to-message table is used here.
				String result = ob.getString("result");
				listener.handleErrorInfo(result);
				return;
			}
		} catch (Exception e) {
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}	
	}

	
}
