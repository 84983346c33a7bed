/*
 * Feeds a followed-streams list in which each entry is either a stream that is live now (status 1)
 * or a past recording (any other status), each with its own row layout. getView decides the layout
 * from the entry's status, then fills it, looking at the neighbouring entries to choose separators
 * and section headers. Live rows get a square cover image, viewer count, city and a private-room
 * tag; recording rows get a relative "hours ago" time from the static getDaysBetween, the watch
 * count and a divider. Replacing the list does not redraw it, so a refresh must follow.
 */
package os.xiehou360.im.mei.adapter.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;

/**
 * 关注列表适配器
 */
@SuppressLint("InflateParams")
public class LiveHomeConcernAdapter extends BaseAdapter {

	private List<LiveInfo> liveInfos;

	private LayoutInflater layoutInflater;

	private LinearLayout.LayoutParams layoutParams;

	private ImageLoader imageLoader;
	
	private int historyCount;
	
	private Resources resources;//资源

	public int getHistoryCount() {
		return historyCount;
	}

	public void setHistoryCount(int historyCount) {
		this.historyCount = historyCount;
	}

	public LiveHomeConcernAdapter(Context context, List<LiveInfo> liveInfos,
			int width) {
		this.liveInfos = liveInfos;
		layoutInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(context);
		// Square parameters of the given width, applied to each live row's cover container so
		// covers stay width by width.
		layoutParams = new LinearLayout.LayoutParams(width, width);
		resources=context.getResources();
	}

	@Override
	public int getCount() {
		return liveInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<LiveInfo> getLiveInfos() {
		return liveInfos;
	}

	public void setLiveInfos(List<LiveInfo> liveInfos) {
		this.liveInfos = liveInfos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final LiveInfo liveInfo = liveInfos.get(position);
		// The holder stores the status its layout was built for; a recycled row is reused only
		// when that status matches the current entry exactly, so two different non-live statuses
		// also lead to a new inflate.
		if (convertView == null
				|| ((ViewHolder) convertView.getTag()).islive != liveInfo
						.getStatus()) {
			holder = new ViewHolder();
			holder.islive = liveInfo.getStatus();
			// Setup that never changes between entries, such as the visible state icon, the
			// watching label, the cover size and the private-tag image, is done once here at
			// inflation.
			if (liveInfo.getStatus() == 1) {
				convertView = layoutInflater.inflate(
						R.layout.list_item_live_attention, null);
				holder.live_photo_rl = (RelativeLayout) convertView
						.findViewById(R.id.live_photo_rl);
				holder.live_photo_img = (ImageView) convertView
						.findViewById(R.id.live_photo_img);
				holder.live_state_img = (ImageView) convertView
						.findViewById(R.id.live_state_img);
				holder.live_name_tv = (TextView) convertView
						.findViewById(R.id.live_name_tv);
				holder.live_member_count_tv = (TextView) convertView
						.findViewById(R.id.live_member_count_tv);
				holder.looking_tv = (TextView) convertView
						.findViewById(R.id.looking_tv);
				holder.location_tv = (TextView) convertView
						.findViewById(R.id.location_tv);
				holder.name_tv = (TextView) convertView
						.findViewById(R.id.name_tv);
				holder.live_state_img.setVisibility(View.VISIBLE);
				holder.looking_tv.setText("在看");
				holder.subscript_img = (ImageView) convertView
						.findViewById(R.id.subscript_img);
				holder.live_photo_rl.setLayoutParams(layoutParams);
				holder.live_private_img = (ImageView) convertView
						.findViewById(R.id.live_private_img);
				holder.live_private_img.setImageResource(R.drawable.ic_tag_live_private_on);
				holder.view=convertView.findViewById(R.id.view);
			} else {
				convertView = layoutInflater.inflate(
						R.layout.list_item_live_record, null);
				holder.time_tv = (TextView) convertView
						.findViewById(R.id.time_tv);
				holder.watch_tv = (TextView) convertView
						.findViewById(R.id.watch_tv);
				holder.title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				holder.line_view = convertView
						.findViewById(R.id.line_view);
				holder.subscript_img = (ImageView) convertView
						.findViewById(R.id.subscript_img);
				holder.empty_ll = (LinearLayout) convertView
						.findViewById(R.id.empty_ll);
				holder.count_tv = (TextView) convertView
						.findViewById(R.id.count_tv);
				holder.live_ing_img = (ImageView) convertView
						.findViewById(R.id.live_ing_img);
				holder.live_ing_img.setImageResource(R.drawable.ic_tag_live_private_off);
			}
			holder.head_img = (ImageView) convertView
					.findViewById(R.id.head_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Live rows load a round-cropped avatar and a cover with a default picture; recording rows
		// further down load the avatar without rounding.
		if (liveInfo.getStatus() == 1) {
			imageLoader.downloadRoundImage(liveInfo.getHead(),
					holder.head_img, R.drawable.commhead_round);
			imageLoader.download(liveInfo.getCover(), holder.live_photo_img,
					R.drawable.ic_index_default);
			holder.live_name_tv.setText(liveInfo.getTitle() == null ? ""
					: liveInfo.getTitle());
			holder.live_member_count_tv.setText(Commtool
					.getWatchCount(liveInfo.getWatchCount()));
			holder.name_tv.setText(liveInfo.getUserName() == null ? ""
					: liveInfo.getUserName());
			// The private tag shows when the room needs a password or charges an entry fee above
			// zero.
			holder.live_private_img.setVisibility(((liveInfo.isPwd()||liveInfo.getEnterFee()>0)?View.VISIBLE:View.GONE));
			// 设置地址
			Commtool.setCity(holder.location_tv, liveInfo.getCity());
			// 显示用户等级
			Commtool.setSubscriptImage(liveInfo.getLevel(),
					holder.subscript_img);
			// The bottom spacer of a live row shows when it is the last entry or the next entry is
			// also live, and is hidden when a recording follows; for statuses [1, 1, 0] the first
			// row shows it and the second hides it.
			if(position==liveInfos.size()-1){
				holder.view.setVisibility(View.VISIBLE);
				holder.view.setBackgroundColor(resources.getColor(R.color.bg_comm_color));
			}else if(liveInfos.get(position+1).getStatus()==1){
				holder.view.setBackgroundColor(resources.getColor(R.color.bg_comm_color));
				holder.view.setVisibility(View.VISIBLE);
			}else{
				holder.view.setVisibility(View.GONE);
			}
		} else {
			// A recording row shows the replay section header only when it is the first entry or
			// follows a live entry, so for statuses [1, 0, 0] only position 1 shows the header.
			if (position != 0
					&& liveInfos.get(position - 1).getStatus() != 1) {
				holder.empty_ll.setVisibility(View.GONE);
			} else {
				holder.empty_ll.setVisibility(View.VISIBLE);
				holder.count_tv
				.setText("精彩回放");
			}

			// 显示用户等级
			Commtool.setSubscriptImage(liveInfo.getLevel(),
					holder.subscript_img);
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(liveInfo.getUserName() == null ? "" : liveInfo
					.getUserName());
			stringBuffer.append("  ");
			// Appends the relative time of the start time after two spaces; a blank start time
			// adds nothing.
			stringBuffer.append(getDaysBetween(liveInfo.getStartTime()));
			holder.time_tv.setText(stringBuffer.toString());
			holder.watch_tv.setText(liveInfo.getWatchCount() + "");
			holder.live_ing_img.setVisibility(((liveInfo.isPwd()||liveInfo.getEnterFee()>0)?View.VISIBLE:View.GONE));
			holder.title_tv.setText(liveInfo.getTitle() == null ? ""
					: liveInfo.getTitle());
			// The last entry hides its divider; every other recording row shows it.
			holder.line_view
					.setVisibility((position == liveInfos.size() - 1) ? View.GONE
							: View.VISIBLE);
			imageLoader.download(liveInfo.getHead(),
					holder.head_img, R.drawable.commhead);
		}
		return convertView;
	}

	class ViewHolder {
		// 在看的holder
		RelativeLayout live_photo_rl;
		ImageView live_photo_img;
		ImageView live_state_img;
		TextView live_name_tv;
		TextView live_member_count_tv;
		TextView looking_tv;
		TextView location_tv;
		TextView name_tv;
		ImageView subscript_img;// 等级
		ImageView live_private_img;//是否私密
		View view;

		// 历史直播的holder
		TextView time_tv;
		TextView watch_tv;
		TextView title_tv;
		View line_view;
		LinearLayout empty_ll;
		TextView count_tv;
		ImageView live_ing_img;
		//公用
		ImageView head_img; 
		/**
		 * Status value the row layout was inflated for, compared against the next entry's status
		 * before the view is reused.
		 */
		int islive;// 用于优化convertView
	}

	/*
	 * 计算距今的小时数
	 * 
	 * @param date_other 需要格式化的时间
	 * 
	 * @return "N小时前"形式的字符串, 最多48小时
	 */
	public static String getDaysBetween(String date_other) {
		// Blank or null input returns an empty string before any parsing.
		if (StringUtils.isBlank(date_other)) {
			return "";
		}
		// 格式: yyyy-MM-dd HH:mm:ss
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// 当前时间
			Long now = System.currentTimeMillis();
			// 其他时间
			Long old = sDateFormat.parse(date_other).getTime();
			Long dateTime = new Long(0);
			Long oneHour = new Long(60 * 60 * 1000);
			String text = "1小时前";
			// Whole hours are found by integer division, and anything under one hour keeps the
			// one-hour text: 30 minutes gives "1小时前" and 150 minutes gives 2 hours, "2小时前".
			if (now - old >= oneHour) {
				dateTime = (now - old) / (oneHour);
				// Differences above 48 hours are capped, so 50 hours gives "48小时前".
				if (dateTime > 48) {
					text = "48小时前";
				} else {
					text = dateTime + "小时前";
				}
			}
			return text;
		} catch (ParseException e) {
			e.printStackTrace();
			return "1小时前";
		}
	}
}
