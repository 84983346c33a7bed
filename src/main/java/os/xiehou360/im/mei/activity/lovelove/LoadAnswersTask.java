/*
 * Fetches the questions the user has answered, on its own thread. The outcome goes to the
 * fragment's handler, which updates the list on that handler's thread.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import com.cn.nortenex.andengine.entity.HttpRequestTask;
import com.cn.nortenex.andengine.entity.NetworkCallback;

/**
 * 载入我答过的题（guessNew.guessList，opt "answer"，请求码 5013）；结果经 fragment.handler 送回：成功 what 52101
 * （obj 为 GuessInfo 列表），失败 52102（obj 为错误文字）。
 */
class LoadAnswersTask extends Thread implements NetworkCallback {
	private final LoveLoveAnswerFragment fragment;

	LoadAnswersTask(LoveLoveAnswerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Map<String, String> param = new HashMap<String, String>();
		// The uid comes from the stored session; an empty string is sent when none is stored.
		param.put("uid", fragment.sessionStore.getString("Uid", ""));
		param.put("opt", "answer");
		new HttpRequestTask(fragment.getActivity(), this, "http://mob.service.example/call.do?cmd=guessNew.guessList")
				.post(5013, param);
	}

	@Override
	public void onSuccess(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
		// type is the request code 5013 given to post. It is sent as arg1 so AnswerHandler2 can
		// check it, with the result list as obj.
		fragment.handler.sendMessage(Message.obtain(fragment.handler, 52101, type, 0, object));
	}

	@Override
	public void onFailure(String err, int code, int type) {
		// On failure, the error text becomes obj, with code as arg1 and type as arg2.
		fragment.handler.sendMessage(Message.obtain(fragment.handler, 52102, code, type, err));
	}
}
