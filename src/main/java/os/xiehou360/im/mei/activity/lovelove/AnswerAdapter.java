/*
 * Lists the current question's answer choices, one simple_list_item_1 row each. setAnswers swaps
 * the array and refreshes the view.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** 当前一题的答案选项，一行一个 */
class AnswerAdapter extends BaseAdapter {
	private final Activity activity;
	private String[] answers = new String[0];

	AnswerAdapter(Activity activity) {
		this.activity = activity;
	}

	void setAnswers(String[] answers) {
		// The array must not be null, because getCount reads its length; pass an empty array to
		// clear the list.
		this.answers = answers;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return answers.length;
	}

	@Override
	public String getItem(int position) {
		return answers[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(answers[position]);
		return convertView;
	}
}
