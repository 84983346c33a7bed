/*
 * Square requests on HttpRequest: each public method sends one broadcast.* command through call as
 * name/value pairs. For code 1703, parse and other are overridden so the reply arrives as a
 * FriendDinamic list plus a free count.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.model.FriendDinamic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广场的请求：broadcast.* 命令。
 * 列表（1703）同 BroadcastOperation 的 broadcast.getNow：回答的 "result" 每条按 unmashalBroadcast 读成 FriendDinamic，
 * arg1 为广场模式，arg2 为 "freeNum"。
 */
public class RequestClient extends HttpRequest {

	public RequestClient(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	public void reportBroadcast(int id, String text, int reason, Object key) {
		call("broadcast.report", "id", id, "text", text, "reason", reason, "loginCode", key);
	}

	public void loadBroadcastList(int mode, Object uid, Object key) {
		// The mode is stored in arg1 before the call, so it comes back with the callback.
		arg1 = mode;
		call("broadcast.getNow", "uid", uid, "loginKey", key, "type", mode);
	}

	public void updateSquareStatus(Object uid, int mode) {
		call("broadcast.status", "uid", uid, "mode", mode);
	}

	@Override
	protected Object parse(JSONObject object) throws Exception {
		if (type != 1703) {
			return super.parse(object);
		}
		// A missing freeNum key gives arg2 = -1.
		arg2 = object.optInt("freeNum", -1);
		List<FriendDinamic> list = new ArrayList<FriendDinamic>();
		String result = object.optString("result");
		// result is read as a string and then re-parsed, so an absent key (optString gives "") or
		// a literal "null" yields an empty list instead of a parse exception.
		if (result.length() > 0 && !result.equals("null")) {
			JSONArray jsonArr = new JSONArray(result);
			for (int i = 0; i < jsonArr.length(); i++) {
				FriendDinamic broadcast = new FriendDinamic();
				broadcast.unmashalBroadcast(jsonArr.getJSONObject(i));
				list.add(broadcast);
			}
		}
		return list;
	}

	@Override
	protected Object other(JSONObject object) throws Exception {
		// For 1703 the second callback value is null, because the list and arg2 carry everything.
		return type == 1703 ? null : super.other(object);
	}
}
