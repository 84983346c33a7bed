/*
 * Family list requests: hot families, creation conditions and search, sent as family.* commands.
 * For HOT_FAMILIES, parse and other swap roles, so the result is the user's own family and
 * other_msg is the list. Other codes use the base rules.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import com.cn.nortenex.andengine.model.FamilyCreateCondition;
import com.cn.nortenex.andengine.model.FamilyInfo;

/**
 * 家族列表的分页请求：family.* 命令。
 */
public class PagedHttpRequest extends HttpRequest {

	/** 热门家族的请求码：结果为自己的家族（"info"，没有时为空的 FamilyInfo），other_msg 为其他家族（"list"） */
	public static final int HOT_FAMILIES = 4020;

	public PagedHttpRequest(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	public void requestPage(Object uid, int page) {
		type = HOT_FAMILIES;
		resultClass = FamilyInfo.class;
		arg1 = page;
		call("family.hotFamily", "uid", uid, "pageIndex", page);
	}

	public void request(long uid) {
		// Keeps the constructor's request code, or 4020 if requestPage ran earlier on this object,
		// because type is not set here.
		resultClass = FamilyCreateCondition.class;
		call("family.createCondition", "uid", uid);
	}

	public void requestFamilyList(Object keyword, int searchType, int page) {
		resultClass = FamilyInfo.class;
		// Like request, leaves type as it was; the page comes back as arg1.
		arg1 = page;
		call("family.searchFamilyList", "keyword", keyword, "searchType", searchType, "pageIndex", page);
	}

	@Override
	protected Object parse(JSONObject object) throws Exception {
		if (type != HOT_FAMILIES) {
			return super.parse(object);
		}
		JSONObject info = object.optJSONObject("info");
		// A missing info yields an empty FamilyInfo rather than null, so the callback always
		// receives an object for 4020.
		return info == null ? new FamilyInfo() : new Gson().fromJson(info.toString(), FamilyInfo.class);
	}

	@Override
	protected Object other(JSONObject object) throws Exception {
		// Other codes keep the base other_msg text.
		if (type != HOT_FAMILIES) {
			return super.other(object);
		}
		ArrayList<Object> others = new ArrayList<Object>();
		JSONArray list = object.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			others.add(new Gson().fromJson(list.get(i).toString(), FamilyInfo.class));
		}
		return others;
	}
}
