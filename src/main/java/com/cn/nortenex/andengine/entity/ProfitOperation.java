/*
 * Sends one coin or withdrawal request to the server and decodes the reply according to the
 * request kind. The constructor turns type (6060 to 6065) into a command name and builds one
 * reusable connection. requestActions or requestActionsWithPageIndex then serialize a map to JSON,
 * DES-encrypt it as POST data and start the connection. The connection calls back decode, which
 * branches on the same type. decode reports results or errors to HttpMsg, always tagged with type
 * so one handler can serve several requests.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.ProfitInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfitOperation extends BaseRequstClass implements IHttpUrl, IHttpListener{

	/**
	 * type picks both the command in the URL and the branch taken in decode, so both must agree on
	 * the same code.
	 */
	private int type;
	/**
	 * This is only set by requestActionsWithPageIndex; it is echoed back in dispatches for 6061
	 * and 6063 to 6065 and stays 0 otherwise.
	 */
	private int pageIndex;
	private HttpMsg mHttpMsg;
	private String TAG;
	private HttpConnect conn;
	
	public ProfitOperation(Context context,HttpMsg httpMsg,int type) {
		this.type = type;
		String url = "http://api.app.example/call.do?cmd=";
		switch (type) {
		case 6060://提取收益
			url+="coin.getWithdrawInfo";
			break;
		case 6061://获取金币折现率
			url+="coin.getCoinExchangeList";
			break;
		case 6062://兑换现金
			url+="coin.coinExchange";
			break;
		case 6063://绑定微信
			url+="coin.boundWechat";
			break;
		case 6064://收益提取申请
			url+="coin.handleWithdraw";
			break;
		case 6065://获取提现记录
			url+="coin.getWithdrawRecord";
			break;
		// An unknown type leaves the URL ending in "cmd=", and a successful reply then dispatches
		// nothing.
		default:
			break;
		}
		TAG = this.getClass().getName();
		mHttpMsg = httpMsg;
		Log.v(TAG, url);
		// The connection is created once here and reused by every request call on this instance.
		conn = new HttpConnect(url, this, context);
	}

	public void requestActions(Map<String,Object> map) {
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			Iterator<String> iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Object val = map.get(key);
				// Null map values are left out, so those keys are absent from the JSON sent.
				if (val != null) {
					obj.put(key, val);
				}
			}
			Log.v(TAG, obj.toString());
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);
		conn.start();
	}
	public void requestActionsWithPageIndex(Map<String,Object> map,int pageIndex) {
		// The page index is stored before sending so decode can return it with the result.
		this.pageIndex = pageIndex;
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			Iterator<String> iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Object val = map.get(key);
				if (val != null) {
					obj.put(key, val);
				}
			}
			Log.v(TAG, obj.toString());
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);
		conn.start();
	}


	@Override
	public void handleError(String err) throws IOException {
		mHttpMsg.handleErrorInfo(err, 0, type);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		String tmp = Tools.seekSep(in);
		Log.v(TAG, tmp);
		try {
			JSONObject object = new JSONObject(tmp);
			 // optBoolean yields false when "state" is missing, so that case takes the error
			 // branch.
			 boolean state = object.optBoolean("state");
			 if (state) {
				switch (type) {
				case 6060:
					ProfitInfo info = new ProfitInfo();
					info.decodeDrawInfo(object);
					mHttpMsg.despatch(info,null,null, type, 0, 0);
					break;
				case 6061:
					returnProfitList(object);
					break;
				case 6062:
					// The int slot carries the remaining coin count, which defaults to 0 when
					// "remainCoin" is absent.
					mHttpMsg.despatch("兑换成功",null,null, type, object.optInt("remainCoin", 0), 0);
					break;
				case 6063:
					 mHttpMsg.despatch(object.optString("msg",""),null,null, type, pageIndex, 0);
					break;
				case 6064:
					 mHttpMsg.despatch(object.optString("msg",""),null,null, type, pageIndex, 0);
					break;
				case 6065:
					 returnProfitHistory(object);
					break;
				default:
					break;
				}
				
			 }else {
				int result = object.optInt("result");
				String msg = object.optString("msg");
				if (msg != null
						&& !msg.equals("")) {
					errInfo(mHttpMsg, type, result,msg);
				} else {
					mHttpMsg.handleErrorInfo("",result, type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// JSON errors are reported with code 0 and a generic retry message.
			errInfo(mHttpMsg, type, 0,"请求失败，请稍后再试...");
		}
	}

	private void returnProfitHistory(JSONObject object) {
		String result = object.optString("result");
		List<ProfitInfo> infos = new ArrayList<ProfitInfo>();
		// A missing, empty or "null" result gives an empty list, which is still dispatched.
		if (result == null || result.equals("")|| result.equals("null")) {
		}else {
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					ProfitInfo info = new ProfitInfo();
					info.decodeHistory(obj);
					infos.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The total amount is passed in the second slot and defaults to 0 when "totalAmt" is
		// absent.
		mHttpMsg.despatch(infos, object.optInt("totalAmt", 0),null, type, pageIndex, 0);
	}

	/**
	 * Works like returnProfitHistory, but it decodes exchange-rate items and sends no total.
	 */
	private void returnProfitList(JSONObject object) {
		String result = object.optString("result");
		List<ProfitInfo> infos = new ArrayList<ProfitInfo>();
		if (result == null || result.equals("")|| result.equals("null")) {
		}else {
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					ProfitInfo info = new ProfitInfo();
					info.decodeProfitInfo(obj);
					infos.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mHttpMsg.despatch(infos, null,null, type, pageIndex, 0);
	}
}
