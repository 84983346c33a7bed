package os.xiehou360.im.mei.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.VipInfo;

import java.util.List;

/**
 * 会员等级对比的特权列表（part 1 提升的特权，part 2 新增的特权）：每项为特权名称与描述。
 */
class VipCompareAdapter extends BaseAdapter {
	private final Context context;
	private final List list;
	private final int part;

	VipCompareAdapter(Context context, List list, int part) {
		this.context = context;
		this.list = list;
		this.part = part;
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
		if (item instanceof VipInfo) {
			VipInfo info = (VipInfo) item;
			text.setText((part == 2 ? "新增 " : "") + info.getRivilegeName() + "  " + info.getRivilegeDec());
		} else {
			text.setText(String.valueOf(item));
		}
		return text;
	}
}
