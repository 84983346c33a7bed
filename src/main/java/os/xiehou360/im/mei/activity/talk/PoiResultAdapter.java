package os.xiehou360.im.mei.activity.talk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;

/**
 * 附近地点的列表：每行名称和地址。
 */
public class PoiResultAdapter extends BaseAdapter {
	private Activity activity;
	private List<PoiInfo> items = new ArrayList<PoiInfo>();


	public PoiResultAdapter(Activity activity) {
		this.activity = activity;
	}

	public void addItems(List<PoiInfo> list) {
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PoiInfo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_talk_poi, parent, false);
		}
		PoiInfo poi = items.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(poi.name);
		((TextView) convertView.findViewById(R.id.tv_address)).setText(poi.address);
		return convertView;
	}
}
