package os.xiehou360.im.mei.adapter.live;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.domain.live.LiveInfoRes;
import os.xiehou360.im.mei.http.CommTool;

/**
 * 直播记录（录播）列表：与关注页“精彩回放”同样的行（头像、昵称和开播时间、观看数、标题）。
 * 每次 setList 给的是下一页，接在已有的后面。
 */
public class LiveRecordAdapter extends BaseAdapter {
	private List<LiveInfoRes> list = new ArrayList<LiveInfoRes>();
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public LiveRecordAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(context);
	}

	public List<LiveInfoRes> getList() {
		return list;
	}

	public void setList(List<LiveInfoRes> page) {
		if (page != null) {
			list.addAll(page);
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
			convertView = inflater.inflate(R.layout.list_item_live_record, null);
			holder = new ViewHolder();
			holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.watch_tv = (TextView) convertView.findViewById(R.id.watch_tv);
			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.line_view = convertView.findViewById(R.id.line_view);
			holder.subscript_img = (ImageView) convertView.findViewById(R.id.subscript_img);
			holder.empty_ll = convertView.findViewById(R.id.empty_ll);
			holder.live_ing_img = (ImageView) convertView.findViewById(R.id.live_ing_img);
			holder.live_ing_img.setImageResource(R.drawable.ic_tag_live_private_off);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LiveInfoRes info = list.get(position);
		holder.empty_ll.setVisibility(View.GONE);
		CommTool.setSubscriptImage(info.getLevel(), holder.subscript_img);
		holder.time_tv.setText((info.getName() == null ? "" : info.getName()) + "  "
				+ (info.getStartTime() == null ? "" : info.getStartTime()));
		holder.watch_tv.setText(info.getWatchCount() + "");
		holder.live_ing_img.setVisibility((info.isPwd() || info.getEnterFee() > 0) ? View.VISIBLE : View.GONE);
		holder.title_tv.setText(info.getTitle() == null ? "" : info.getTitle());
		holder.line_view.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
		imageLoader.download(info.getHead(), holder.head_img, R.drawable.commhead);
		return convertView;
	}

	static final class ViewHolder {
		ImageView head_img;
		TextView time_tv;
		TextView watch_tv;
		TextView title_tv;
		View line_view;
		ImageView subscript_img;
		View empty_ll;
		ImageView live_ing_img;
	}
}
