/*
 * Posts gift-related requests and converts the replies into callbacks on an HttpMsg, choosing the
 * parser by the request type given at construction. sendData serializes the map to JSON, passes it
 * through DESencryption.getEncString and posts it. HttpConnect then calls decode or handleError.
 * Type 5401 yields a gift list with bean and diamond counts, type 5402 the raw result string, and
 * type 5403 the user's own gift list with the page index remembered from sendData and a gift
 * count. Failures go through the server message, the shared code table, or, for code 601, the raw
 * reply.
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

public class BirthdayOperation extends BaseRequstClass implements
		IHttpListener, IHttpUrl {
	public static final String TAG = "BirthdayOperation";
	public HttpConnect conn = null;
	private HttpMsg httpMsg;
	private int type;
	/**
	 * Set by sendData and read when the reply for type 5403 arrives. A second send before that
	 * reply overwrites it.
	 */
	private int pageIndex;
	Context context;

	public BirthdayOperation(Context context, HttpMsg msg, int type, String path) {
		super();
		this.context = context;
		this.httpMsg = msg;
		this.type = type;
		// Unlike the other request classes, path is used as given, with no default address.
		conn = new HttpConnect(path, this, context);
	}

	public void sendData(HashMap<String, Object> o) {
		byte[] data = null;
		try {
			JSONObject jo = new JSONObject();
			Iterator<String> it = o.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Object value = o.get(key);
				if (value != null) {
					if(key.equals("pageIndex")){
						// The value under "pageIndex" must be an Integer: any other type throws,
						// which leaves data null.
						pageIndex = (Integer) value;
					}
					jo.put(key, value);
				}
			}

			data = DESencryption.getEncString(jo.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}


	@Override
	public void handleError(String err) throws IOException {
		httpMsg.handleErrorInfo(err, 0, type);
	}

	@Override
	public void decode(InputStream into) throws IOException {
		try {
			String res = Tools.seekSep(into);
			// The decoded response text is written to the verbose log before it is parsed.
			Log.v(TAG, res);
			JSONObject ob = new JSONObject(res);
			boolean state = ob.getBoolean("state");
			if (state) {
				// For a type with no case here, a successful reply produces no callback at all.
				switch (type) {
				case 5401:
					returnGiftList(ob.optString("result", ""),
							ob.optInt("bean", 0), ob.optInt("diamond", 0));
					break;
				case 5402:
					
					httpMsg.despatch(ob.optString("result", ""), null, null, type, 0,
							0);
					break;
				case 5403:
					returnMyList(ob.optString("result", ""),ob.optInt("giftNum", 0));
					break;

				default:
					break;
				}

			} else {
				// optInt without a default also yields 0 when "result" is absent.
				int result = ob.optInt("result");
				if (result == 601) {
					// For code 601, the whole response text is passed on as the error text instead
					// of a message, so the receiver sees every field of the reply.
					httpMsg.handleErrorInfo(res, result, type);
				} else {
					String message = ob.optString("msg", "");
					userErrInfo(result, message);
				}

			}
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	/**
	 * 礼物列表
	 */
	private void returnGiftList(String string, int bean, int diamond) {
		try {

			List<GiftInfo> lstGift = new ArrayList<GiftInfo>();
			// When MyTool.stringValid rejects the string, an empty list is still dispatched.
			if (MyTool.stringValid(string)) {

				JSONArray jsonArray = new JSONArray(string);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject ob = jsonArray.getJSONObject(i);
					GiftInfo gift = new GiftInfo();
					gift.parsingBirthdayGift(ob);
					lstGift.add(gift);
				}
			}
			// A malformed element anywhere in the array throws and discards the whole list in
			// favour of the generic error.
			httpMsg.despatch(lstGift, null, null, type, bean, diamond);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	/**
	 * 我的礼物列表
	 */
	private void returnMyList(String string, int giftNum) {
		try {

			List<GiftInfo> lstGift = new ArrayList<GiftInfo>();
			if (MyTool.stringValid(string)) {

				JSONArray jsonArray = new JSONArray(string);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject ob = jsonArray.getJSONObject(i);
					GiftInfo gift = new GiftInfo();
					// Uses the own-gift parser, parsingBirthdayGiftMy, rather than the parser used
					// for the full gift list.
					gift.parsingBirthdayGiftMy(ob);
					lstGift.add(gift);
				}
			}
			// Here the two int slots carry the remembered pageIndex and giftNum instead of bean
			// and diamond. For example, sending pageIndex 2 and receiving giftNum 15 dispatches 2
			// and 15.
			httpMsg.despatch(lstGift, null, null, type, pageIndex, giftNum);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	private void userErrInfo(int result, String message) {
		// A message of "" or the literal text "null" falls back to the code table, the same rule
		// as in BaseRequstClass.errInfo.
		if (message != null && !message.equals("")
				&& !message.equals("null")) {
			httpMsg.handleErrorInfo(message, result, type);
		} else {
			httpMsg.handleErrorInfo(returnErrInfo(result), result, type);
		}
	}

}
