/*
 * Lays out a famous-user ranking in list rows. Ranks 1 to 10 go two large tiles to a row, and from
 * rank 11 on there are three smaller tiles to a row. getCount turns the flat entry list into a row
 * count. getView shows either the pair strip or the triple strip of one shared layout and calls
 * the insert helpers, which work out the entry index and rank from the row position. Each tile's
 * click handler compares the entry's uid with the one given to setMyUid to pick which profile
 * screen to open.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.RankInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.utils.Commtool;

public class RankFamousAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	/**
	 * Entries in rank order; index i is shown as rank i+1.
	 */
	private List<RankInfo> mRankInfos = new ArrayList<RankInfo>();
	private Context mContext;
	private int mTopWidth;
	private LinearLayout.LayoutParams mLlTopParams;
	private int mBottomWidth;
	private LinearLayout.LayoutParams mLlParams;
	/**
	 * Uid of the current user; it must be set before any tile is clicked, because the click
	 * handler calls equals on it.
	 */
	private String mMyUid;

	public RankFamousAdapter(Context context, int sWidth) {
		mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance(context);
		mContext = context;
		// The two top tiles share the width less 30 dp, which is exactly their margins (12+3 on
		// the left tile, 3+12 on the right), so together they fill the row.
		mTopWidth = (sWidth - Commtool.dip2px(context, 30)) / 2;
		// The three bottom tiles take the width less 36 dp, matching their margins of 12+3, 3+3
		// and 3+12.
		mBottomWidth = (sWidth - Commtool.dip2px(context, 36)) / 3;
		// A 35 dp square, used for the hidden rank text when a badge image takes its place.
		mLlTopParams = new LinearLayout.LayoutParams(Commtool.dip2px(context,
				35), Commtool.dip2px(context, 35));
		mLlTopParams.leftMargin = Commtool.dip2px(mContext, 6);
		// A 24 dp square, used for the visible rank number on every other top tile.
		mLlParams = new LinearLayout.LayoutParams(Commtool.dip2px(context, 24),
				Commtool.dip2px(context, 24));
		mLlParams.leftMargin = Commtool.dip2px(mContext, 6);
	}

	public void setMyUid(String uid) {
		mMyUid = uid;
	}

	public void addRankInfos(List<RankInfo> infos) {
		// Appends rather than replaces, so pages loaded one after another stay in rank order.
		mRankInfos.addAll(infos);
		notifyDataSetChanged();
	}

	public void clearData() {
		mRankInfos.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Up to ten entries fill (size+1)/2 pair rows; for example, 7 entries give 4 rows, the
		// last one half full. Beyond ten there are five pair rows plus ceil((size-10)/3) triples,
		// written as (size-8)/3: 14 entries give 6/3+5 = 7 rows, and the seventh holds only entry
		// 13.
		return mRankInfos.isEmpty() ? 0 : (mRankInfos.size() <= 10 ? (mRankInfos
				.size() + 1) / 2 : (mRankInfos.size() - 8) / 3 + 5);
	}

	@Override
	public Object getItem(int position) {
		List<RankInfo> info = new ArrayList<RankInfo>();
		// Pair rows are only filled here when there are at most ten entries.
		if (position < 5) {
			if (mRankInfos.size() <= 10) {
				if (mRankInfos.size() % 2 == 0) {
					info.add(mRankInfos.get(2 * position));
					info.add(mRankInfos.get(2 * position + 1));
				} else if (position < getCount() - 1) {
					info.add(mRankInfos.get(2 * position + 1));
				}
			}
		} else {
			// Uses the 3(p-5)+10 layout that getView reads; the last row may hold fewer than
			// three entries.
			int start = (position - 5) * 3 + 10;
			for (int i = start; i < start + 3 && i < mRankInfos.size(); i++) {
				info.add(mRankInfos.get(i));
			}
		}
		return info;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankFamousHolder holder;
		// One layout holds both strips, so any recycled row can show either one; the holder is
		// tagged on the view when it is first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_rank_famous, null);
			holder = new RankFamousHolder();
			holder.llTop = (LinearLayout) convertView
					.findViewById(R.id.ll_rank_top);
			holder.flLeft = (FrameLayout) convertView
					.findViewById(R.id.fl_top_left);
			holder.flRight = (FrameLayout) convertView
					.findViewById(R.id.fl_top_right);
			holder.ivLeft = (ImageView) convertView
					.findViewById(R.id.iv_top_left);
			holder.tvLeftNo = (TextView) convertView
					.findViewById(R.id.tv_top_left_no);
			holder.tvLeftName = (TextView) convertView
					.findViewById(R.id.tv_top_left_name);
			holder.ivRight = (ImageView) convertView
					.findViewById(R.id.iv_top_right);
			holder.tvRightNo = (TextView) convertView
					.findViewById(R.id.tv_top_right_no);
			holder.tvRightName = (TextView) convertView
					.findViewById(R.id.tv_top_right_name);
			holder.llBottom = (LinearLayout) convertView
					.findViewById(R.id.ll_rank_bottom);
			holder.flLeftBottom = (FrameLayout) convertView
					.findViewById(R.id.fl_bottom_left);
			holder.flMidBottom = (FrameLayout) convertView
					.findViewById(R.id.fl_bottom_mid);
			holder.flRightBottom = (FrameLayout) convertView
					.findViewById(R.id.fl_bottom_right);
			holder.ivLeftBottom = (ImageView) convertView
					.findViewById(R.id.iv_bottom_left);
			holder.tvLeftNoBottom = (TextView) convertView
					.findViewById(R.id.tv_bottom_left_no);
			holder.tvLeftNameBottom = (TextView) convertView
					.findViewById(R.id.tv_bottom_left_name);
			holder.ivMidBottom = (ImageView) convertView
					.findViewById(R.id.iv_bottom_mid);
			holder.tvMidNoBottom = (TextView) convertView
					.findViewById(R.id.tv_bottom_mid_no);
			holder.tvMidNameBottom = (TextView) convertView
					.findViewById(R.id.tv_bottom_mid_name);
			holder.ivRightBottom = (ImageView) convertView
					.findViewById(R.id.iv_bottom_right);
			holder.tvRightNoBottom = (TextView) convertView
					.findViewById(R.id.tv_bottom_right_no);
			holder.tvRightNameBottom = (TextView) convertView
					.findViewById(R.id.tv_bottom_right_name);
			holder.ivTopLeftTop = (ImageView) convertView
					.findViewById(R.id.iv_top_left_hot);
			holder.ivTopRightTop = (ImageView) convertView
					.findViewById(R.id.iv_top_right_hot);
			convertView.setTag(holder);
		} else {
			holder = (RankFamousHolder) convertView.getTag();
		}
		// 赋予数据和设置宽高
		System.err.println(getCount() + " : " + position);
		if (position < 5) {
			// In rows 0-4 the triple strip is GONE, so it takes no height.
			holder.llBottom.setVisibility(View.GONE);
			holder.llTop.setVisibility(View.VISIBLE);
			// A top row can be the last row only when there are at most ten entries. With an odd
			// count its right tile is made INVISIBLE, not GONE, so the left tile keeps its place;
			// for example, with 7 entries row 3 shows only rank 7.
			if (position == getCount() - 1) {
				insertTopLeft(holder, position);
				if (mRankInfos.size() % 2 == 1) {
					holder.flRight.setVisibility(View.INVISIBLE);
				} else {
					holder.flRight.setVisibility(View.VISIBLE);
					insertTopRight(holder, position);
				}
			} else {
				// Made visible again because this recycled row may have had its right tile hidden
				// when it was a last row.
				holder.flRight.setVisibility(View.VISIBLE);
				insertTopLeft(holder, position);
				insertTopRight(holder, position);
			}
		} else {
			holder.llBottom.setVisibility(View.VISIBLE);
			holder.llTop.setVisibility(View.GONE);
			if (position == getCount() - 1) {
				insertBottomLeft(holder, position);
				// After the first ten, the remainder tells how many tiles the last row holds: 1
				// leaves only the left, 2 left and mid, 0 all three. For example, 15 entries give
				// (15-10)%3 = 2, so the last row, row 6, shows ranks 14 and 15.
				if ((mRankInfos.size() - 10) % 3 == 1) {
					holder.flMidBottom.setVisibility(View.INVISIBLE);
					holder.flRightBottom.setVisibility(View.INVISIBLE);
				} else if ((mRankInfos.size() - 10) % 3 == 2) {
					holder.flMidBottom.setVisibility(View.VISIBLE);
					holder.flRightBottom.setVisibility(View.INVISIBLE);
					insertBottomMid(holder, position);
				} else {
					holder.flMidBottom.setVisibility(View.VISIBLE);
					holder.flRightBottom.setVisibility(View.VISIBLE);
					insertBottomMid(holder, position);
					insertBottomRight(holder, position);
				}
			} else {
				// Not the last row, so all three tiles are filled, and any tile hidden on a
				// recycled row is shown again.
				holder.flMidBottom.setVisibility(View.VISIBLE);
				holder.flRightBottom.setVisibility(View.VISIBLE);
				insertBottomLeft(holder, position);
				insertBottomMid(holder, position);
				insertBottomRight(holder, position);
			}

		}
		return convertView;
	}

	private void insertTopLeft(RankFamousHolder holder, int position) {
		RankInfo rankInfo = mRankInfos.get(2 * position);
		// A new params object on each call, so the extra bottom margin given to the last row never
		// stays on a recycled tile.
		LinearLayout.LayoutParams mTopParams = new LinearLayout.LayoutParams(
				mTopWidth, mTopWidth);
		// Only the last row gets 4 dp of bottom margin.
		if (position == getCount() - 1) {
			mTopParams.bottomMargin = Commtool.dip2px(mContext, 4);
		}
		mTopParams.leftMargin = Commtool.dip2px(mContext, 12);
		mTopParams.rightMargin = Commtool.dip2px(mContext, 3);
		holder.flLeft.setLayoutParams(mTopParams);
		mImageLoader.download(
				rankInfo.getImageUrl(), holder.ivLeft,R.drawable.commhead);
		holder.tvLeftNo.setText("" + (2 * position + 1));
		// Row 0's left tile is rank 1 and row 1's left tile is rank 3, so both show a badge image
		// instead of the number. The number view stays INVISIBLE at 35 dp, so it still holds its
		// space.
		if (position == 0) {
			holder.ivTopLeftTop.setVisibility(View.VISIBLE);
			holder.ivTopLeftTop.setImageResource(R.drawable.icon_rank_no_1);
			holder.tvLeftNo.setLayoutParams(mLlTopParams);
			holder.tvLeftNo.setVisibility(View.INVISIBLE);
		} else if (position == 1) {
			holder.ivTopLeftTop.setVisibility(View.VISIBLE);
			holder.ivTopLeftTop.setImageResource(R.drawable.icon_rank_no_3);
			holder.tvLeftNo.setLayoutParams(mLlTopParams);
			holder.tvLeftNo.setVisibility(View.INVISIBLE);
		} else {
			// Other ranks show the number on a background at 24 dp and hide the badge, undoing a
			// badge left over on a recycled row.
			holder.tvLeftNo.setBackgroundResource(R.drawable.bg_rank_famout);
			holder.tvLeftNo.setLayoutParams(mLlParams);
			holder.tvLeftNo.setVisibility(View.VISIBLE);
			holder.ivTopLeftTop.setVisibility(View.GONE);
		}
		holder.tvLeftName.setText(rankInfo.gettName());
		holder.flLeft.setOnClickListener(toUsrInfoClick(rankInfo.getUid()));
	}

	private void insertTopRight(RankFamousHolder holder, int position) {
		RankInfo rankInfo = mRankInfos.get(2 * position + 1);
		LinearLayout.LayoutParams mTopParams = new LinearLayout.LayoutParams(
				mTopWidth, mTopWidth);
		mTopParams.rightMargin = Commtool.dip2px(mContext, 12);
		mTopParams.leftMargin = Commtool.dip2px(mContext, 3);
		if (position == getCount() - 1) {
			mTopParams.bottomMargin = Commtool.dip2px(mContext, 4);
		}
		holder.flRight.setLayoutParams(mTopParams);
		mImageLoader.download(
				rankInfo.getImageUrl(), holder.ivRight,R.drawable.commhead);
		holder.tvRightNo.setText("" + (2 * position + 2));
		// Only row 0's right tile, rank 2, gets a badge; together with the left tiles of rows 0
		// and 1, badges cover ranks 1 to 3.
		if (position == 0) {
			holder.ivTopRightTop.setVisibility(View.VISIBLE);
			holder.ivTopRightTop.setImageResource(R.drawable.icon_rank_no_2);
			holder.tvRightNo.setLayoutParams(mLlTopParams);
			holder.tvRightNo.setVisibility(View.INVISIBLE);
		} else {
			holder.tvRightNo.setBackgroundResource(R.drawable.bg_rank_famout);
			holder.tvRightNo.setLayoutParams(mLlParams);
			holder.tvRightNo.setVisibility(View.VISIBLE);
			holder.ivTopRightTop.setVisibility(View.GONE);
		}
		holder.tvRightName.setText(rankInfo.gettName());
		holder.flRight.setOnClickListener(toUsrInfoClick(rankInfo.getUid()));
	}

	private void insertBottomLeft(RankFamousHolder holder, int position) {
		// Bottom row p starts at entry (p-5)*3+10; for example, row 6 holds entries 13 to 15,
		// shown as ranks 14 to 16. The bounds check skips the tile when its entry does not exist.
		if ((position - 5) * 3 + 10 < mRankInfos.size()) {
			RankInfo rankInfo = mRankInfos.get((position - 5) *3 + 10);
			LinearLayout.LayoutParams mBottomParams = new LinearLayout.LayoutParams(
			mBottomWidth, mBottomWidth);
			mBottomParams.leftMargin = Commtool.dip2px(mContext, 12);
			mBottomParams.rightMargin = Commtool.dip2px(mContext, 3);
			if (position == getCount() - 1) {
				mBottomParams.bottomMargin = Commtool.dip2px(mContext, 4);
			}
			holder.flLeftBottom.setLayoutParams(mBottomParams);
			mImageLoader.download(
					rankInfo.getImageUrl(), holder.ivLeftBottom,R.drawable.commhead);
			holder.tvLeftNoBottom.setText("" + ((position - 5) *3 + 11));
			holder.tvLeftNameBottom.setText(rankInfo.gettName());
			holder.flLeftBottom.setOnClickListener(toUsrInfoClick(rankInfo.getUid()));
        }
	}

	private void insertBottomMid(RankFamousHolder holder, int position) {
		// The middle tile shows the next entry, one rank above the left tile.
		if ((position - 5) *3 + 11 < mRankInfos.size()) {
			RankInfo rankInfo = mRankInfos.get((position - 5) *3+ 10 + 1);
			LinearLayout.LayoutParams mBottomParams = new LinearLayout.LayoutParams(
					mBottomWidth, mBottomWidth);
			mBottomParams.leftMargin = Commtool.dip2px(mContext, 3);
			mBottomParams.rightMargin = Commtool.dip2px(mContext, 3);
			if (position == getCount() - 1) {
				mBottomParams.bottomMargin = Commtool.dip2px(mContext, 4);
			}
			holder.flMidBottom.setLayoutParams(mBottomParams);
			mImageLoader.download(
					rankInfo.getImageUrl(), holder.ivMidBottom,R.drawable.commhead);
			holder.tvMidNoBottom.setText("" + ((position - 5) *3 + 12));
			holder.tvMidNameBottom.setText(rankInfo.gettName());
			holder.flMidBottom.setOnClickListener(toUsrInfoClick(rankInfo.getUid()));
		}
	}

	private void insertBottomRight(RankFamousHolder holder, int position) {
		// The right tile shows the row's third entry and is skipped when the list ends before it.
		if ((position - 5) *3 + 12 < mRankInfos.size()) {
			RankInfo rankInfo = mRankInfos.get((position - 5) *3 + 10 + 2);
			LinearLayout.LayoutParams mBottomParams = new LinearLayout.LayoutParams(
					mBottomWidth, mBottomWidth);
			mBottomParams.rightMargin = Commtool.dip2px(mContext, 12);
			mBottomParams.leftMargin = Commtool.dip2px(mContext, 3);
			if (position == getCount() - 1) {
				mBottomParams.bottomMargin = Commtool.dip2px(mContext, 4);
			}
			holder.flRightBottom.setLayoutParams(mBottomParams);
			mImageLoader.download(
					rankInfo.getImageUrl(), holder.ivRightBottom,R.drawable.commhead);
			holder.tvRightNoBottom.setText("" + ((position - 5) *3 + 13));
			holder.tvRightNameBottom.setText(rankInfo.gettName());
			holder.flRightBottom.setOnClickListener(toUsrInfoClick(rankInfo.getUid()));
		}
	}
	/**
	 * Captures the uid when the tile is bound; rebinding a recycled tile replaces the listener, so
	 * each click follows the entry currently shown.
	 */
	private View.OnClickListener toUsrInfoClick(final String uid) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user's own uid opens the self profile with no extras. Any other uid opens
				// the other-user profile with greet_from set to 3 and a UserInfo that holds only
				// the uid.
				if(mMyUid.equals(uid)){
					Intent it = new Intent(mContext,UserInfoSelfActivity.class);
					mContext.startActivity(it);
				}else{
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(uid);
					Intent it = new Intent(mContext,UserInfoOtherActivity.class);
					it.putExtra("greet_from", 3);
					it.putExtra("userInfo", userInfo);
					mContext.startActivity(it);
				}
			}
		};
	}
}
