/*
 * Binds each NotificationIQ in messages to one reused row. Each row shows a circular Glide avatar,
 * the sender name, the message body, an unread badge and a divider. The row layout also contains
 * agree and refuse buttons, which are hidden when the row is inflated. No click handling is set up
 * here.
 */
package os.xiehou360.im.mei.activity.channel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.live.CircleTransform;

/**
 * 打招呼列表：每个发招呼的人一行（头像、昵称、最后一句、未读数），点行由界面处理
 */
public class ChatGreetAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount returns 0 before setMessages is called.
	 */
	private List<NotificationIQ> messages = new ArrayList<NotificationIQ>();
	private LayoutInflater mLayoutInflater;
	private Activity mActivity;

	class ViewHolder {
		ImageView head_img;
		TextView username_tv, content_tv, messge_state_tv;
		View btn_agree, btn_refuse, line_view1;
	}

	public ChatGreetAdapter(Activity activity) {
		mActivity = activity;
		mLayoutInflater = LayoutInflater.from(activity);
	}

	/**
	 * Keeps the caller's list by reference without copying it or refreshing the list. Pass a
	 * non-null list, since getCount calls size() on it, and call notifyDataSetChanged afterwards.
	 */
	public void setMessages(List<NotificationIQ> msgs) {
		messages = msgs;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationIQ message = messages.get(position);
		ViewHolder holder;
		// ViewHolder pattern: the views are looked up once per inflated row and then read back
		// from the tag when the row is recycled.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.listitem_channel_msg_marry, null);
			holder = new ViewHolder();
			holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			holder.username_tv = (TextView) convertView.findViewById(R.id.username_tv);
			holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			holder.messge_state_tv = (TextView) convertView.findViewById(R.id.messge_state_tv);
			holder.btn_agree = convertView.findViewById(R.id.btn_agree);
			holder.btn_refuse = convertView.findViewById(R.id.btn_refuse);
			holder.line_view1 = convertView.findViewById(R.id.line_view1);
			// Hiding the buttons once is enough, because nothing in this adapter makes them
			// visible again on recycled rows.
			holder.btn_agree.setVisibility(View.GONE);
			holder.btn_refuse.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Loads with the application context, crops the avatar to a circle, and shows commhead
		// until the load finishes. DiskCacheStrategy.ALL keeps both the source and the transformed
		// image on disk.
		Glide.with(XiehouApplication.getInstance()).load(message.getHead()).transform(new CircleTransform(mActivity))
				.placeholder(R.drawable.commhead).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.head_img);
		// Null fields become empty strings, so every bind overwrites whatever the recycled row
		// showed before.
		holder.username_tv.setText(message.getFromUsername() == null ? "" : message.getFromUsername());
		holder.content_tv.setText(message.getBody() == null ? "" : message.getBody());
		// The badge appears only for a positive count, so 3 shows "3" and 0 hides it.
		if (message.getUnreadCount() > 0) {
			holder.messge_state_tv.setVisibility(View.VISIBLE);
			holder.messge_state_tv.setText(String.valueOf(message.getUnreadCount()));
		} else {
			holder.messge_state_tv.setVisibility(View.GONE);
		}
		// The divider is hidden under the last row only. With 5 messages, position 4 has no
		// divider.
		holder.line_view1.setVisibility(position == messages.size() - 1 ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
