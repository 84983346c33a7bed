/*
 * Binds topics into list_item_topic rows with an icon, the name, and either the introduction or,
 * in search mode, the id. A member count and a join button appear only when their flags are on.
 * Tapping join hands the topic, ACTION_JOIN and the row position to the ItemActionListener if one
 * is set. The flags and the listener are plain fields read at bind or click time.
 */
package os.xiehou360.im.mei.adapter;

import java.util.List;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.TopicInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.listener.ItemActionListener;

/**
 * 话题列表：图标、名称、简介，可选成员数和“加入”；点“加入”交给 ItemActionListener（info 为该话题）
 */
public class TopicListAdapter extends BaseAdapter {
	/** 点击“加入” */
	public static final int ACTION_JOIN = 1;
	/**
	 * May be null, and getCount then reports zero.
	 */
	private List topics;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private ItemActionListener itemActionListener;
	/**
	 * The display flags are read on each bind, so after changing one the list must be redrawn for
	 * rows already on screen to follow.
	 */
	private boolean searchMode;
	private boolean showJoinState;
	private boolean showMemberCount;

	public TopicListAdapter(Activity activity, List topics) {
		this.topics = topics;
		this.inflater = LayoutInflater.from(activity);
		this.imageLoader = ImageLoader.getInstance(activity);
	}

	/**
	 * The field is read when join is tapped, so the listener can be set after rows are bound.
	 */
	public void setItemActionListener(ItemActionListener itemActionListener) {
		this.itemActionListener = itemActionListener;
	}

	/** 搜索结果：简介换成话题号 */
	public void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
	}

	public void setShowJoinState(boolean showJoinState) {
		this.showJoinState = showJoinState;
	}

	public void setShowMemberCount(boolean showMemberCount) {
		this.showMemberCount = showMemberCount;
	}

	@Override
	public int getCount() {
		return topics == null ? 0 : topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_topic, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.topic_iv_icon);
			holder.name = (TextView) convertView.findViewById(R.id.topic_tv);
			holder.intro = (TextView) convertView.findViewById(R.id.topic_tv_intro);
			holder.num = (TextView) convertView.findViewById(R.id.topic_tv_num);
			holder.join = (TextView) convertView.findViewById(R.id.topic_tv_join);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TopicInfo topic = (TopicInfo) topics.get(position);
		imageLoader.download(topic.getIconUrl(), holder.icon, R.drawable.img_default);
		holder.name.setText(topic.getName() == null ? "" : topic.getName());
		// Search mode swaps the introduction for the topic id; for example, id 42 shows "ID:42".
		if (searchMode) {
			holder.intro.setText("ID:" + topic.getId());
		} else {
			holder.intro.setText(topic.getIntroduce() == null ? "" : topic.getIntroduce());
		}
		if (showMemberCount) {
			holder.num.setVisibility(View.VISIBLE);
			// The member count is followed by 人, so 12 becomes "12人".
			holder.num.setText(topic.getMemberCount() + "人");
		} else {
			holder.num.setVisibility(View.GONE);
		}
		// 未加入（joinState 0）时显示“加入”
		if (showJoinState && topic.getJoinState() == 0) {
			holder.join.setVisibility(View.VISIBLE);
			// The listener is rebound per row and reports this topic and position; its second
			// argument is always null.
			holder.join.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemActionListener != null) {
						itemActionListener.onItemAction(topic, null, ACTION_JOIN, position);
					}
				}
			});
		} else {
			// Hidden for joined topics and whenever showJoinState is off, so recycled rows never
			// carry a stale join button.
			holder.join.setVisibility(View.GONE);
		}
		return convertView;
	}

	static final class ViewHolder {
		ImageView icon;
		TextView name;
		TextView intro;
		TextView num;
		TextView join;
	}
}
