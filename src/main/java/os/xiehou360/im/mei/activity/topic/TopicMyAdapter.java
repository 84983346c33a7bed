/*
 * Binds the fragment's shared topicList to list_item_topic rows with the icon, name, intro and
 * member count, and hides the join view. It keeps no copy, so each call reads host.topicList as it
 * is at that moment.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.TopicInfo;

import os.xiehou360.im.mei.R;

/**
 * “我的话题”列表（TopicMyFragment.topicList：创建的、加入的、管理的）：图标、名称、简介、成员数。
 */
class TopicMyAdapter extends BaseAdapter {

	private final TopicMyFragment host;
	private final ImageLoader imageLoader;

	TopicMyAdapter(TopicMyFragment host) {
		this.host = host;
		this.imageLoader = ImageLoader.getInstance(host.getActivity());
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows. getItem and getView do not check for null, so they rely on
		// being called only when rows exist.
		return host.topicList == null ? 0 : host.topicList.size();
	}

	@Override
	public Object getItem(int position) {
		return host.topicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(host.getActivity()).inflate(R.layout.list_item_topic, null);
		}
		// A null name or intro is shown as empty text. The member count gets the 人 suffix, so 12
		// shows as 12人.
		TopicInfo topic = (TopicInfo) host.topicList.get(position);
		imageLoader.download(topic.getIconUrl(), (ImageView) convertView.findViewById(R.id.topic_iv_icon),
				R.drawable.img_default);
		((TextView) convertView.findViewById(R.id.topic_tv)).setText(topic.getName() == null ? "" : topic.getName());
		((TextView) convertView.findViewById(R.id.topic_tv_intro)).setText(topic.getIntroduce() == null ? ""
				: topic.getIntroduce());
		((TextView) convertView.findViewById(R.id.topic_tv_num)).setText(topic.getMemberCount() + "人");
		// 都是已加入的话题
		convertView.findViewById(R.id.topic_tv_join).setVisibility(View.GONE);
		return convertView;
	}
}
