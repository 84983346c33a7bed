/*
 * Holds other users' answers as JSON objects and shows each as a two-line row with the name above
 * the answer field. addData appends a page and skips entries that are not objects, and clear
 * empties the list before a new first page.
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

/** 别人的回答：名字与答对几题（两行）；数据为 {name, answer, right} 的数组，翻页追加 */
class AnswerAdapter2 extends BaseAdapter {
	private final Activity activity;
	private final List<JSONObject> items = new ArrayList<JSONObject>();

	AnswerAdapter2(Activity activity) {
		this.activity = activity;
	}

	void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	void addData(JSONArray list) {
		// A null array adds nothing but still refreshes the view. For example, [obj, 5, obj] adds
		// two rows.
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.optJSONObject(i) != null) {
				items.add(list.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public JSONObject getItem(int position) {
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
		JSONObject item = items.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.optString("name"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(item.optString("answer"));
		return convertView;
	}
}
