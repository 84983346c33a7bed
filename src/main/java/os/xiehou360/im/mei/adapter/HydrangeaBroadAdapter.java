/*
 * Lists hydrangea ball records with each user's avatar, name, age, time and item name. An icon
 * shows whether the local user sent or received each one. The adapter owns its record list:
 * addDatas appends and clearData empties it, and each refreshes the list immediately.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.MobileBallRecord;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class HydrangeaBroadAdapter extends BaseAdapter{
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private List<MobileBallRecord> mRecords;
	/**
	 * A record whose uid equals this id is drawn as sent, and any other as received. It must be
	 * non-null, because equals is called on it.
	 */
	private String mUid;
	
	public HydrangeaBroadAdapter(Context context,String uid) {
		mInflater=LayoutInflater.from(context);
		mImageLoader=ImageLoader.getInstance(context);
		// Starts empty, so getCount is 0 until addDatas is called.
		mRecords=new ArrayList<MobileBallRecord>();
		mUid=uid;
	}
	
	public void addDatas(List<MobileBallRecord> records){
		mRecords.addAll(records);
		notifyDataSetChanged();
	}
	
	public void clearData(){
		mRecords.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRecords.size();
	}

	@Override
	public MobileBallRecord getItem(int position) {
		return mRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HydrangeaViewHolder holder;
		if(null==convertView){
			holder=new HydrangeaViewHolder();
			convertView=mInflater.inflate(R.layout.list_item_hydragea, null);
			holder.head=(ImageView)convertView.findViewById(R.id.head_img);
			holder.username=(UserNameTextView)convertView.findViewById(R.id.username_tv);
			holder.age=(TextView)convertView.findViewById(R.id.tv_age);
			holder.status=(ImageView)convertView.findViewById(R.id.tv_status);
			holder.name=(TextView)convertView.findViewById(R.id.tv_hydragea_name);
			holder.lasttime=(TextView)convertView.findViewById(R.id.lasttime_tv);
			convertView.setTag(holder);
		}else{
			holder=(HydrangeaViewHolder)convertView.getTag();
		}
		MobileBallRecord record=getItem(position);
		mImageLoader.download(record.getHead(), holder.head, R.drawable.avatar);
		String name=record.getName();
		// Names longer than 7 characters are cut to 7 plus an ellipsis. A 10-character name shows
		// its first 7 characters and three dots.
		if(name.length()>7){
			name=name.substring(0, 7)+"...";
		}
		holder.username.setText(name, record.getVipLevel(), record.getUid());
		Commtool.setGenderAge(record.getAge(), record.getGender(), holder.age);
		holder.lasttime.setText(Commtool.getDaysBetween6(record.getTime()));
		holder.name.setText(record.getBallName());
		if(mUid.equals(record.getUid())){
			holder.status.setImageResource(R.drawable.icon_ball_send);
		}else{
			holder.status.setImageResource(R.drawable.icon_ball_recive);
		}
		return convertView;
	}
}
