/*
 * Shows benefit entries in a list, each with name, detail text and an icon loaded by ImageLoader.
 * The list only grows: addWealData appends a batch and refreshes. getView recycles rows through
 * WealViewHolder, so the three child views are looked up only once per inflated row.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.GameWeal;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;

/**
 * Description:微公会(福利)适配器
 * 		使用了优化的viewholder适配器
 */
public class GameWealAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<GameWeal> mDataWeals;
	private ImageLoader mImageLoader;
	
	public GameWealAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mDataWeals = new ArrayList<GameWeal>();
		mImageLoader = ImageLoader.getInstance(context);
	}
	
	// 添加数据
	public void addWealData(List<GameWeal> infos) {
		// Appends without removing duplicates; the list starts empty and is never cleared here.
		mDataWeals.addAll(infos);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mDataWeals.size() ;
	}

	@Override
	public GameWeal getItem(int position) {
		// Unlike the other adapters here, returns the actual GameWeal item.
		return mDataWeals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		WealViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_game_weal, null);
			viewHolder = new WealViewHolder();
			
			viewHolder.ivWealHead = (ImageView)convertView.findViewById(R.id.iv_game_broad_head);
			viewHolder.tvWealName = (TextView)convertView.findViewById(R.id.tv_game_weal_name);
			viewHolder.tvWealNotice = (TextView)convertView.findViewById(R.id.tv_game_weal_notice);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (WealViewHolder)convertView.getTag();
		}
		
		viewHolder.tvWealName.setText(mDataWeals.get(position).getBoonName());
		viewHolder.tvWealNotice.setText(mDataWeals.get(position).getBoonDetail());
		// img_default is passed as the placeholder while the icon loads.
		mImageLoader.download(
				mDataWeals.get(position).getIcon(), 
				viewHolder.ivWealHead, 
				R.drawable.img_default);
		
		return convertView;
		
	}

	
}
