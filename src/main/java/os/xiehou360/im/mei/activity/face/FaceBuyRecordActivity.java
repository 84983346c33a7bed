/*
 * Shows the user's emoticon purchase records by filling in three hooks of RefreshListActivity: the
 * title and request code, the fetch, and each row's text.
 */
package os.xiehou360.im.mei.activity.face;

import android.os.Bundle;

import com.cn.nortenex.andengine.entity.FaceOperation;
import com.cn.nortenex.andengine.model.FaceInfo;

import os.xiehou360.im.mei.activity.RefreshListActivity;

/**
 * 表情购买记录（FaceSetActivity 打开）：emoticon.buyRecord（2403）的表情包列表，名称与价格。
 */
public class FaceBuyRecordActivity extends RefreshListActivity<FaceInfo> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 2403 ties this list to the answer of the request made in request.
		showList("购买记录", 2403);
	}

	@Override
	protected void request() {
		// Always asks for page 1 with the current uid and login code.
		new FaceOperation(getApplicationContext(), this, 2403).getBuyRecord(getMyUid(), 1, getLoginCode());
	}

	@Override
	protected String itemText(FaceInfo info) {
		// Each row reads as the package name, two spaces, then the price.
		return info.getFacePackageName() + "  " + info.getPrice();
	}
}
