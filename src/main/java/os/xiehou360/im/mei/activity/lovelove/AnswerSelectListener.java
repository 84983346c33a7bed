/*
 * Takes the picked entry as the correct answer and spreads the remaining options over the three
 * wrong-answer fields in their original order.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import os.xiehou360.im.mei.widget.CommListviewDialog;

/** 选了正确答案：它填进正确答案一栏，其余的答案依次填进三个错误答案栏 */
class AnswerSelectListener implements AdapterView.OnItemClickListener {
	private final LoveLoveQuestionSettingActivity activity;
	private final TextView target;
	private final CommListviewDialog dialog;

	AnswerSelectListener(LoveLoveQuestionSettingActivity activity, TextView target, CommListviewDialog dialog) {
		this.activity = activity;
		this.target = target;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		// The dialog position indexes activity.answers directly.
		String[] answers = activity.answers;
		target.setText(answers[position]);
		TextView[] wrong = { activity.wrongAnswerView1, activity.wrongAnswerView2, activity.wrongAnswerView3 };
		// w counts the filled wrong fields, and the loop stops at three. With answers a, b, c, d
		// and position 2, the target gets c and the wrong fields get a, b, d. With fewer than four
		// answers, the later fields keep their old text.
		int w = 0;
		for (int i = 0; i < answers.length && w < wrong.length; i++) {
			if (i != position) {
				wrong[w++].setText(answers[i]);
			}
		}
	}
}
