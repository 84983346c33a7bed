/*
 * Sends the create-family request when the confirm button is tapped. It shows a loading dialog and
 * posts the name, introduction and the uploaded image URL, with the user's uid and login key,
 * under code CREATE. The answer is parsed as FamilyInfo and handled by FamilyCreatBeginHandler.
 */
package os.xiehou360.im.mei.activity.family;

import android.view.View;

import com.cn.nortenex.andengine.entity.HttpRequest;
import com.cn.nortenex.andengine.model.FamilyInfo;

import java.util.HashMap;

import os.xiehou360.im.mei.R;

/**
 * 确认创建：以 family.createFamily 把家族名、介绍和已上传的家族图发出；回答的 "info" 为新家族。
 */
class CreateConfirmListener implements View.OnClickListener {

	/** 创建家族的请求码 */
	static final int CREATE = 4003;

	private final FamilyCreatBeginActivity host;

	CreateConfirmListener(FamilyCreatBeginActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		// FamilyCreatBeginHandler dismisses this dialog on any answer.
		host.showLoadingDialog(R.string.loading_data, null);
		HashMap params = new HashMap();
		params.put("uid", host.getUid());
		params.put("loginKey", host.getLoginKey());
		params.put("name", host.familyNameEt.getText().toString());
		params.put("introduce", host.familyAboutEt.getText().toString());
		// imageUrl must be set by an earlier image upload; it is sent as it is.
		params.put("image", host.imageUrl);
		// The host page is both the request's context and the receiver of its answer.
		HttpRequest request = new HttpRequest(host, host, CREATE, HttpRequest.CALL_URL + "family.createFamily");
		request.setResultClass(FamilyInfo.class);
		request.post(params);
	}
}
