/*
 * Backs a two-line list in one of two modes. While questions is empty it renders the JSON items
 * from setData; otherwise it renders the questions with per-index answers. getCount, getItem and
 * getView all apply the same test, so adding any question switches the adapter away from the JSON
 * items. getQuestions returns only the entries whose empty flag is false.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cn.nortenex.andengine.model.Question;

/**
 * 问题与答案（两行）。详情（旧版）给 {question, answer} 的数组（setData）；旧版发布页给所选的问题
 * （addQuestions/addQuestion）与各题的答案、选项，未选的一题显示为空位（setEmpty）。
 */
class QuestionAdapter extends BaseAdapter {
	private final Activity activity;
	private JSONArray items = new JSONArray();
	private final List<Question> questions = new ArrayList<Question>();
	/**
	 * Holds one flag per question at the same index; addQuestion and clear keep the two lists the
	 * same length.
	 */
	private final List<Boolean> empty = new ArrayList<Boolean>();
	/**
	 * Indexed like questions; a shorter array or a null entry shows as a blank answer.
	 */
	private String[] answers = new String[0];

	QuestionAdapter(Activity activity) {
		this.activity = activity;
	}

	void setData(JSONArray list) {
		// A null list becomes an empty array, so JSON mode then shows no rows.
		items = list == null ? new JSONArray() : list;
		notifyDataSetChanged();
	}

	/** 已选好（不是空位）的问题 */
	List<Question> getQuestions() {
		List<Question> chosen = new ArrayList<Question>();
		for (int i = 0; i < questions.size(); i++) {
			if (!empty.get(i)) {
				chosen.add(questions.get(i));
			}
		}
		return chosen;
	}

	void clear() {
		questions.clear();
		empty.clear();
		notifyDataSetChanged();
	}

	void addQuestions(List list) {
		for (Object question : list) {
			addQuestion((Question) question);
		}
	}

	void addQuestion(Question question) {
		questions.add(question);
		empty.add(false);
		notifyDataSetChanged();
	}

	void setAnswers(String[] answers, String[] selables) {
		this.answers = answers;
		notifyDataSetChanged();
	}

	void setEmpty(int index, boolean isEmpty) {
		// An index past the end is ignored rather than throwing.
		if (index < empty.size()) {
			empty.set(index, isEmpty);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return questions.isEmpty() ? items.length() : questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.isEmpty() ? items.optJSONObject(position) : questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		String title, answer;
		if (questions.isEmpty()) {
			JSONObject item = items.optJSONObject(position);
			title = item == null ? "" : item.optString("question");
			answer = item == null ? "" : item.optString("answer");
		} else {
			title = questions.get(position).getTitle();
			// Example: with two answers, the row at position 2 shows blank, and so does any row
			// flagged empty.
			answer = empty.get(position) || position >= answers.length || answers[position] == null ? "" : answers[position];
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(title);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(answer);
		return convertView;
	}
}
