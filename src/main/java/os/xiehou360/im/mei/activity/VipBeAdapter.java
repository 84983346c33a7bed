package os.xiehou360.im.mei.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.VipInfo;

/**
 * 成为会员的列表（VipBeActivity.dataList）：每项为会员类型的标题与价格。
 */
class VipBeAdapter extends BaseAdapter {
	private final VipBeActivity activity;

	VipBeAdapter(VipBeActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.dataList == null ? 0 : activity.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		Object item = getItem(position);
		if (item instanceof VipInfo) {
			VipInfo info = (VipInfo) item;
			text.setText(info.getTitle() + "  " + info.getPrice() + "钻石");
		} else {
			text.setText(String.valueOf(item));
		}
		return text;
	}
}
