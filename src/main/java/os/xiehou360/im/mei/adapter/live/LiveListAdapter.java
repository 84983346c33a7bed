/*
 * Binds LiveInfo records to rows of the list_item_live layout, and reuses inflated rows through a
 * ViewHolder kept as the row tag. setList replaces the contents and the type string. getView uses
 * that type to pick the image source and the play-state icon: "hot" shows the cover with a live or
 * replay icon chosen by status, and "new" shows the head image with the live icon. Every type then
 * fills the same nickname, watch count, prefix, city and title fields.
 */
package os.xiehou360.im.mei.adapter.live;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.image.SquareImageView;

/**
 * @name 直播列表适配器
 */
public class LiveListAdapter extends BaseAdapter{
	private Context mContext;
	private String type = "";
	/**
	 * The adapter owns this list: setList copies entries into it instead of keeping the caller's
	 * list, so later changes to the argument do not reach the adapter.
	 */
	private List<LiveInfo> mList = new ArrayList<>();
	
	public LiveListAdapter(Context context) {
		this.mContext = context;
	}
	
	public List<LiveInfo> getList() {
		return mList;
	}

	/**
	 * type must not be null, because getView calls equals on it for each row it binds.
	 */
	public void setList(List<LiveInfo> list, String type) {
		this.type = type;
		mList.clear();
		this.mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_live, null);
			holder = new ViewHolder();
			holder.mSquareImageView = (SquareImageView) convertView.findViewById(R.id.item_image);
			holder.mPlayState = (ImageView) convertView.findViewById(R.id.live_state_img);
			holder.mNiceName = (TextView) convertView.findViewById(R.id.nick_name);
			holder.mSeeNum = (TextView) convertView.findViewById(R.id.see_num);
			holder.mSeeNumTv = (TextView) convertView.findViewById(R.id.see_num_tv);
			holder.mAddress = (TextView) convertView.findViewById(R.id.address);
			holder.mLiveValue = (TextView) convertView.findViewById(R.id.live_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LiveInfo info = mList.get(position);
		// The type is compared on every bind, and a type other than "hot" or "new" sets neither
		// the image nor the state icon.
		if (type.equals("hot")) {
			//加载图片 - 封面
			Glide.with(mContext).load(info.getCover())
	    	.placeholder(R.drawable.ic_index_default)
	    	.crossFade()
	    	.into(holder.mSquareImageView);
			//是否显示正在直播 1为正在直播，其他为直播回顾
			holder.mPlayState.setImageResource(info.getStatus() == 1 ? R.drawable.ic_live_ing : R.drawable.ic_live_replay);
		} else if (type.equals("new")) {
			Glide.with(mContext).load(info.getHead())
			.placeholder(R.drawable.ic_index_default)
			.crossFade()
			.into(holder.mSquareImageView);
			// Rows in the new list always show the live icon whatever the status, while the watch
			// prefix below still follows status.
			holder.mPlayState.setImageResource(R.drawable.ic_live_ing);
		}
		//昵称
		holder.mNiceName.setText(info.getUserName() == null ? "" : info.getUserName());
		//观看人数
		holder.mSeeNum.setText(Commtool.getWatchCount(info.getWatchCount()));
		//观看人数前缀文字 status - 1在看,其他看过
		holder.mSeeNumTv.setText(info.getStatus() == 1?"在看":"看过");
		//城市
		holder.mAddress.setText(info.getCity());
		//直播内容
		holder.mLiveValue.setText(info.getTitle() == null ? "" : info.getTitle());
		return convertView;
	}
	
	private class ViewHolder {
		SquareImageView mSquareImageView;
		ImageView mPlayState;
		TextView mNiceName;
		TextView mSeeNum;
		TextView mSeeNumTv;
		TextView mAddress;
		TextView mLiveValue;
	}

}
