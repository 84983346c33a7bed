/*
 * Membership requests whose url is chosen once from the request code; request posts uid and
 * loginKey to it. parse reads the reply with Gson into VipInfo lists and stores the companion
 * value in second. succeed then sends second as the other value.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.model.VipInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员中心的请求：1341 会员信息与特权（vip.getInfoCenter）、1342 成为会员的列表（vip.getVipScene）、
 * 1343 各级的全部特权（vip.getVipScneneDetail）、1344 等级对比（vip.buyVip）。
 * 回答的 "info" 为当前会员信息(VipInfo)，"list" 为特权列表，"list2" 为对比的第二列，"lists" 为分级的特权列表；
 * 送回 (列表, 会员信息)，1343 送回 (分级列表, null)，1344 送回 (list, list2)。
 */
public class VipDataRequest extends HttpRequest {
	public static final String VIP_URL = "http://api.service.example/call.do?cmd=";
	/**
	 * Set by parse: null for 1343, list2 for 1344, and the info object for every other code.
	 */
	private Object second;

	public VipDataRequest(Context context, Object callback, int type) {
		super(context, callback, type);
		switch (type) {
		case 1341:
			url = VIP_URL + "vip.getInfoCenter";
			break;
		case 1342:
			url = VIP_URL + "vip.getVipScene";
			break;
		case 1343:
			url = VIP_URL + "vip.getVipScneneDetail";
			break;
		// Any code not listed, not only 1344, goes to vip.buyVip.
		default:
			url = VIP_URL + "vip.buyVip";
			break;
		}
	}

	public void request(String uid, String loginKey) {
		start(url, body("uid", uid, "loginKey", loginKey));
	}

	public void request(int uid, String loginKey) {
		request(String.valueOf(uid), loginKey);
	}

	private static List<VipInfo> parseList(Gson gson, JSONArray array) throws Exception {
		List<VipInfo> list = new ArrayList<VipInfo>();
		// A null array, which optJSONArray returns for a missing key or a non-array entry, gives
		// an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(gson.fromJson(array.get(i).toString(), VipInfo.class));
		}
		return list;
	}

	@Override
	protected Object parse(JSONObject object) throws Exception {
		Gson gson = new Gson();
		if (type == 1343) {
			List<List<VipInfo>> lists = new ArrayList<List<VipInfo>>();
			JSONArray array = object.optJSONArray("lists");
			for (int i = 0; array != null && i < array.length(); i++) {
				lists.add(parseList(gson, array.optJSONArray(i)));
			}
			// Cleared so that a value left by an earlier parse is not sent with this result.
			second = null;
			return lists;
		}
		if (type == 1344) {
			second = parseList(gson, object.optJSONArray("list2"));
		} else {
			JSONObject info = object.optJSONObject("info");
			second = info == null ? null : gson.fromJson(info.toString(), VipInfo.class);
		}
		return parseList(gson, object.optJSONArray("list"));
	}

	@Override
	protected void succeed(Object result, Object other, Object other2) {
		// The caller's other value is always replaced by second, for every code.
		super.succeed(result, second, other2);
	}
}
