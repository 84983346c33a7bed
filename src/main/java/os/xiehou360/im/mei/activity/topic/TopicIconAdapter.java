/*
 * Shows TopicInfo icons in list_item_topic rows, reusing the topic row layout with its intro,
 * count and join views hidden. One click listener serves every row, and each bound row keeps its
 * position as the view tag so the listener can tell which icon was tapped. Each row's selected
 * state comes from its own TopicInfo.
 */
package os.xiehou360.im.mei.activity.topic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.TopicInfo;

import java.util.List;

import os.xiehou360.im.mei.R;

/**
 * 话题图标列表：图标与名称，当前选中的一项为选中状态；点一行交给 listener（行的 tag 为位置）。
 */
class TopicIconAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;
	private final List icons;
	private final View.OnClickListener listener;

	/**
	 * context is used to inflate rows, and host is passed to ImageLoader.getInstance. The list is
	 * held by reference, so later changes show after notifyDataSetChanged.
	 */
	TopicIconAdapter(Activity context, Activity host, List icons, View.OnClickListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance(host);
		this.icons = icons;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return icons.size();
	}

	@Override
	public Object getItem(int position) {
		return icons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Hiding the views and attaching the listener happen only for a newly inflated row; a
		// recycled row keeps both.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_topic, null);
			convertView.findViewById(R.id.topic_tv_intro).setVisibility(View.GONE);
			convertView.findViewById(R.id.topic_tv_num).setVisibility(View.GONE);
			convertView.findViewById(R.id.topic_tv_join).setVisibility(View.GONE);
			convertView.setOnClickListener(listener);
		}
		TopicInfo icon = (TopicInfo) icons.get(position);
		imageLoader.download(icon.getIconUrl(), (ImageView) convertView.findViewById(R.id.topic_iv_icon),
				R.drawable.img_default);
		((TextView) convertView.findViewById(R.id.topic_tv)).setText(icon.getName() == null ? "" : icon.getName());
		// Selection and tag are set on every bind because a recycled row may still carry another
		// item's state. For example, a row reused from position 5 for position 2 gets tag 2.
		convertView.setSelected(icon.getSelected());
		convertView.setTag(position);
		return convertView;
	}
}
