package com.cn.nortenex.andengine.entity;

import android.content.Context;
import com.cn.nortenex.andengine.model.FamilyInfo;

/**
 * 推荐家族：family.recommendFamily（请求码 4021，结果为 "list" 的 FamilyInfo）。
 */
public class FamilyRecommendRequest extends HttpRequest {

	public FamilyRecommendRequest(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	public void load(int page) {
		type = 4021;
		resultClass = FamilyInfo.class;
		arg1 = page;
		call("family.recommendFamily", "pageIndex", page);
	}
}
