/*
 * Handles the answer to the create-family request. On success it broadcasts a refresh, opens the
 * finish page with the name, image and family code, and closes this page; on error 100000 it shows
 * the message.
 */
package os.xiehou360.im.mei.activity.family;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.model.FamilyInfo;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 创建家族的回答：成功（CreateConfirmListener.CREATE）时通知家族列表刷新，进创建完成页（家族名、图、家族号）
 * 并关闭本页；失败（100000）时提示错误。
 */
class FamilyCreatBeginHandler extends Handler {

	private final FamilyCreatBeginActivity host;

	FamilyCreatBeginHandler(FamilyCreatBeginActivity host) {
		this.host = host;
	}

	@Override
	public void handleMessage(Message msg) {
		// The loading dialog is closed whatever the answer is.
		host.dismissLoadingDialog();
		if (msg.what == 100000) {
			if (msg.obj != null) {
				XiehouApplication.getInstance().showToast((String) msg.obj);
			}
			return;
		}
		// Any other code, or a result that is not a FamilyInfo, is ignored.
		if (msg.what == CreateConfirmListener.CREATE && msg.obj instanceof FamilyInfo) {
			FamilyInfo info = (FamilyInfo) msg.obj;
			// The broadcast goes out before this page closes, so family lists can reload.
			host.sendBroadcast(new Intent("com.xiehou.action.family.info_fresh"));
			Intent intent = new Intent(host, FamilyCreateFinishActivity.class);
			intent.putExtra("familyName", info.getName());
			// The image comes from the host's uploaded URL, not from the reply.
			intent.putExtra("image", host.imageUrl);
			intent.putExtra("familyCode", info.getFamilyCode());
			host.startActivity(intent);
			host.finish();
		}
	}
}
