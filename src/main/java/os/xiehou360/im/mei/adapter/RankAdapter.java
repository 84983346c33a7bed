/*
 * Renders RankInfo entries as image tiles from the charm_rank_item layout, each with its value
 * text and, in per-day mode, an icon chosen by the entry. One LayoutParams object is computed in
 * the constructor from the given width and set on the header frame of every newly inflated row.
 * getView binds each row by position from the rankInfos list and tags the row with its RankInfo
 * for click handlers. A null observer passed to unregisterDataSetObserver is ignored.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.RankInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class RankAdapter extends BaseAdapter{
	Context context;
	private List<RankInfo> rankInfos;
	ImageLoader imageLoader;
	LayoutInflater mLayoutInflater;
	ViewGroup.LayoutParams params;
	/**
	 * When true, each row shows a rise icon; when false, the icon is hidden.
	 */
	boolean isPerday;

	public RankAdapter(Context context, List<RankInfo> rankInfos,boolean isPerday,int width) {
		super();
		this.isPerday = isPerday;
		this.rankInfos = rankInfos;
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(context);
		// Each tile is square: Commtool.dip2px(context, 12.0F) is subtracted from the width and
		// the rest is split into three. For example, a width of 1080 with a result of 36 gives 348
		// by 348.
		params = new RelativeLayout.LayoutParams((width - Commtool.dip2px(context, 12.0F)) / 3, (width - Commtool.dip2px(context, 12.0F)) / 3);
	}

	public List<RankInfo> getRankInfos() {
		return rankInfos;
	}

	/**
	 * Swaps the list reference without notifying observers, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void setRankInfos(List<RankInfo> rankInfos) {
		this.rankInfos = rankInfos;
	}

	@Override
	public int getCount() {
		return rankInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Android's Observable.unregisterObserver throws IllegalArgumentException for a null observer,
	 * so a null is dropped here instead of being passed on.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	    if (observer != null) {
	        super.unregisterDataSetObserver(observer);
	    }
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater
					.inflate(R.layout.charm_rank_item, null);
			holder = new ViewHolder();
			holder.framelayout = (FrameLayout) convertView
					.findViewById(R.id.layout_header);
			holder.head_icon = (ImageView) convertView
					.findViewById(R.id.head_icon);
			holder.charm_value = (TextView) convertView
					.findViewById(R.id.charm_value);
			holder.charm_value_img = (ImageView) convertView
					.findViewById(R.id.charm_value_img);
			// All header frames share this one params object, so every tile gets the same size.
			holder.framelayout.setLayoutParams(params);
			Log.i("RankAdapter", "重新绘制");
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			Log.i("RankAdapter", "重用");
		}
		// An entry with no glamour value shows its rich value instead, and the icon below uses the
		// same test: null glamour selects the male rise icon, otherwise the female one.
		holder.charm_value.setText(rankInfos.get(position).getGalmourValue() == null ? rankInfos
				.get(position).getRichValue()
				: rankInfos.get(position).getGalmourValue());
		if (isPerday) {
			holder.charm_value_img.setVisibility(View.VISIBLE);
			holder.charm_value_img.setImageResource(rankInfos.get(position).getGalmourValue() == null ? R.drawable.ic_rise_male : R.drawable.ic_rise_female);
		}else {
			holder.charm_value_img.setVisibility(View.GONE);
		}
		imageLoader.download(rankInfos.get(position).getImageUrl(),
				holder.head_icon, R.drawable.rank_loading_head);
		// Stores the row's RankInfo under a separate key, so code holding the row view can read it
		// without touching the ViewHolder tag.
		convertView.setTag(R.string.near_user, rankInfos.get(position));
		return convertView;
	}

	static final class ViewHolder {
		ImageView charm_value_img;
		ImageView head_icon;
		TextView charm_value;
		FrameLayout framelayout;
	}

}
