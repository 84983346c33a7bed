/*
 * Supplies the rows of a contribution ranking list from a list of UserInfo, using two row layouts:
 * a larger card for the first three positions and a compact numbered row for everyone after.
 * getView picks the layout from the position, reuses a recycled row only when its ViewHolder was
 * built for the same layout kind, and then fills the avatar, rank marks, level images, name and
 * contributed amount. The list is read on every getCount and getView call, so whoever swaps or
 * edits it must refresh the adapter.
 */
package os.xiehou360.im.mei.adapter.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import com.cn.nortenex.andengine.model.UserInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.live.CircleTransform;

/**
 * 排行版或者贡献版的适配器
 */
@SuppressLint("InflateParams")
public class ContributionRankAdapter extends BaseAdapter {

	private Context context;

	private List<UserInfo> userInfos;

	private LayoutInflater layoutInflater;
	
	private Resources resources;
	
	/**
	 * Caches the inflater and Resources once so getView does not look them up per row; the list is
	 * kept by reference, so later changes to it show after notifyDataSetChanged.
	 */
	public ContributionRankAdapter(Context context, List<UserInfo> userInfos) {
		this.context = context;
		this.userInfos = userInfos;
		layoutInflater = LayoutInflater.from(context);
		resources=context.getResources();
	}

	@Override
	public int getCount() {
		return userInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<UserInfo> getUserInfos() {
		return userInfos;
	}

	/**
	 * Only replaces the reference; the list view is not redrawn until the caller invokes
	 * notifyDataSetChanged.
	 */
	public void setUserInfos(List<UserInfo> userInfos) {
		this.userInfos = userInfos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Positions 0, 1 and 2 get the card layout; position 3 and beyond get the compact row.
		boolean isTop3 = position < 3 ? true : false;
		ViewHolder holder = null;
		// A recycled view can only be reused if its holder was built for the same layout kind,
		// otherwise the top-three fields would be null for a compact row or the reverse, so a
		// mismatch forces a fresh inflate.
		if (convertView == null
				|| ((ViewHolder) convertView.getTag()).isTop3 != isTop3) {
			holder = new ViewHolder();
			holder.isTop3 = isTop3;
			if(isTop3){
				convertView = layoutInflater.inflate(R.layout.list_item_gifttop1, null);
				holder.contribution_fl = (FrameLayout) convertView
						.findViewById(R.id.contribution_fl);
				holder.contribution_tag_img1 = (ImageView) convertView
						.findViewById(R.id.contribution_tag_img1);
				holder.contribution_img = (ImageView) convertView
						.findViewById(R.id.contribution_img);
				holder.contribution_tag_img = (ImageView) convertView
						.findViewById(R.id.contribution_tag_img);
			}else{
				convertView = layoutInflater.inflate(R.layout.list_item_gifttop2, null);
				holder.rank_tv = (TextView) convertView
						.findViewById(R.id.rank_tv);
				holder.subscript_img = (ImageView) convertView
						.findViewById(R.id.subscript_img);
				holder.line_view = convertView
						.findViewById(R.id.line_view);
			}
			holder.head_img = (ImageView) convertView
					.findViewById(R.id.head_img);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.content_tv = (TextView) convertView
					.findViewById(R.id.content_tv);
			holder.gender_img = (ImageView) convertView
					.findViewById(R.id.gender_img);
			holder.level_img = (ImageView) convertView
					.findViewById(R.id.level_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserInfo userInfo = userInfos.get(position);
		if (isTop3) {
			// The card background, rank tag and rank picture are chosen by position: 0 uses the
			// first color and tag_no1/pic_no1, 1 the second set, and 2 falls through to the third
			// set.
			holder.contribution_fl
					.setBackgroundColor((position == 0) ? resources
							.getColor(R.color.contribution_color1)
							: ((position == 1) ? resources
									.getColor(R.color.contribution_color2)
									: resources
											.getColor(R.color.contribution_color3)));
			holder.contribution_tag_img.setImageResource((position == 0) ? R.drawable.tag_no1
					: ((position == 1) ? R.drawable.tag_no2 : R.drawable.tag_no3));
			holder.contribution_tag_img1.setImageResource((position == 0) ? R.drawable.pic_no1
					: ((position == 1) ? R.drawable.pic_no2 : R.drawable.pic_no3));
			// 显示用户等级
			Commtool.setSubscriptImageBig(userInfo.getLevel(),
					holder.contribution_img);
			// Top-three avatars are cropped to a circle with CircleTransform; compact rows below
			// load the same image without it.
			Glide.with(XiehouApplication.getInstance()).load(userInfo.getHead())
					.transform(new CircleTransform(context))
					.placeholder(R.drawable.commhead_round)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(holder.head_img);
		} else {
			Glide.with(XiehouApplication.getInstance()).load(userInfo.getHead())
					.placeholder(R.drawable.commhead_round)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(holder.head_img);
			// The displayed rank is one-based, so position 3 shows "NO.4".
			holder.rank_tv.setText("NO." + (position + 1));
			// The last row hides its divider and every other row shows it again, which matters
			// because a recycled row may arrive with the divider hidden.
			if (position == userInfos.size() - 1) {
				holder.line_view.setVisibility(View.GONE);
			} else {
				holder.line_view.setVisibility(View.VISIBLE);
			}
			// 显示用户等级
			Commtool.setSubscriptImage(userInfo.getLevel(),
					holder.subscript_img);
		}
		holder.name_tv.setText(userInfo.getName() == null ? "" : userInfo
				.getName());
		// Builds an HTML string so only the contributed value is drawn in red; for a value of 520
		// the text is 贡献, then 520 in red, then 暖币.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("贡献");
		stringBuffer.append("<font color='#FC4141'>");
		stringBuffer.append(userInfo.getValue());
		stringBuffer.append("</font>");
		stringBuffer.append("暖币");
		holder.content_tv.setText(Html.fromHtml(stringBuffer.toString()));
		Commtool.setGenderImage(holder.gender_img, userInfo.getGender());
		Commtool.setLevelImage(userInfo.getLevel(), holder.level_img);
		return convertView;
	}

	/**
	 * Holds the child views of one row; only the group matching isTop3 is filled, and the shared
	 * fields at the bottom are set for both layouts.
	 */
	class ViewHolder {
		// 前三名
		FrameLayout contribution_fl;
		ImageView contribution_tag_img1;
		ImageView contribution_img;
		ImageView contribution_tag_img;
		// 其他
		TextView rank_tv;
		ImageView subscript_img;
		View line_view;
		// 公用
		ImageView head_img;
		TextView name_tv;
		TextView content_tv;
		ImageView gender_img;
		ImageView level_img;
		// 区分前三名与其他布局,用于复用convertView
		boolean isTop3;
	}
}
