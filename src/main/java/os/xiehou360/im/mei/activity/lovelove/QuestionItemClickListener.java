/*
 * Stores the tapped question in selectedQuestion and passes the same object as the
 * love_love_question extra to the settings screen; putExtra requires it to be Serializable or
 * Parcelable.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** 选了一题：去设置它的正确答案（请求码 1001，结果带 llquestioninfo） */
class QuestionItemClickListener implements AdapterView.OnItemClickListener {
	private final LoveLoveSelectQuestionActivity activity;

	QuestionItemClickListener(LoveLoveSelectQuestionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedQuestion = activity.adapter.getItem(position);
		Intent intent = new Intent(activity, LoveLoveQuestionSettingActivity.class);
		intent.putExtra("love_love_question", activity.selectedQuestion);
		activity.startActivityForResult(intent, 1001);
	}
}
