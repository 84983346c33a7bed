/*
 * Lists answer results in two-line rows: first the question, then the answer text from each
 * QuestionInfo. setData replaces the whole list.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.cn.nortenex.andengine.model.QuestionInfo;

/** 回答的结果：每一题的问题与所答（两行） */
class ResultAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<QuestionInfo> items = new ArrayList<QuestionInfo>();

	ResultAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Clears the list first and copies the given entries, so later changes to the caller's list do
	 * not show. A null list leaves it empty, and a non-QuestionInfo element in the raw List fails
	 * only when its row is drawn.
	 */
	void setData(List list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public QuestionInfo getItem(int position) {
		return items.get(position);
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
		QuestionInfo info = items.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(info.getQuestion());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(info.getAnswers());
		return convertView;
	}
}
