/*
 * Holds LoveLoveQuestion rows in insertion order and draws each one with a single-line system
 * layout. addData appends, so paged loads pile up until clearData is called.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.cn.nortenex.andengine.model.LoveLoveQuestion;

/** 题库里的问题，一行一题（可选时选中的一行打勾） */
class QuestionListAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<LoveLoveQuestion> items = new ArrayList<LoveLoveQuestion>();
	private boolean checkable;
	/**
	 * -1 means nothing is checked. The value is a row position and is not adjusted when data is
	 * cleared or appended.
	 */
	private int checked = -1;

	QuestionListAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Does not redraw by itself; call it before data is set, or follow it with a call that
	 * notifies.
	 */
	void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	void setChecked(int position) {
		checked = position;
		notifyDataSetChanged();
	}

	void clearData() {
		items.clear();
		notifyDataSetChanged();
	}

	void addData(List<LoveLoveQuestion> list) {
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public LoveLoveQuestion getItem(int position) {
		return items.get(position);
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
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(items.get(position).getQuestion());
		// The tick goes in the right compound-drawable slot. Passing 0 clears it, which matters
		// because a recycled row may still carry an old tick.
		text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				checkable && position == checked ? android.R.drawable.checkbox_on_background : 0, 0);
		return convertView;
	}
}
