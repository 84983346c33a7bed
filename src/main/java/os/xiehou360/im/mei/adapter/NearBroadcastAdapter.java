/*
 * Builds broadcast rows on the square list layout, with the views cached in a ViewHolder kept as
 * the row's tag. Each row gets the poster's head through the image loader, the name and content, a
 * time line joining distance and time, and progress or failure marks taken from the send state.
 * The data list is never null, because both the constructor and setData map null to an empty list.
 */
package os.xiehou360.im.mei.adapter;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.BroadcastEntity;

import os.xiehou360.im.mei.R;

/**
 * 附近广播列表（与广场广播同样的行）：头像、昵称、内容、距离和时间；
 * 发送状态 0 已发送，1 发送中（进度），2 发送失败（状态图）
 */
public class NearBroadcastAdapter extends BaseAdapter {
	private List data;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public NearBroadcastAdapter(Activity activity, List data) {
		this.data = data == null ? new ArrayList() : data;
		this.inflater = LayoutInflater.from(activity);
		this.imageLoader = ImageLoader.getInstance(activity);
	}

	/**
	 * Returns the live list, so changes made to it show after notifyDataSetChanged.
	 */
	public List getData() {
		return data;
	}

	/**
	 * Does not refresh the list view by itself.
	 */
	public void setData(List data) {
		this.data = data == null ? new ArrayList() : data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_square, null);
			holder = new ViewHolder();
			holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.content_tv = (TextView) convertView.findViewById(R.id.broadcast_conatent_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.broadcast_progress = convertView.findViewById(R.id.broadcast_progress);
			holder.broadcast_state_img = convertView.findViewById(R.id.broadcast_state_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BroadcastEntity entity = (BroadcastEntity) data.get(position);
		imageLoader.download(entity.getHead(), holder.head_img, R.drawable.commhead);
		holder.name_tv.setText(entity.getUsername() == null ? "" : entity.getUsername());
		holder.content_tv.setText(entity.getContent() == null ? "" : entity.getContent());
		StringBuilder time = new StringBuilder();
		// Distance and time are joined with two spaces, so "1.2km" and "5 min" give "1.2km  5
		// min". A null part is simply left out.
		if (entity.getDistance() != null) {
			time.append(entity.getDistance()).append("  ");
		}
		if (entity.getTime() != null) {
			time.append(entity.getTime());
		}
		holder.time_tv.setText(time.toString());
		// Send state 1 shows the spinner and 2 shows the failure mark; any other value, such as 0,
		// hides both.
		holder.broadcast_progress.setVisibility(entity.getSendState() == 1 ? View.VISIBLE : View.GONE);
		holder.broadcast_state_img.setVisibility(entity.getSendState() == 2 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static final class ViewHolder {
		ImageView head_img;
		TextView name_tv;
		TextView content_tv;
		TextView time_tv;
		View broadcast_progress;
		View broadcast_state_img;
	}
}
