/*
 * Shows a couple ranking with one pair per row: the first user's head, a middle block with rank
 * badge, value and married/single image, and the partner's head. getView binds a RankInfo by list
 * position and sets the badge tier from that position. It also sets three clicks: the heads open
 * the owner's or the other user's profile, and the middle block opens a marriage page for married
 * pairs only. The current user's uid is read from SharedPreEditor once in the constructor for the
 * head clicks and read again on each middle click.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.RankInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.marry.MarryMainActivity;
import os.xiehou360.im.mei.activity.marry.MarryMainOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 排行榜
 */
public class RankLoveAdapter extends BaseAdapter {
	/**
	 * 存放排行榜信息
	 */
	private List<RankInfo> rankInfos;
	Context context;
	String uid;
	LayoutInflater mLayoutInflater;
	ImageLoader imageLoader;

	LinearLayout.LayoutParams params;
	
	LinearLayout.LayoutParams params2;

	/**
	 * Every block is a square of (width - dip2px(12)) / 3 pixels. params adds a dip2px(3) left
	 * margin and is used for the second and third blocks. params2 has no margin and is used for
	 * the first block.
	 */
	public RankLoveAdapter(Context context, List<RankInfo> rankInfos, int width) {
		super();
		this.rankInfos = rankInfos;
		this.context = context;
		this.uid = SharedPreEditor.getUserInfo(context, "Uid");
		mLayoutInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(context);
		params = new LinearLayout.LayoutParams((width-Commtool.dip2px(context, 12))/3,
				(width-Commtool.dip2px(context, 12))/3);
		params.setMargins(Commtool.dip2px(context, 3), 0, 0, 0);
		params2 = new LinearLayout.LayoutParams((width-Commtool.dip2px(context, 12))/3,
				(width-Commtool.dip2px(context, 12))/3);
	}

	public List<RankInfo> getRankInfos() {
		return rankInfos;
	}

	/**
	 * Only swaps the list reference; the caller still needs notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setRankInfos(List<RankInfo> rankInfos) {
		this.rankInfos = rankInfos;
	}

	@Override
	public int getCount() {
		// The list is not null-checked, so it must be set before the adapter is attached.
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

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {

			convertView = mLayoutInflater.inflate(R.layout.listitem_rank_love,
					null);
			holder = new ViewHolder();
			holder.framelayout_one = (FrameLayout) convertView
					.findViewById(R.id.framelayout_one);
			holder.head_icon1 = (ImageView) convertView
					.findViewById(R.id.head_icon1);

			holder.relativeLayout_second = (RelativeLayout) convertView
					.findViewById(R.id.relativelayout_second);
			holder.sweet_value = (TextView) convertView
					.findViewById(R.id.sweet_value);
			holder.framelayout_third = (FrameLayout) convertView
					.findViewById(R.id.framelayout_third);
			holder.head_icon2 = (ImageView) convertView
					.findViewById(R.id.head_icon2);

			holder.rankLevel = (TextView) convertView
					.findViewById(R.id.sweet_ranking);
			holder.love_iv_bg = (ImageView) convertView
					.findViewById(R.id.love_iv_bg);
			holder.charm_vip_text = (ImageView) convertView
					.findViewById(R.id.sweet_bg);
			holder.framelayout_one.setLayoutParams(params2);
			holder.relativeLayout_second.setLayoutParams(params);
			holder.framelayout_third.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binds only when position is inside the list; otherwise the recycled view is returned
		// unchanged.
		if(rankInfos.size()>= position + 1){
		final RankInfo rankInfo = rankInfos.get(position);
		// Both badge views are made visible first because a recycled row may have hidden them for
		// a rank past 99.
		holder.charm_vip_text.setVisibility(View.VISIBLE);
		holder.rankLevel.setVisibility(View.VISIBLE);
		// Badge tiers by index: 0-2 red, 3-8 black_32, 9-98 black_44, and 99 onward hidden. For
		// example, index 9 (rank 10, two digits) gets the 44 background.
		if (position < 3)
			holder.charm_vip_text
					.setBackgroundResource(R.drawable.bg_rank_red_32);
		else if (position < 9) {
			holder.charm_vip_text
					.setBackgroundResource(R.drawable.bg_rank_black_32);
		} else if (position < 99) {
			holder.charm_vip_text
					.setBackgroundResource(R.drawable.bg_rank_black_44);
		} else {
			// 100名以后不显示名次
			holder.charm_vip_text.setVisibility(View.GONE);
			holder.rankLevel.setVisibility(View.GONE);

		}

		// The rank text is set even when hidden, so a recycled row shows the right number once it
		// becomes visible again.
		holder.rankLevel.setText(position + 1 + "");
		if (rankInfo.isMarrayed())
			holder.love_iv_bg.setImageResource(R.drawable.icon_married_200);
		else
			holder.love_iv_bg.setImageResource(R.drawable.icon_unmarried_200);
		imageLoader.download(rankInfo.getImageUrl(), holder.head_icon1,
				R.drawable.commhead);
		imageLoader.download(rankInfo.gettHead(), holder.head_icon2,
				R.drawable.commhead);

		// The first head belongs to getUid. Other users' profiles get a UserInfo with that uid and
		// head URL.
		holder.head_icon1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rankInfo.getUid().equals(uid)) {
					Intent itIntent = new Intent(context,
							UserInfoSelfActivity.class);
					context.startActivity(itIntent);
				} else {
					Intent itIntent = new Intent(context,
							UserInfoOtherActivity.class);
					UserInfo info = new UserInfo();
					info.setUid(rankInfo.getUid());
					info.setHead(rankInfo.getImageUrl());
					itIntent.putExtra("userInfo", info);
					context.startActivity(itIntent);
				}
			}
		});
		holder.relativeLayout_second.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks on an unmarried pair do nothing. If either partner is the current user,
				// the own marriage page opens with self=true and the current uid. Otherwise the
				// other page opens with self=false and the first partner's uid.
				if (rankInfo.isMarrayed()) {
					if (rankInfo.getUid().equals(
							SharedPreEditor.getUserInfo(context, "Uid"))
							|| rankInfo.getTid().equals(
									SharedPreEditor.getUserInfo(context, "Uid"))) {
						Intent it = new Intent(context,
								MarryMainActivity.class);
						it.putExtra("self", true);
						it.putExtra("uid",
								SharedPreEditor.getUserInfo(context, "Uid"));
						context.startActivity(it);
					} else {
						Intent it = new Intent(context,
								MarryMainOtherActivity.class);
						it.putExtra("self", false);
						it.putExtra("uid", rankInfo.getUid());
						context.startActivity(it);
					}
				}
			}
		});
		// The second head belongs to the partner (getTid and gettHead) and uses the same profile
		// split as the first head.
		holder.head_icon2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rankInfo.getTid().equals(uid)) {
					Intent itIntent = new Intent(context,
							UserInfoSelfActivity.class);
					context.startActivity(itIntent);
				} else {
					Intent itIntent = new Intent(context,
							UserInfoOtherActivity.class);
					UserInfo info = new UserInfo();
					info.setUid(rankInfo.getTid());
					info.setHead(rankInfo.gettHead());
					itIntent.putExtra("userInfo", info);
					context.startActivity(itIntent);
				}
			}
		});
		holder.sweet_value.setText(String.valueOf(rankInfo.getValue()));
				}
		return convertView;
	}

	/**
	 * Caches one row's views; getView creates it on first inflation and reads it back from the
	 * view tag afterwards.
	 */
	static final class ViewHolder {

		ImageView head_icon1;
		ImageView head_icon2;
		FrameLayout framelayout_one;
		RelativeLayout relativeLayout_second;
		FrameLayout framelayout_third;
		/**
		 * 排名
		 */
		TextView rankLevel;
		/**
		 * 蜜糖值
		 */
		TextView sweet_value;

		/**
		 * 显示已婚or单身
		 */
		ImageView love_iv_bg;

		/**
		 * 排名背景
		 */
		ImageView charm_vip_text;
	}
}
