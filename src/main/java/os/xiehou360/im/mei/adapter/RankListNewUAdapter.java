/*
 * Shows a ranking list as rows of three square cells. getCount turns the RankInfo list into a row
 * count, and getView builds or reuses a row, caching its three cells in a ViewHolder. getView then
 * hands each filled cell to insertData. insertData picks the badge style from the entry's absolute
 * list index, loads the avatar and attaches a click that opens the clicked user's profile. The
 * colour variant chosen by setType feeds two arrays, ids and idt. ids is only applied when a row
 * is first inflated, so setType should be called before the list is drawn.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.utils.Commtool;

public class RankListNewUAdapter extends BaseAdapter {
	private List<RankInfo> mData;
	private LayoutInflater mInflater;
	private Context mContext;
	private String selfUid;
	/**
	 * Index into ids and idt, which each have four entries; setType keeps it within 0..3.
	 */
	private int type = 0;
	private LinearLayout.LayoutParams params;
	private int ids[] = { R.drawable.icon_update_red44,
			R.drawable.icon_update_violet_44, R.drawable.icon_update_yellow_44,
			R.drawable.icon_update_red44 };
	private int idt[] = { R.drawable.bg_rank_red_32,
			R.drawable.bg_rank_violet_32, R.drawable.bg_rank_yellow_32,
			R.drawable.bg_rank_red_32 };
	/**
	 * View IDs of the three cells in a row, in column order 0, 1, 2.
	 */
	private int idll[] = new int[] { R.id.fl1, R.id.fl2, R.id.fl3 };
	private int id = R.drawable.bg_rank_black_32;
	// 1 2 3名次的样式
	private int rank_top[] = { R.drawable.icon_rank_no_1,
			R.drawable.icon_rank_no_2, R.drawable.icon_rank_no_3 };

	/**
	 * Any value outside 0..3 falls back to 0, so ids[type] and idt[type] can never go out of
	 * bounds.
	 */
	public void setType(int type) {
		if (type < 0 || type > 3) {
			this.type = 0;
		} else {
			this.type = type;
		}
	}

	@Override
	public int getCount() {
		// Row count is the ceiling of size / 3: 7 entries give (7 + 2) / 3 = 3 rows, 6 entries
		// give 2, and a null list gives 0.
		return mData != null ? (mData.size() + 2) / 3 : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row position itself, not a RankInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * width is the available width in pixels. Each cell is a square of (width - dip2px(20)) / 3
	 * with dip2px(2) margins. For example, where dip2px(c, 20) returns 60, a width of 1080 gives
	 * 340-pixel cells.
	 */
	public RankListNewUAdapter(Context c, List<RankInfo> al, int width) {
		mData = al;
		mInflater = LayoutInflater.from(c);
		mImageLoader = ImageLoader.getInstance(c);
		mContext = c;
		// Read once here; every click compares the clicked entry's uid with this value.
		selfUid = SharedPreEditor.getUserInfo(c, "Uid");
		params = new LinearLayout.LayoutParams((width - Commtool.dip2px(c, 20)) / 3,
				(width - Commtool.dip2px(c, 20)) / 3);
		params.setMargins(Commtool.dip2px(c, 2), Commtool.dip2px(c, 2),
				Commtool.dip2px(c, 2), Commtool.dip2px(c, 2));
	}

	private ImageLoader mImageLoader;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_ranklist, null);
			holder.ll = new RelativeLayout[3];
			holder.all_img = new ImageView[3];
			holder.up_img = new ImageView[3];
			holder.back_img = new ImageView[3];
			holder.value_tv = new TextView[3];
			holder.index_tv = new TextView[3];
			holder.all = new View[3];
			holder.rank_top = new ImageView[3];
			holder.rlHot = new RelativeLayout[3];
			holder.rlNotHot = new RelativeLayout[3];
			holder.tv_rank_top = new TextView[3];
			// The empty spacer is per row; it is made visible only on row 0 further below.
			holder.emp_view = convertView.findViewById(R.id.emp_view);
			for (int i = 0; i < 3; i++) {
				holder.ll[i] = (RelativeLayout) convertView
						.findViewById(idll[i]);
				holder.all_img[i] = (ImageView) holder.ll[i]
						.findViewById(R.id.ranklist_img);
				holder.up_img[i] = (ImageView) holder.ll[i]
						.findViewById(R.id.ranklist_up);
				holder.back_img[i] = (ImageView) holder.ll[i]
						.findViewById(R.id.ranklist_back);
				holder.value_tv[i] = (TextView) holder.ll[i]
						.findViewById(R.id.ranklist_value);
				holder.index_tv[i] = (TextView) holder.ll[i]
						.findViewById(R.id.ranklist_index);
				holder.rank_top[i] = (ImageView) holder.ll[i]
						.findViewById(R.id.ranklist_back_hot);
				holder.rlHot[i] = (RelativeLayout) holder.ll[i]
						.findViewById(R.id.rl_rank_hot);
				holder.rlNotHot[i] = (RelativeLayout) holder.ll[i]
						.findViewById(R.id.rl_rank_no_hot);
				holder.tv_rank_top[i] = (TextView) holder.ll[i]
						.findViewById(R.id.ranklist_back_hot_index);
				holder.all[i] = holder.ll[i].findViewById(R.id.ranklist);
				// All three cells share one LayoutParams instance built in the constructor.
				holder.ll[i].setLayoutParams(params);
				// Set only when a row is inflated, so recycled rows keep the arrow colour they
				// were created with even after a later setType.
				holder.up_img[i].setImageResource(ids[this.type]);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows beyond the computed count are returned unbound.
		if (position > (mData.size() + 2) / 3 - 1 || position < 0) {
			return convertView;
		}
		if (position == 0)
			holder.emp_view.setVisibility(View.VISIBLE);
		else
			holder.emp_view.setVisibility(View.GONE);
		// All three cells are made visible again because a recycled row may have hidden columns
		// from an earlier short last row.
		holder.all[0].setVisibility(View.VISIBLE);
		holder.all[1].setVisibility(View.VISIBLE);
		holder.all[2].setVisibility(View.VISIBLE);
		// This branch handles a short last row. With 7 entries, size / 3 - 1 = 1, so row 2 lands
		// here: index 6 fills column 0, 7 % 3 = 1, and columns 1 and 2 are hidden. With 8 entries,
		// index 7 also fills column 1. When size is a multiple of 3 no row reaches this branch.
		if (position > mData.size() / 3 - 1) {// 最后一个
			insertData(mData.get(position * 3), holder, 0, position * 3);
			holder.all[2].setVisibility(View.INVISIBLE);
			if (mData.size() % 3 == 2)
				insertData(mData.get(position * 3 + 1), holder, 1, position * 3 + 1);
			else {
				holder.all[1].setVisibility(View.INVISIBLE);
			}
		} else {
			for (int i = 0; i < 3; i++) {
				insertData(mData.get(position * 3 + i), holder, i, position * 3
						+ i);
			}
		}
		return convertView;
	}

	/**
	 * i is the column inside the row and position is the absolute index in mData; the shown rank
	 * is position + 1.
	 */
	private void insertData(final RankInfo info, ViewHolder holder, int i,
			int position) {
		holder.index_tv[i].setText("" + (position+ 1));
		holder.value_tv[i].setText("" + info.getValue());
		// The top three entries (indices 0-2) always sit in row 0, so the column i equals the rank
		// and picks the matching rank_top icon.
		if (position < 3) {
			holder.index_tv[i].setVisibility(View.VISIBLE);// 设置1，2，3等数字
			holder.back_img[i].setVisibility(View.INVISIBLE);
			holder.rank_top[i].setVisibility(View.VISIBLE);
			holder.rank_top[i].setImageResource(rank_top[i]);
			holder.rlHot[i].setVisibility(View.VISIBLE);
			holder.rlNotHot[i].setVisibility(View.GONE);
			holder.rank_top[i].setImageResource(rank_top[i]);
		} else if (position < 99) {// 4~99
			holder.index_tv[i].setVisibility(View.VISIBLE);// 设置1，2，3等数字
			holder.rank_top[i].setVisibility(View.GONE);
			holder.back_img[i].setVisibility(View.VISIBLE);
			holder.back_img[i].setImageResource(id);// 设置背景图片
			holder.back_img[i].setImageResource(idt[this.type]);
			holder.rlHot[i].setVisibility(View.GONE);
			holder.rlNotHot[i].setVisibility(View.VISIBLE);
		} else {// others
			holder.rlHot[i].setVisibility(View.GONE);
			holder.rlNotHot[i].setVisibility(View.GONE);
			holder.index_tv[i].setVisibility(View.GONE);
			holder.back_img[i].setVisibility(View.GONE);
			holder.rank_top[i].setVisibility(View.GONE);
		}
		// commhead is the placeholder shown until the avatar URL loads.
		mImageLoader.download(info.getImageUrl(), holder.all_img[i],
				R.drawable.commhead);
		// The listener is replaced on every bind, so it always captures the entry now shown. Other
		// users' profiles receive a UserInfo carrying only the uid plus greet_from 3.
		holder.all[i].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (info.getUid().equals(selfUid)) {
					Intent it = new Intent(mContext, UserInfoSelfActivity.class);
					mContext.startActivity(it);
				} else {
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(info.getUid());
					Intent it = new Intent(mContext,
							UserInfoOtherActivity.class);
					it.putExtra("userInfo", userInfo);
					it.putExtra("greet_from", 3);
					mContext.startActivity(it);
				}
			}
		});
	}
	/**
	 * Every array is indexed by column 0..2 and filled in getView when a row is first inflated.
	 */
	class ViewHolder {
		public RelativeLayout[] ll;
		public ImageView[] all_img;
		public ImageView[] up_img;
		public ImageView[] back_img;
		public TextView[] value_tv, index_tv;
		public View[] all;
		public ImageView[] rank_top;// 排名的样式
		public RelativeLayout[] rlHot, rlNotHot;
		public TextView[] tv_rank_top;
		public View emp_view;
	}
}
