/*
 * Shows the charm point leaderboard. Its rows come from mInfos, which grows only through addData
 * and empties only through clearData, and each of these redraws the list. Rank is the row position
 * plus one. The first three ranks use a badge image and a matching text color taken from two
 * parallel three-entry arrays, while later ranks show the number as text. The last row swaps in a
 * different divider.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.CharmPointInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.UserNameTextView;

/**
 * 魅力榜单
 *
 */
public class CharmPointAdapter extends BaseAdapter {

	private List<CharmPointInfo> mInfos;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	/**
	 * Badges for ranks 1 to 3, indexed by positions 0 to 2, kept in step with color.
	 */
	private int[] mRankHot = new int[]{
		R.drawable.icon_rank_no_1,
		R.drawable.icon_rank_no_2,
		R.drawable.icon_rank_no_3		
	};
	private String[] color = new String[]{
			"#EA5C48",
			"#E9951F",
			"#BF6F2F"			
	};
	
	public CharmPointAdapter(Context context){
		mImageLoader = ImageLoader.getInstance(context);
		mInflater = LayoutInflater.from(context);
		mInfos = new ArrayList<CharmPointInfo>();
	}
	
	/**
	 * Appends to the current list; info must not be null.
	 */
	public void addData(List<CharmPointInfo> info){
		mInfos.addAll(info);
		notifyDataSetChanged();
	}
	
	public void clearData(){
		mInfos.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public CharmPointInfo getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CharmPointHolder holder ;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.list_item_charmpoint, null);
			holder = new CharmPointHolder();
			holder.pointNo = (TextView) convertView.findViewById(R.id.tv_broad_no);
			holder.username = (UserNameTextView) convertView.findViewById(R.id.username_tv);
			holder.head = (ImageView) convertView.findViewById(R.id.head_img);
			holder.age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.vip = (ImageView) convertView.findViewById(R.id.vip_type);
			holder.point = (TextView) convertView.findViewById(R.id.tv_charmpoint);
			holder.ivHot = (ImageView) convertView.findViewById(R.id.iv_broad_no);
			holder.view1 = convertView.findViewById(R.id.line_view1);
			holder.view2 = convertView.findViewById(R.id.line_view2);
			convertView.setTag(holder);
		}else{
			holder = (CharmPointHolder) convertView.getTag();
		}
		
		CharmPointInfo info = mInfos.get(position);
		// Position 0 shows rank 1, and position 9 shows rank 10.
		holder.pointNo.setText(position+1+"");
		// Positions 0 to 2 show mRankHot[position] and color[position]; for example, position 1
		// gets icon_rank_no_2 and #E9951F. The guard keeps later positions out of both three-entry
		// arrays.
		if(position > 2){
			holder.pointNo.setVisibility(View.VISIBLE);
			holder.ivHot.setVisibility(View.GONE);
		}else{
			holder.pointNo.setVisibility(View.GONE);
			holder.ivHot.setVisibility(View.VISIBLE);
			holder.ivHot.setImageResource(mRankHot[position]);
			holder.point.setTextColor(Color.parseColor(color[position]));
		}
		mImageLoader.download(info.getImgurl(), holder.head, R.drawable.avatar);
		holder.username.setText(info.getFromName(),info.getVipLevel());
		Commtool.setGenderAge(info.getAge(), info.getGender(), holder.age);
		Commtool.setVipBg(info.getVipLevel(), holder.vip);
		// The text reads 贡献, then the total coin, then 点魅点, for example 贡献120点魅点.
		holder.point.setText("贡献" + info.getTotalCoin() + "点魅点");
		// Only the last row uses view2 as its divider; every other row uses view1.
		if(position == getCount()-1){
			holder.view2.setVisibility(View.VISIBLE);
			holder.view1.setVisibility(View.GONE);
		}else{
			holder.view1.setVisibility(View.VISIBLE);
			holder.view2.setVisibility(View.GONE);
		}
		return convertView;
	}



}
