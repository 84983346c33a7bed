package os.xiehou360.im.mei.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 搭讪指数的说明列表（SettingAccostedIndexActivity.items）。
 */
class HeartAdapter extends BaseAdapter {
	private final SettingAccostedIndexActivity activity;

	HeartAdapter(SettingAccostedIndexActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.items == null ? 0 : activity.items.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		text.setText(String.valueOf(getItem(position)));
		return text;
	}
}
