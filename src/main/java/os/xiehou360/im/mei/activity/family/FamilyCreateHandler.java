/*
 * Handles the pre-create check: a FamilyCreateCondition result is passed to applyVerifyResult, and
 * error 100000 shows its message.
 */
package os.xiehou360.im.mei.activity.family;

import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.model.FamilyCreateCondition;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 创建家族前的审核结果：结果为 FamilyCreateCondition 时逐项显示；失败（100000）时提示错误。
 */
class FamilyCreateHandler extends Handler {

	private final FamilyCreateActivity host;

	FamilyCreateHandler(FamilyCreateActivity host) {
		this.host = host;
	}

	@Override
	public void handleMessage(Message msg) {
		// Dismissed before the finishing check, so the dialog closes even when the page is
		// closing.
		host.dismissLoadingDialog();
		if (host.isFinishing()) {
			return;
		}
		if (msg.what == 100000) {
			if (msg.obj != null) {
				XiehouApplication.getInstance().showToast((String) msg.obj);
			}
		} else if (msg.obj instanceof FamilyCreateCondition) {
			host.applyVerifyResult((FamilyCreateCondition) msg.obj);
		}
	}
}
