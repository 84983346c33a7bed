/*
 * Lists morra messages in the platform's two-line layout, with the sender's name on the first line
 * and the body on the second. It keeps the list it was given rather than a copy, so the owner's
 * changes show after notifyDataSetChanged.
 */
package os.xiehou360.im.mei.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import java.util.List;

/** The morra messages: who sent it and what it says. */
class MoraAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List messages;

	MoraAdapter(Context context, List messages) {
		this.inflater = LayoutInflater.from(context);
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id does not stay with a message once the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and inflation happens only when none is given. Both texts are
		// set on every call, so a reused row never keeps an old message's text.
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// Every entry must be a NotificationIQ; any other object throws ClassCastException here.
		NotificationIQ message = (NotificationIQ) messages.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(message.getFromUsername());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(message.getBody());
		return convertView;
	}
}
