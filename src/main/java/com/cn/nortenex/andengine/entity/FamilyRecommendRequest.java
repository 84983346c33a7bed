/*
 * Loads one page of recommended families with family.recommendFamily and turns the answer's
 * other_msg array into FamilyInfo objects for the callback's second argument.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import com.cn.nortenex.andengine.model.FamilyInfo;

/**
 * 推荐家族：family.recommendFamily（请求码 4021，结果为 "list" 的 FamilyInfo，other_msg 为 "other_msg" 的其他家族）。
 */
public class FamilyRecommendRequest extends HttpRequest {

	public FamilyRecommendRequest(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	public void load(int page) {
		// Overrides the constructor's request code and result class, so the callback always sees
		// 4021, with the page number as arg1.
		type = 4021;
		resultClass = FamilyInfo.class;
		arg1 = page;
		call("family.recommendFamily", "pageIndex", page);
	}

	@Override
	protected Object other(JSONObject object) throws Exception {
		ArrayList<Object> others = new ArrayList<Object>();
		JSONArray list = object.optJSONArray("other_msg");
		// A missing other_msg gives an empty list, not the base class's msg text.
		for (int i = 0; list != null && i < list.length(); i++) {
			others.add(new Gson().fromJson(list.get(i).toString(), FamilyInfo.class));
		}
		return others;
	}
}
