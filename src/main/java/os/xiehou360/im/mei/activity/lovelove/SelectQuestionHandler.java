/*
 * Receives question-bank results. The loading dialog is dismissed for every message; then a list
 * is appended both to questionList and to the adapter, or an error text is shown as a toast.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import com.cn.nortenex.andengine.model.LoveLoveQuestion;

import os.xiehou360.im.mei.app.XiehouApplication;

/** 题库载到（5023）：列出来；失败（100000）提示错误 */
class SelectQuestionHandler extends Handler {
	private final LoveLoveSelectQuestionActivity activity;

	SelectQuestionHandler(LoveLoveSelectQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		activity.dismissLoadingDialog();
		if (msg.what == 5023 && msg.obj instanceof List) {
			List<LoveLoveQuestion> list = (List<LoveLoveQuestion>) msg.obj;
			// Both copies grow together, and appending rather than replacing means repeated loads
			// pile up.
			activity.questionList.addAll(list);
			activity.adapter.addData(list);
		} else if (msg.what == 100000 && msg.obj instanceof String) {
			XiehouApplication.getInstance().showToast((String) msg.obj);
		}
	}
}
