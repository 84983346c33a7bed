/*
 * Handles results for the old detail screen; what holds the request code.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import com.cn.nortenex.andengine.model.QuestionInfo;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 旧版详情的结果（what 为请求码）：5003 题目载到，显示第一题；5004/5005 回答载到，列出来并提示分享奖励；
 * 5006 答完，通知列表刷新并关掉；5012 分享已上报；100000 失败提示。
 */
class DetailHandler extends Handler {
	private final LoveLoveDetailActivity activity;

	DetailHandler(LoveLoveDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Results that reach a finishing activity are dropped, so no views are touched.
		if (activity.isFinishing()) {
			return;
		}
		// The loading dialog is closed for every message, including codes with no case below.
		activity.dismissLoadingDialog();
		switch (msg.what) {
		case 5003:
			// A new question list restarts at index 0. A null or empty list leaves the screen as
			// it was.
			activity.questionList = (List) msg.obj;
			activity.questionIndex = 0;
			if (activity.questionList != null && !activity.questionList.isEmpty()) {
				QuestionInfo question = (QuestionInfo) activity.questionList.get(0);
				activity.questionText.setText(question.getQuestion());
				// The first question's text also becomes the share text.
				activity.shareText = question.getQuestion();
				activity.showQuestion(question);
			}
			break;
		case 5004:
		case 5005:
			activity.answerList = (List) msg.obj;
			activity.resultAdapter.setData(activity.answerList);
			activity.showShareTip();
			break;
		case 5006:
			XiehouApplication.getInstance().showToast((String) msg.obj);
			// After a successful answer, the broadcast lets list screens listening for it reload
			// before this screen closes with RESULT_OK.
			activity.sendBroadcast(new Intent("need_reflush_love_love_info"));
			activity.setResult(LoveLoveDetailActivity.RESULT_OK);
			activity.finish();
			break;
		case 5012:
		case 100000:
			// Only text payloads are shown; any other object is ignored.
			if (msg.obj instanceof String) {
				XiehouApplication.getInstance().showToast((String) msg.obj);
			}
			break;
		}
	}
}
