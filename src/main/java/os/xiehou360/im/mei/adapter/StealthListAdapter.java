package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.List;

/**
 * 隐身侦测名单：每项为一人的名字。
 */
public class StealthListAdapter extends BaseAdapter {
	private final Context context;
	private final List list;

	public StealthListAdapter(Context context, List list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		Object item = list.get(position);
		text.setText(item instanceof UserInfo ? ((UserInfo) item).getName() : String.valueOf(item));
		return text;
	}
}
