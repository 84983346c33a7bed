/*
 * Fills award-topic rows on the shared topic row layout. Each row gets the topic image through the
 * image loader, the title, the helper text and the award count. Rows are reused through
 * convertView, and all four fields are set again on each call, so a recycled row never keeps
 * another topic's data.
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

/**
 * 有奖话题活动列表（与话题列表同样的行）：活动图、标题、说明、奖励数。点击由列表的 OnItemClickListener 处理。
 */
public class AwardTopicAdapter extends BaseAdapter {
	private List items;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public AwardTopicAdapter(Activity activity, List items, int screenWidth) {
		this.items = items;
		this.inflater = LayoutInflater.from(activity);
		this.imageLoader = ImageLoader.getInstance(activity);
	}

	@Override
	public int getCount() {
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
			convertView = inflater.inflate(R.layout.list_item_topic, null);
			// The join label is hidden only when a row is first inflated. Reused rows keep it
			// hidden because this adapter never shows it.
			convertView.findViewById(R.id.topic_tv_join).setVisibility(View.GONE);
		}
		TopicInfo topic = (TopicInfo) items.get(position);
		imageLoader.download(topic.getImageUrl(), (ImageView) convertView.findViewById(R.id.topic_iv_icon), R.drawable.img_default);
		((TextView) convertView.findViewById(R.id.topic_tv)).setText(topic.getTitle() == null ? "" : topic.getTitle());
		((TextView) convertView.findViewById(R.id.topic_tv_intro)).setText(topic.getAssistText() == null ? "" : topic.getAssistText());
		((TextView) convertView.findViewById(R.id.topic_tv_num)).setText(topic.getAwardCount() + "");
		return convertView;
	}
}
