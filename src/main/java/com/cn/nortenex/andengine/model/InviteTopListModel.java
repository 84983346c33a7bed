/*
 * Turns the "result" array of a response into UserInfo items through parseUserinfoBasic. It holds
 * no state and returns a new list on each call, empty for a null json or a missing array.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邀请排行榜
 */
public class InviteTopListModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 解析"result"中的列表
	 */
	public List<UserInfo> decode(JSONObject json) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		JSONArray array = json == null ? null : json.optJSONArray("result");
		// The array null check sits in the loop condition, so a missing array exits before any
		// item is built. A non-object element passes null to parseUserinfoBasic.
		for (int i = 0; array != null && i < array.length(); i++) {
			UserInfo item = new UserInfo();
			item.parseUserinfoBasic(array.optJSONObject(i));
			list.add(item);
		}
		return list;
	}

}
