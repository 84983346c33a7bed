/*
 * Drives the old answer flow. Each chosen option is appended to the activity's shared answer
 * buffer and the question index moves on. After the last question, the joined answers are sent
 * through submitAnswer.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import com.cn.nortenex.andengine.model.QuestionInfo;

/** 选了当前一题的一个答案：记下，进下一题；最后一题答完就提交全部答案（以 "~$^" 相连） */
class AnswerItemClickListener implements AdapterView.OnItemClickListener {
	private final LoveLoveDetailActivity activity;

	AnswerItemClickListener(LoveLoveDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// After the last answer the index equals the list size, so further taps are ignored here.
		if (activity.questionList == null || activity.questionIndex >= activity.questionList.size()) {
			return;
		}
		// The separator goes only between answers: choices A, B, C give "A~$^B~$^C".
		if (activity.answerBuilder.length() > 0) {
			activity.answerBuilder.append("~$^");
		}
		activity.answerBuilder.append(String.valueOf(parent.getItemAtPosition(position)));
		activity.questionIndex++;
		if (activity.questionIndex < activity.questionList.size()) {
			QuestionInfo next = (QuestionInfo) activity.questionList.get(activity.questionIndex);
			activity.questionText.setText(next.getQuestion());
			activity.showQuestion(next);
		} else {
			// The request carries uid, loginKey, the question id and the joined answers.
			Map<String, String> param = new HashMap<String, String>();
			param.put("uid", String.valueOf(activity.getUid()));
			param.put("loginKey", activity.getLoginKey());
			param.put("lid", activity.loveId);
			param.put("answer", activity.answerBuilder.toString());
			activity.submitAnswer(param);
		}
	}
}
