/*
 * Binds family news messages to item_family_message rows showing the sender, the body and the send
 * time. Rows are inflated from the host fragment's activity.
 */
package os.xiehou360.im.mei.activity.family;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.elderen.client.FamilyNewsMessage;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;

/**
 * 家族动态的一行（item_family_message）：发送人、内容、时间。
 */
class MessageListAdapter extends BaseAdapter {

	private List list = new ArrayList();
	private final FamilyMessageFragment host;

	MessageListAdapter(FamilyMessageFragment host) {
		this.host = host;
	}

	/**
	 * Does not notify the view; callers must call notifyDataSetChanged after swapping the list.
	 */
	public void setList(List list) {
		this.list = list == null ? new ArrayList() : list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		if (convertView == null) {
			// Inflating through getActivity needs the fragment to be attached, since a detached
			// fragment returns null there.
			convertView = LayoutInflater.from(host.getActivity()).inflate(R.layout.item_family_message, parent, false);
		}
		FamilyNewsMessage message = (FamilyNewsMessage) list.get(position);
		((TextView) convertView.findViewById(R.id.message_item_name_tv)).setText(message.getFromUsername());
		((TextView) convertView.findViewById(R.id.message_item_content_tv)).setText(message.getBody());
		((TextView) convertView.findViewById(R.id.message_item_time_tv)).setText(message.getSendTime());
		return convertView;
	}
}
