/*
 * Applies answer-screen replies on the main thread, and each reply first closes the loading
 * dialog. A 52101 reply either binds a loaded QuestionEntity (arg1 5014) or, for 5015, closes the
 * progress dialog and opens the detail. A 52102 reply closes the progress dialog and shows the
 * error text.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.model.QuestionEntity;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.util.DialogUtils;

/**
 * 答题界面的结果：题目载到（5014）显示出来；答完（5015）打开详情看对错；失败（52102）提示错误。
 */
class AnswerHandler extends Handler {
	private final LoveLoveAnswerNewModeActivity activity;

	AnswerHandler(LoveLoveAnswerNewModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.isFinishing()) {
			return;
		}
		activity.dismissLoadingDialog();
		switch (msg.what) {
		case 52101:
			// A 5014 reply whose payload is not a QuestionEntity is ignored, as is any other arg1.
			if (msg.arg1 == 5014 && msg.obj instanceof QuestionEntity) {
				activity.bindQuestion((QuestionEntity) msg.obj);
			} else if (msg.arg1 == 5015) {
				DialogUtils.dismissProgress();
				activity.openDetail();
			}
			break;
		case 52102:
			DialogUtils.dismissProgress();
			if (msg.obj instanceof String) {
				XiehouApplication.getInstance().showToast((String) msg.obj);
			}
			break;
		}
	}
}
