/*
 * Runs one VIP-related API call per instance: the constructor picks the endpoint from the numeric
 * type and builds the HttpConnect, getData encrypts and posts the request, and the connection
 * calls back decode or handleError. decode checks the reply's state flag and uses the same type to
 * choose a parser, which turns JSON arrays into VipInfo lists or other model objects and hands
 * them to HttpMsg.despatch. Every failure path goes to HttpMsg.handleErrorInfo tagged with the
 * type, so the receiver can tell which request failed. position is stored by getData and returned
 * only with purchase and update replies.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.VipCenterNewInfo;
import com.cn.nortenex.andengine.model.VipInfo;
import com.cn.nortenex.andengine.model.VipTypeInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipOperation extends BaseRequstClass implements IHttpListener,
		IHttpUrl {
	private HttpMsg httpMsg;
	/**
	 * Request code chosen by the caller. It fixes the URL in the constructor and the decoding
	 * branch in decode, so one instance serves one kind of request.
	 */
	private int type;
	public HttpConnect conn = null;
	Context context;
	public static final String TAG = "UserinfoOperation";
	/**
	 * Caller's index, saved by getData and passed back as the last despatch argument for types
	 * 1344 and 1348, so a reply can be matched to the item it came from.
	 */
	private int position;

	public VipOperation(Context context, HttpMsg httpMsg, int type) {
		this.context = context;
		this.httpMsg = httpMsg;
		this.type = type;
		String url = "";
		switch (type) {
		case 1341:
			url = "http://api.service.example/call.do?cmd=vip.getInfoCenter";
			break;

		case 1342:
			url = "http://api.service.example/call.do?cmd=vip.getVipScene";
			break;

		case 1343:
			url = "http://api.service.example/call.do?cmd=vip.getVipScneneDetail";
			break;

		case 1344:
			url = "http://api.service.example/call.do?cmd=vip.buyVip";
			break;

		case 1348:
			url = "http://api.service.example/call.do?cmd=vip.updateVipScene";
			break;

		case 5306:
			url = "http://api.service.example/call.do?cmd=vip.vipCenter480";
			break;

		case 5307:
			url = "http://api.service.example/call.do?cmd=vip.getVipScneneDetail480";
			break;
		}
		if (url == null) {
			url = "http://api.service.example/call.do?cmd=";
		}
		// The connection is given this object as its listener, so decode and handleError run for
		// the replies to this instance's requests.
		conn = new HttpConnect(url, this, context);
	}

	public void getData(HashMap<String, Object> mp, int position) {
		this.position = position;
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			// Entries with null values are dropped rather than sent as JSON null; for example
			// {uid=5, page=null} becomes {"uid":5}.
			Iterator<String> iter = mp.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Object val = mp.get(key);
				if (val != null) {
					obj.put(key, val);
				}
			}
			// The JSON text is DES-encrypted as a string, and the bytes of that result become the
			// request body.
			data = DESencryption.getEncString(obj.toString()).getBytes();
			Log.d(TAG, obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The body is set before start, so the request is sent with it.
		conn.setPostData(data);
		conn.start();
	}

	@Override
	public void handleError(String msg) throws IOException {
		httpMsg.handleErrorInfo(msg, 0, type);
	}

	/**
	 * 获取Vip中心：解析特权列表(info)与vip列表(vip)
	 * 
	 * @param jsonObject
	 */
	private void returnVipCenter(JSONObject jsonObject) {
		try {
			String info = jsonObject.optString("info", "");
			String vip = jsonObject.optString("vip");
			List<VipInfo> vipInfos = new ArrayList<VipInfo>();
			List<VipInfo> vInfos = new ArrayList<VipInfo>();
			JSONArray jsonArray;
			int length = 0;
			// Each list is filled only when its field passes MyTool.stringValid; otherwise it
			// stays empty and is still dispatched.
			if (MyTool.stringValid(info)) {
				jsonArray = new JSONArray(info);
				length = jsonArray.length();

				for (int i = 0; i < length; i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					VipInfo vipInfo = new VipInfo();
					vipInfo.parseVipRivilege(object);
					vipInfos.add(vipInfo);
				}
			}
			if (MyTool.stringValid(vip)) {
				jsonArray = new JSONArray(vip);
				length = jsonArray.length();

				for (int i = 0; i < length; i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					VipInfo vipInfo = new VipInfo();
					vipInfo.parseVipInfo(object);
					vInfos.add(vipInfo);
				}
			}
			// Privileges fill the first list and VIP entries the second. A malformed element in
			// either array aborts both lists and reports the generic failure instead.
			httpMsg.despatch(vipInfos, vInfos, null, type, 0, 0);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}

	}

	/**
	 * 解析vip类型列表(shop)
	 * 
	 * @param jsonObject
	 */
	private void returnType(JSONObject jsonObject) {
		try {
			String shop = jsonObject.optString("shop", "");
			List<VipInfo> vipInfos = new ArrayList<VipInfo>();
			if (MyTool.stringValid(shop)) {
				JSONArray jsonArray = new JSONArray(shop);
				int length = jsonArray.length();

				for (int i = 0; i < length; i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					VipInfo vipInfo = new VipInfo();
					vipInfo.parseVipType(object);
					vipInfos.add(vipInfo);
				}
			}
			// The one list is passed in both list slots of despatch.
			httpMsg.despatch(vipInfos, vipInfos, null, type, 0, 0);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}

	}

	/**
	 * 解析VIP购买选项列表(result)
	 * 
	 * @param jsonObject
	 */
	private void returnVipBuyList(JSONObject jsonObject) {
		try {
			String result = jsonObject.optString("result", "");
			List<VipInfo> vipInfos = new ArrayList<VipInfo>();
			if (MyTool.stringValid(result)) {
				JSONArray jsonArray = new JSONArray(result);
				int length = jsonArray.length();

				for (int i = 0; i < length; i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					VipInfo vipInfo = new VipInfo();
					vipInfo.parseVipDetailInfo(object);
					vipInfos.add(vipInfo);
				}
			}
			httpMsg.despatch(vipInfos, null, null, type, 0, 0);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}

	}

	@Override
	public void decode(InputStream is) throws IOException {
		try {
			String temp = Tools.seekSep(is);
			Log.v(TAG, "类型+" + type + ":" + temp);
			JSONObject ob = new JSONObject(temp);

			// A missing state field makes getBoolean throw, which ends in the generic failure
			// message rather than in userErrInfo.
			boolean state = ob.getBoolean("state");
			if (state) {
				switch (type) {
				// 请求vip中心
				case 1341:
					returnVipCenter(ob);
					break;

				// 获取vip类型
				case 1342:
					returnType(ob);
					break;

				// VIP购买选项结果
				case 1343:
					returnVipBuyList(ob);
					break;

				// 购买vip结果
				case 1344:
					// Purchase and update replies pass the raw result string together with the
					// position stored by getData.
					httpMsg.despatch(ob.optString("result", ""), null, null,
							type, 0, position);
					break;

				// 更新Vip信息
				case 1348:
					httpMsg.despatch(ob.optString("result", ""), null, null,
							type, 0, position);
					break;
				// 获取VIP中心
				case 5306:
					VipCenterNewInfo vipNewInfo = new VipCenterNewInfo();
					vipNewInfo.decodeVipCenter(ob);
					// Passes the isVip string first and the decoded center object second.
					httpMsg.despatch(ob.optString("isVip", ""), vipNewInfo, null,
							type, 0, 0);
					break;
				// VIP选项列表
				case 5307:
					returnVipType(ob);
					break;
				}
			} else {
				// optInt yields 0 when result is absent, so the error code passed on is then 0.
				int result = ob.optInt("result");
				userErrInfo(result, ob.optString("msg", ""));
			}
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);

		}
	}
	/**
	 * vip挑选列表
	 * @param object
	 */
	private void returnVipType(JSONObject object) {
		// Has no try of its own; any exception thrown here is caught by decode's handler and
		// reported as the generic failure.
		VipTypeInfo vipType = new VipTypeInfo();
		vipType.decodeVipType(object);
		httpMsg.despatch(vipType, null, null, type, 0, 0);
	}

	/**
	 * 成功之外的几种情况
	 * 
	 * @param result
	 * @param msg
	 */
	private void userErrInfo(int result, String msg) {
		// The server's message is used unless it is empty or the literal text null. In that case
		// returnErrInfo maps the code; for example result 3 with msg "" reports returnErrInfo(3).
		if (msg != null && !msg.equals("") && !msg.equals("null")) {
			httpMsg.handleErrorInfo(msg, result, type);
		} else {
			httpMsg.handleErrorInfo(returnErrInfo(result), result, type);
		}
	}
}
