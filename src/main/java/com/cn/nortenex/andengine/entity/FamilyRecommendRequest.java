package com.cn.nortenex.andengine.entity;

import android.content.Context;
import com.cn.nortenex.andengine.model.FamilyInfo;

/**
 * 推荐家族：family.recommendFamily。
 */
public class FamilyRecommendRequest extends HttpRequest {

	public FamilyRecommendRequest(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	public void load(int page) {
		resultClass = FamilyInfo.class;
		arg1 = page;
		call("family.recommendFamily", "pageIndex", page);
	}
}
