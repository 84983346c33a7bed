/*
 * Binds an append-only list of game ranking entries to list rows, plus one trailing footer row.
 * When the list is non-empty, the position equal to its size shows the "all" footer view and hides
 * the entry layout. Every other position fills the title, rank, name, score and avatar from that
 * entry. Data only grows through addBroadDatas, which appends and refreshes the view.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.GameBroad;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.util.StringUtils;

public class GameBroadAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GameBroad> mDataBroads;
	private ImageLoader mImageLoader;

	public GameBroadAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mDataBroads = new ArrayList<GameBroad>();
		mImageLoader = ImageLoader.getInstance(context);
	}

	public void addBroadDatas(List<GameBroad> infos) {
		this.mDataBroads.addAll(infos);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Empty data gives zero rows, so no footer appears on its own. For example, 3 entries give
		// 4 rows: positions 0 to 2 are entries and position 3 is the footer.
		return mDataBroads.isEmpty() ? 0 : mDataBroads.size() + 1;
	}

	@Override
	public GameBroad getItem(int position) {
		return mDataBroads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BroadViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_game_broad, null);
			viewHolder = new BroadViewHolder();
			viewHolder.rlBroad = (RelativeLayout) convertView
					.findViewById(R.id.rl_broad);
			viewHolder.tvBroad = (TextView) convertView
					.findViewById(R.id.tv_game_broad);
			viewHolder.tvBroadTit = (TextView) convertView
					.findViewById(R.id.tv_game_broad_tit);
			viewHolder.tvBroadName = (TextView) convertView
					.findViewById(R.id.tv_game_broad_name);
			viewHolder.tvBroadScore = (TextView) convertView
					.findViewById(R.id.tv_game_broad_score);
			viewHolder.ivBroadHead = (ImageView) convertView
					.findViewById(R.id.iv_game_broad_head);
			viewHolder.tvBroadAll = (TextView) convertView
					.findViewById(R.id.tv_game_all_broad);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BroadViewHolder) convertView.getTag();
		}

		// The footer and entry branches each set both visibilities, because a recycled view may
		// come from the other kind of row.
		if (position == mDataBroads.size()) {
			viewHolder.rlBroad.setVisibility(View.GONE);
			viewHolder.tvBroadAll.setVisibility(View.VISIBLE);
		} else {
			viewHolder.rlBroad.setVisibility(View.VISIBLE);
			viewHolder.tvBroadAll.setVisibility(View.GONE);

			// The title view is hidden when the title is empty, and shown again with the text when
			// it is not.
			if (!StringUtils.isEmpty(mDataBroads.get(position).getTitle())) {
				viewHolder.tvBroadTit.setText(mDataBroads.get(position)
						.getTitle());
				viewHolder.tvBroadTit.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvBroadTit.setVisibility(View.GONE);
			}

			// The placeholder rank text "暂无排名" is split onto two lines and drawn at 10sp. Real
			// rank names use 14sp. The size is set in both branches so a recycled view never keeps
			// the wrong size.
			if ("暂无排名".equals(mDataBroads.get(position).getSortName())) {
				viewHolder.tvBroad.setText("暂无\n排名");
				viewHolder.tvBroad.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			} else {
				viewHolder.tvBroad.setText(mDataBroads.get(position)
						.getSortName());
				viewHolder.tvBroad
						.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
			viewHolder.tvBroadName
					.setText(mDataBroads.get(position).getName());
			// A rate of zero or below shows blank text instead of a number. For example, a rate of
			// 0 shows "", while a rate of 95 shows "95".
			if (mDataBroads.get(position).getRate() <= 0) {
				viewHolder.tvBroadScore.setText("");
			} else {
				viewHolder.tvBroadScore.setText(""
						+ mDataBroads.get(position).getRate());
			}

			mImageLoader.download(mDataBroads.get(position).getHead(),
					viewHolder.ivBroadHead);
		}

		return convertView;
	}
}
