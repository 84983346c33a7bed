package com.cn.nortenex.andengine.entity;

import android.content.Context;
import com.cn.nortenex.andengine.model.FamilyInfo;

/**
 * 家族列表的分页请求：family.* 命令。
 */
public class PagedHttpRequest extends HttpRequest {

	public PagedHttpRequest(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	public void requestPage(Object uid, int page) {
		resultClass = FamilyInfo.class;
		arg1 = page;
		call("family.hotFamily", "uid", uid, "pageIndex", page);
	}

	public void request(long uid) {
		call("family.createCondition", "uid", uid);
	}

	public void requestFamilyList(Object keyword, int searchType, int page) {
		resultClass = FamilyInfo.class;
		arg1 = page;
		call("family.searchFamilyList", "keyword", keyword, "searchType", searchType, "pageIndex", page);
	}
}
