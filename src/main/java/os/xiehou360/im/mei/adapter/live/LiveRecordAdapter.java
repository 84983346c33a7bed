/*
 * Shows live-broadcast records in list_item_live_record rows with start time, viewer count, title,
 * level subscript and host head. Data arrives a page at a time through setList, which appends to
 * one internal list and redraws, so click positions map straight into getList(). The private tag
 * and the divider are decided per record on each bind.
 */
package os.xiehou360.im.mei.adapter.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.domain.live.LiveInfoRes;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 直播记录（回放）列表：开播时间、观看人数、标题，私密直播带标记
 */
public class LiveRecordAdapter extends BaseAdapter {
	/**
	 * Starts empty and is never replaced, only appended to, so getList() always returns this same
	 * instance.
	 */
	private List<LiveInfoRes> list = new ArrayList<LiveInfoRes>();
	private LayoutInflater layoutInflater;
	private Context context;

	public LiveRecordAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	public List<LiveInfoRes> getList() {
		return list;
	}

	/**
	 * 每次给的是下一页，接在已有的后面（点击按位置取 getList() 中的记录）
	 */
	public void setList(List<LiveInfoRes> list) {
		// A null page adds nothing but still triggers a redraw. For example, pages of 20 and then
		// 15 records leave 35 rows.
		if (list != null) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_live_record, null);
			holder = new ViewHolder();
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.watch_tv = (TextView) convertView.findViewById(R.id.watch_tv);
			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.line_view = convertView.findViewById(R.id.line_view);
			holder.subscript_img = (ImageView) convertView.findViewById(R.id.subscript_img);
			holder.live_ing_img = (ImageView) convertView.findViewById(R.id.live_ing_img);
			holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			// The empty placeholder and the private-tag image are the same for every record, so
			// they are set once when the row is inflated rather than on each bind.
			convertView.findViewById(R.id.empty_ll).setVisibility(View.GONE);
			holder.live_ing_img.setImageResource(R.drawable.ic_tag_live_private_off);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LiveInfoRes info = list.get(position);
		holder.time_tv.setText(info.getStartTime() == null ? "" : info.getStartTime());
		holder.watch_tv.setText(info.getWatchCount() + "");
		holder.title_tv.setText(info.getTitle() == null ? "" : info.getTitle());
		// The private tag shows for a password room or any positive entry fee; a fee of 0 with no
		// password hides it.
		holder.live_ing_img.setVisibility((info.isPwd() || info.getEnterFee() > 0) ? View.VISIBLE : View.GONE);
		Commtool.setSubscriptImage(info.getLevel(), holder.subscript_img);
		// The divider is hidden only under the last record.
		holder.line_view.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
		// Glide shows commhead until the host's head image arrives.
		Glide.with(context).load(info.getHead()).placeholder(R.drawable.commhead).into(holder.head_img);
		return convertView;
	}

	class ViewHolder {
		TextView time_tv, watch_tv, title_tv;
		View line_view;
		ImageView subscript_img, live_ing_img, head_img;
	}
}
