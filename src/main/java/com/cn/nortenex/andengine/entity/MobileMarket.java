/*
 * Submits a mobile-market payment confirmation as a DES-encrypted JSON body and reports the
 * outcome to an IMarketListener. The constructor starts the connection immediately, and market()
 * then sets the body. decode parses the reply, stores its boolean result in resultMM and calls
 * payResult with this object, so the listener reads the outcome through isResultMM. Failures go to
 * payError, either as a mapped message or as the code text 110.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class MobileMarket implements IHttpUrl, IHttpListener {
    /*** 调试标签 */
	private static final String TAG = MobileMarket.class.getSimpleName();
	/** 网络请求 */
	private HttpConnect conn;
	/** 回调监听 */
	private IMarketListener listener;
	
	/**
	 * Boolean outcome of a successful reply; it holds a meaningful value only after payResult has
	 * been called.
	 */
	private boolean resultMM;
	
	public MobileMarket(IMarketListener listener, Context context) {
		this.listener = listener;
		if (conn == null) {
			conn = new HttpConnect("http://www.service.example/call.do?cmd=mobile.payMobileBeanMM", this, context);
			conn.start();
		}
	}
	
 /**
  * All six values go as strings into one JSON object that is then encrypted; if anything throws, a
  * null body is set.
  */
 public void market(String uid,String code,String loginKey,String tradeKey,String tradeID,String orderID) {
    	
    	byte[] data = null;
    	try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("code", code);
			o.put("loginKey", loginKey);
			o.put("tradeKey", tradeKey);
			o.put("tradeID", tradeID);
			o.put("orderID", orderID);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
    }

	@Override
	public void handleError(String err) throws IOException {
		listener.payError(err);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		unmashal(in);
	}
	
	/**
	 * 解析
	 * 
	 * @param in inputStream
	 */
	private void unmashal(InputStream in) {
		try {
			String temp = Tools.seekSep(in);
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if (state) {
				// On success the result key is read as a boolean, while on failure the same key is
				// read as an int.
				resultMM = ob.getBoolean("result");
				listener.payResult(this);
			} else {
				int result = ob.getInt("result");
				// Codes 602 and 604 bypass the message table and send the literal "110" to
				// payError, so the listener receives a code string, not message text.
				if (result == 602 ||result == 604 ) { //602交易被禁止
					listener.payError("110");
				} else {
				userErrInfo(result);
				}
			}
		} catch (Exception e) {
			listener.payError("数据格式不正确");
			e.printStackTrace();
		}
	}

	public boolean isResultMM() {
		return resultMM;
	}

	public void setResultMM(boolean resultMM) {
		this.resultMM = resultMM;
	}
	
	/**
	 * 把错误信息返回列表监听器
	 * @param result
	 */
	private void userErrInfo(int result) {
		switch (result) {
		case 150:// 锁定
			listener.payError("账号已被禁止");
			break;
		case 308:// 账号和密码错误
			listener.payError("账号和密码错误");
			break;
		case 309:// 账号错误
			listener.payError("账号错误");
			break;
		case 300:// 邮箱已被注册
			listener.payError("邮箱已被注册");
			break;
		case 400:// 旧密码错误
			listener.payError("旧密码错误");
			break;
		case 250:// 请求头为空
			listener.payError("请求头为空");
			break;
		case 401:// 非法用户请求
			listener.payError("非法用户请求");
			break;
		case 501:// 非法操作
			listener.payError("非法操作");
			break;
		case 500:// 连接服务器超时
			listener.payError("连接服务器超时");
			break;
			case 110:// 照片数据超过最大限制
					listener.payError("照片数据已经超过最大限制");
			break;
		case 602:// 交易被禁止
			listener.payError("交易被禁止");
			break;
		default:
			listener.payError("操作返回错误");
			break;
		}
	}

}
