/*
 * Shows a row of ChanceItem cells, each inflated from the chance item layout and labelled with the
 * item's code as text. The list reference is kept as given, so changes to it appear once the owner
 * notifies the adapter.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.ChanceItem;

import java.util.List;

import os.xiehou360.im.mei.R;

/**
 * 聊吧下方的一排机会（ChanceItem，按费用设置缓存的）：每格显示它的编号
 */
public class AvatarLoader extends BaseAdapter {

	private List items;
	private Context context;

	public AvatarLoader(List items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the row simply shows no cells.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chatroom_chance, null);
		}
		// Entries are cast one by one, so any entry that is not a ChanceItem throws here.
		ChanceItem item = (ChanceItem) items.get(position);
		((TextView) convertView.findViewById(R.id.chatroom_chance_tv)).setText(String.valueOf(item.getCode()));
		return convertView;
	}
}
