/*
 * Fetches the gift list or buys a gift, one operation per instance: type 1 chooses the list
 * endpoint and type 2 the purchase endpoint, and an HttpConnect is started on it. getGiftByType or
 * sendGift encrypts a JSON body for the connection, whose decode callback runs unmashal. unmashal
 * reports to the HttpMsg_Prop listener: on success it returns either a parsed list or the
 * purchased GiftInfo, and on failure it sends a message through userErrInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg_Prop;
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
 * 
 * 道具操作：获得礼物数据、购买礼物
 * 
 */
public class PropOperation implements IHttpUrl, IHttpListener {
	
	private static final String TAG = "PropOperation";
	
	private HttpMsg_Prop listener;

	private HttpConnect conn;
	
	private List<GiftInfo> giftInfos;
	/**
	 * Kept from sendGift because the purchase reply carries no gift data; on success this same
	 * object is handed back through buyProp.
	 */
	private GiftInfo giftInfo;
	
	/**
	 * 1 means list gifts and 2 means buy; it chooses the URL here and the reply branch in
	 * unmashal.
	 */
	private int type;
	
	public PropOperation(HttpMsg_Prop listener, Context context, int type){
		this.listener = listener;
		this.type = type;
		
		if(conn == null){
			String url = null;
			// Any other type leaves url null, which is still passed to HttpConnect.
			if(type == 1){
				url = "http://www.socialapp.example/call.do?cmd=mobile.payMobilePropList";
			} else if(type == 2){
				url = "http://www.socialapp.example/call.do?cmd=mobile.buyMobileProp";
			}
			conn = new HttpConnect(url, this, context);
			conn.start();
		}
	}
	
	/**
	 * 根据分类获得礼物数据
	 * @param uid
	 */
	public void getGiftByType(String uid){
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			// As in sendGift, an exception while building or encrypting is swallowed and a null
			// body is passed on.
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
	}
	
	/**
	 * 购买或赠送礼物
	 * @param uid
	 * @param toUid
	 * @param code
	 * @param tradeKey
	 * @param loginKey
	 */
	public void sendGift(String uid, String toUid, String code, String tradeKey, String loginKey, GiftInfo giftInfo){
		this.giftInfo = giftInfo;
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			o.put("uid", uid);
			o.put("toUid", toUid);
			o.put("code", code);
			o.put("tradeKey", tradeKey);
			// The trade and login keys travel only inside the DES-encrypted body.
			o.put("loginKey", loginKey);
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
	}
	
	private void unmashal(InputStream in){
		try {
			String temp = Tools.seekSep(in);
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if(state){
				// For a purchase, a true state alone counts as success and the result field is not
				// read.
				if(type == 2){
					listener.buyProp(giftInfo);
				} else {
					String result = ob.getString("result");
					// A result of "901" or the literal "null" produces an empty list through
					// despatchProp instead of an error.
					if((result != null) && !result.equals("901") && !result.equals("null")){
						JSONArray arr = new JSONArray(result);
						int size = arr.length();
						// A new list is built for each reply, sized to the array; each element is
						// filled through GiftInfo.unmashalGift.
						giftInfos = new ArrayList<GiftInfo>(size);
						for(int i = 0; i < arr.length(); i++){
							JSONObject obj = arr.getJSONObject(i);
							GiftInfo giftInfo = new GiftInfo();
							giftInfo.unmashalGift(obj);
							giftInfos.add(giftInfo);
						}
						listener.despatchProp(giftInfos);
					} else {
						giftInfos = new ArrayList<GiftInfo>();
						listener.despatchProp(giftInfos);
					}
				}
			}else {
				int result  = ob.getInt("result");
				userErrInfo(result);
			}
		} catch (Exception e) {
			// Any parse failure, including one in a single gift entry, suppresses the list and
			// reports this format message.
			listener.handleErrorInfo("数据格式不正确");
			e.printStackTrace();
		}
	}
	
	@Override
	public void decode(InputStream inputStream) throws IOException {
		unmashal(inputStream);
	}

	@Override
	public void handleError(String err) throws IOException {
		listener.handleErrorInfo(err);
	}
	
	/**
	 * Same mapping as the other request classes, with 601 to 603 added for coin and trade
	 * failures; unknown codes get the generic message.
	 */
	private void userErrInfo(int result){
		switch (result) {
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
		case 150:
			listener.handleErrorInfo("账号已被禁止");
			break;
		case 250: 
			listener.handleErrorInfo("请求头为空");
			break;
		case 300:
			listener.handleErrorInfo("邮箱已被注册");
			break;	
		case 110:
			listener.handleErrorInfo("照片数据已经超过最大限制");
			break;
		case 308:
			listener.handleErrorInfo("账号和密码错误");
			break;
		case 309: 
			listener.handleErrorInfo("账号错误");
			break;
		case 400:
			listener.handleErrorInfo("旧密码错误");
			break;
		case 401:
			listener.handleErrorInfo("非法用户请求");
			break;
		case 500:
			listener.handleErrorInfo("连接服务器超时");
			break;
		case 501: 
			listener.handleErrorInfo("非法操作");
			break;
		default: // 其他情况
			listener.handleErrorInfo("操作返回错误");
			break;
		}
	}
	
}
