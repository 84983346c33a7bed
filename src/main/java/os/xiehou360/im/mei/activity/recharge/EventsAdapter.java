package os.xiehou360.im.mei.activity.recharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.PayInfo;

import java.util.List;

/**
 * 充值奖励的列表（type 1 充值档位及赠送钻石，type 2 奖励说明）。
 */
class EventsAdapter extends BaseAdapter {
	private final Context context;
	private final List list;
	private final int type;

	EventsAdapter(Context context, List list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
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
		if (item instanceof PayInfo) {
			PayInfo info = (PayInfo) item;
			text.setText(type == 1 ? info.getPrice() + "元  +" + info.getExtra_diamond() + "钻石" : info.getDec());
		} else {
			text.setText(String.valueOf(item));
		}
		return text;
	}
}
