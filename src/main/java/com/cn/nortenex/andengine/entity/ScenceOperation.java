/*
 * Sends scene requests to a URL chosen by the caller and decodes the replies into ScenceInfo,
 * GiftInfo and GiftInfoExtra objects for the supplied HttpMsg. requestActions records the action
 * code and page index, then posts an encrypted JSON body built from a map. decode reads those
 * stored values to pick the parser and to tag the callback. The values from the latest
 * requestActions call are the ones decode uses.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.GiftInfoExtra;
import com.cn.nortenex.andengine.model.ScenceInfo;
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

public class ScenceOperation extends BaseRequstClass implements IHttpUrl,IHttpListener{
	/**
	 * Uses the runtime class name, so subclasses log under their own name.
	 */
	private String TAG =getClass().getName();
	private HttpMsg mHttpMsg;
	private HttpConnect conn;
	/**
	 * Set by each requestActions call; it stays 0 until the first request.
	 */
	private int type;
	private int pageIndex;
	public ScenceOperation(Context context,HttpMsg httpMsg,String url) {
		mHttpMsg = httpMsg;
		Log.v(TAG, url);
		conn = new HttpConnect(url, this, context);
	}
	
	public void requestActions(final int action,Map<String, Object> map,int pageIndex){
		// Stored before sending, because decode needs both values to choose a parser and to tag
		// the reply.
		type = action;
		this.pageIndex = pageIndex;
		byte[] data = null;
		try {
			JSONObject o = new JSONObject();
			Iterator<String> it=map.keySet().iterator();
			while(it.hasNext()){
				String key=it.next();
				Object value=map.get(key);
				if (value!=null) {
					o.put(key, value);
				}
			}
			Log.v(TAG, o.toString());
			data = DESencryption.getEncString(o.toString()).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);
		conn.start();
	}

	@Override
	public void handleError(String msg) throws IOException {
		mHttpMsg.handleErrorInfo(msg, 0, type);
	}

	@Override
	public void decode(InputStream in) throws IOException {
		// Called outside the try, so an IOException from reading the stream goes to the caller
		// instead of being turned into an error callback.
		String tmp = Tools.seekSep(in);
		Log.v(TAG, tmp);
		try {
			JSONObject object = new JSONObject(tmp);
			// optBoolean gives false when "state" is missing, so such replies take the error
			// branch instead of throwing.
			boolean state = object.optBoolean("state");
			if (state) {
				switch (type) {
				case 5300:
					// Bean and diamond counts default to 0 and travel as the second and third
					// despatch arguments next to the list.
					mHttpMsg.despatch(decodeListInfo(object, true), object.optInt("bean", 0), 
							object.optInt("diamond", 0), type, pageIndex, 0);
					break;
				case 5301:
					mHttpMsg.despatch(decodeListInfo(object, false), object.optInt("bean", 0), 
							object.optInt("diamond", 0), type, pageIndex, 0);
					break;
				case 5302:
					// Two lists in one callback: the "carScene" array first and the "vipScene"
					// array second.
					mHttpMsg.despatch(decodeMineScenceInfo(object, "carScene"), 
							decodeMineScenceInfo(object, "vipScene"), 
							null, type, pageIndex, 0);
					break;
				case 5303:
					// Here the first three arguments are a number and two strings, and sceneCode
					// goes in the last slot, which the other cases leave as 0.
					mHttpMsg.despatch(object.optInt("stopType", 0), 
							object.optString("result", ""),
							object.optString("picUrls", ""),
							type, pageIndex, object.optInt("sceneCode", 0));
					break;
				case 5304:
					returnCarScenceDetail(object);
					break;
				case 5305: 
					returnVipScenceDetail(object);
					break;
				default:
					// Unknown action codes produce no callback at all.
					break;
				}
			}else {
				int result = object.optInt("result");
				String error = object.optString("msg");
				// optString gives "" for a missing message; an empty message skips errInfo and is
				// passed on as it is with the server code.
				if (error == null||error.equals("")) {
					mHttpMsg.handleErrorInfo("", result, type);
				} else {
					errInfo(mHttpMsg, type, result, error);
				}
			}
		}  catch (Exception e) {
			e.printStackTrace();
			// Parse failures and exceptions from the callbacks end here with code 0.
			errInfo(mHttpMsg, type, 0, "请求失败，请稍后再试...");
		}
	}
	/**
	 * 获取座驾详情
	 * @param ob
	 * @throws JSONException 
	 */
	private void returnCarScenceDetail(JSONObject ob) throws JSONException {
		// The "info" extras are parsed whether or not the result array is valid; an invalid result
		// gives an empty list, not null.
		String result = ob.optString("result");
		List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
		GiftInfoExtra gInfoExtra = new GiftInfoExtra();
		gInfoExtra.analyzePropExtra(ob.optJSONObject("info"));
		if (MyTool.stringValid(result)) {
			JSONArray arr = new JSONArray(result);
			int size = arr.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = arr.getJSONObject(i);
				GiftInfo giftInfo = new GiftInfo();
				giftInfo.analyzeProp(obj);
				giftInfos.add(giftInfo);
			}
		}
		mHttpMsg.despatch(giftInfos, gInfoExtra, null, type, pageIndex, 0);
	}
	
	/**
	 * The detail object comes from "info"; if that key is missing, decodeVipDetail gets null.
	 */
	private void returnVipScenceDetail(JSONObject object) {
		ScenceInfo info = new ScenceInfo();
		info.decodeVipDetail(object.optJSONObject("info"));
		mHttpMsg.despatch(info, null, null, type, pageIndex, 0);
	}

	/**
	 * 解析场景首页场景列表数据处理
	 * @param object
	 * @param car true 为获取座驾列表信息，false则是vip场景信息
	 */
	private List<ScenceInfo> decodeListInfo(JSONObject object,boolean car) {
		List<ScenceInfo> infos = new ArrayList<ScenceInfo>();
		JSONArray array;
		if (car) {
			array = object.optJSONArray("car");
		} else {
			array = object.optJSONArray("scene");
		}
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				ScenceInfo info = new ScenceInfo();
				if (car) {
					info.decodeSecnceCarInfo(obj);
				} else {
					info.decodeScenceVipInfo(obj);
				}
				infos.add(info);
			}
		}
		return infos;
	}

	/**
	 * 获取我的场景
	 * @param object
	 * @param key  carScene:我的座驾场景。  vipScene：我的vip场景
	 */
	private List<ScenceInfo> decodeMineScenceInfo(JSONObject object,String key) {
		List<ScenceInfo> infos = new ArrayList<ScenceInfo>();
		JSONArray array = object.optJSONArray(key);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				ScenceInfo info = new ScenceInfo();
				info.decodeScenceMine(obj);
				infos.add(info);
			}
		}
		return infos;
	}
}
