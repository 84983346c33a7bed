/*
 * Handles the answered-question load result on the handler's thread. It either replaces the list
 * contents or shows the error text. Both paths end the pull-to-refresh animation.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import os.xiehou360.im.mei.app.XiehouApplication;

/** 我答过的题载完：换掉列表（52101），或提示错误（52102）；都结束刷新 */
class AnswerHandler2 extends Handler {
	private final LoveLoveAnswerFragment fragment;

	AnswerHandler2(LoveLoveAnswerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		// Cleared first, even when the fragment is detached, so a later pull can start a new load.
		fragment.loading = false;
		if (fragment.getActivity() == null) {
			return;
		}
		fragment.listView.onRefreshComplete();
		// arg1 carries the request code that LoadAnswersTask copies from its callback type; a list
		// from any other request is ignored.
		if (msg.what == 52101 && msg.arg1 == 5013 && msg.obj instanceof List) {
			fragment.answerList.clear();
			fragment.answerList.addAll((List) msg.obj);
			fragment.answerListAdapter.notifyDataSetChanged();
		} else if (msg.what == 52102 && msg.obj instanceof String) {
			XiehouApplication.getInstance().showToast((String) msg.obj);
		}
	}
}
