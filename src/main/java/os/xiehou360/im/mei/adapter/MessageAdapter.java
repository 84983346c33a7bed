/*
 * Wraps ChatMessageAdapter. When withDynamic is set, it puts one extra friends-feed row at
 * position 0 and shifts every message position down by one before delegating. That row has its own
 * view type, so it is never recycled into a message row. It shows a fixed title and the unread
 * count from setCount. The delete flag is only stored and read here.
 */
package os.xiehou360.im.mei.adapter;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.ChatMessageAdapter;

/**
 * 消息列表：每行一个会话（与频道消息盒 ChatMessageAdapter 同样的行），
 * 旧版消息页（withDynamic）第0行为好友动态入口，其未读数由 setCount 设置。
 */
public class MessageAdapter extends ChatMessageAdapter {
	private Activity activity;
	/** 第0行是否为好友动态入口 */
	private boolean withDynamic;
	/** 删除模式 */
	private boolean delete;
	/** 好友动态未读数 */
	private int count;

	public MessageAdapter(Activity activity) {
		// Starts with an empty message list and no feed row.
		this(new ArrayList<NotificationIQ>(), activity);
	}

	public MessageAdapter(List<NotificationIQ> messageVOs, Activity activity) {
		super(messageVOs, activity);
		this.activity = activity;
	}

	/**
	 * @param detail true：打招呼详情列表，只有消息行；false：消息首页，第0行为好友动态
	 */
	public MessageAdapter(List<NotificationIQ> messageVOs, Activity activity, boolean detail) {
		this(messageVOs, activity);
		this.withDynamic = !detail;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCount(Integer count) {
		// A null count is treated as zero, which hides the badge.
		this.count = count == null ? 0 : count;
	}

	@Override
	public int getCount() {
		return super.getCount() + (withDynamic ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		if (withDynamic) {
			// Position 0 has no message behind it, so getItem returns null there and callers must
			// check for it.
			return position == 0 ? null : super.getItem(position - 1);
		}
		return super.getItem(position);
	}

	@Override
	public int getViewTypeCount() {
		// Two types are declared even without the feed row, in which case type 1 is never used.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return withDynamic && position == 0 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!withDynamic) {
			return super.getView(position, convertView, parent);
		}
		if (position > 0) {
			return super.getView(position - 1, convertView, parent);
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_message, null);
		}
		((ImageView) convertView.findViewById(R.id.head_img)).setImageResource(R.drawable.commhead);
		((TextView) convertView.findViewById(R.id.username_tv)).setText("好友动态");
		((TextView) convertView.findViewById(R.id.content_tv)).setText("");
		((TextView) convertView.findViewById(R.id.lasttime_tv)).setText("");
		// The row layout is shared with message rows, so the extra icons are hidden for the feed
		// row.
		convertView.findViewById(R.id.fast_img).setVisibility(View.GONE);
		convertView.findViewById(R.id.img_head_decoration).setVisibility(View.GONE);
		TextView unread = (TextView) convertView.findViewById(R.id.unread_tv);
		if (count > 0) {
			unread.setVisibility(View.VISIBLE);
			// Counts above 99 are capped: 150 shows as "99+", while 42 shows as "42".
			unread.setText(count > 99 ? "99+" : String.valueOf(count));
		} else {
			unread.setVisibility(View.GONE);
		}
		return convertView;
	}
}
