/*
 * Binds a list of RankInfo entries into square grid cells, each showing an avatar, the entry's
 * value and a rank badge. The constructor fixes one cell size from the screen width, and getView
 * reuses inflated cells through ViewHolder. The type field sets the colours used for the first
 * three places. setRankInfos only swaps the list reference, so the owner must call
 * notifyDataSetChanged afterwards.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.RankInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class RankCommonAdapter extends BaseAdapter{
	private List<RankInfo> rankInfos;
	Context context;
	LayoutInflater mLayoutInflater;
	ImageLoader imageLoader;
	ViewGroup.LayoutParams params;
	/**
	 * With 2 the yellow icon and badge are used; with any other value the value icon keeps
	 * whatever it last showed, and the top three get the black badge.
	 */
	private int type = 1; //1:紫色，2：黄色
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public List<RankInfo> getRankInfos() {
		return rankInfos;
	}

	public void setRankInfos(List<RankInfo> rankInfos) {
		this.rankInfos = rankInfos;
	}

	public RankCommonAdapter(Context context,List<RankInfo> rankInfos,int sWidth) {
		this.rankInfos = rankInfos;
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(context);
		// Each cell side is a third of the width left after 12 dp; for example, with a 1080 px
		// width and 12 dp at 36 px, (1080-36)/3 = 348 px.
		params = new RelativeLayout.LayoutParams((sWidth-Commtool.dip2px(context, 12))/3, (sWidth-Commtool.dip2px(context, 12))/3);
	}
	@Override
	public int getCount() {
		return rankInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the RankInfo; the entry itself is stored as a
		// tag on the view in getView.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are dropped here rather than passed to the base class.
		if(null != observer){
			super.unregisterDataSetObserver(observer);
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.listitem_rank_common, null);
			holder = new ViewHolder();
			holder.framelayout = (RelativeLayout)convertView.findViewById(R.id.head_rl);
			holder.head_icon = (ImageView)convertView.findViewById(R.id.head_icon);
			holder.charm_value = (TextView)convertView.findViewById(R.id.charm_value);
			holder.charm_value_img = (ImageView)convertView.findViewById(R.id.charm_value_img);
			holder.charm_vip_text = (TextView)convertView.findViewById(R.id.charm_vip_text);
			holder.sweetbg = (ImageView)convertView.findViewById(R.id.sweet_bg);
			holder.charm_bg = (ImageView)convertView.findViewById(R.id.sweet_bg);
			holder.framelayout.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Past the list end nothing is bound, so a recycled cell keeps its old content.
		if(rankInfos.size()>=(position+1)){
			RankInfo rankInfo = rankInfos.get(position);
			holder.charm_value.setText(String.valueOf(rankInfo.getValue()));
			int bgimg = R.drawable.bg_rank_black_32;
			if(type==2){
				holder.charm_value_img.setImageResource(R.drawable.icon_update_yellow_44);
				bgimg = R.drawable.bg_rank_yellow_32;
			}else if (type==1) {
				holder.charm_value_img.setImageResource(R.drawable.icon_update_violet_44);
				bgimg = R.drawable.bg_rank_violet_32;
			}
			imageLoader.download(rankInfos.get(position).getImageUrl(), holder.head_icon,R.drawable.commhead);
			// Both views are reset to visible because this cell may have been hidden while showing
			// a rank of 100 or more.
			holder.sweetbg.setVisibility(View.VISIBLE);
			holder.charm_vip_text.setVisibility(View.VISIBLE);
			// By zero-based position: 0-2 get the type badge, 3-8 the small black one, 9-98 the
			// larger black one, and from 99 the badge and rank text are hidden.
			if(position<3){
				holder.sweetbg.setImageResource(bgimg);
			}else if(position<9){
				holder.sweetbg.setImageResource(R.drawable.bg_rank_black_32);
			}else if(position<99){
				holder.sweetbg.setImageResource(R.drawable.bg_rank_black_44);
			}else{
				holder.sweetbg.setVisibility(View.GONE);
				holder.charm_vip_text.setVisibility(View.GONE);
			}
			holder.charm_vip_text.setText(""+(position+1));
			// Stores the bound entry on the view under a resource-id key, so code holding only the
			// view can get it back.
			convertView.setTag(R.string.app_name, rankInfos.get(position));
		}
		return convertView;
	}
	static final class ViewHolder {
		ImageView head_icon;
		RelativeLayout framelayout;
		TextView charm_value,charm_vip_text;
		ImageView charm_value_img,charm_bg,sweetbg;
	}
}
