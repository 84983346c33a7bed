/*
 * Lists leaderboard entries held in its own internal list, numbering rows from 4 and showing each
 * entry's circular avatar, name, an age badge styled by gender, and a numeric value. setList
 * replaces the contents and refreshes at once, while getList exposes the same internal list.
 */
package os.xiehou360.im.mei.adapter.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.model.Leaderboard;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.live.CircleTransform;

public class LeaderboardAdapter extends BaseAdapter{

	private Context mContext;
	private List<Leaderboard> mList;
	
	public LeaderboardAdapter(Context context){
		this.mContext=context;
		mList=new ArrayList<Leaderboard>();
	}
	/**
	 * Copies the given entries into the internal list rather than keeping the caller's list,
	 * clears the old ones first, and refreshes the view itself; passing null makes addAll throw.
	 */
	public void setList(List<Leaderboard> list){
		mList.clear();
		this.mList.addAll(list);
		notifyDataSetChanged();
	}
	/**
	 * Returns the internal list itself, so edits made through it change what the adapter shows
	 * once it is refreshed.
	 */
	public List<Leaderboard> getList(){
		return mList;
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
		ViewHolder holder;
		if(convertView==null){
			convertView=View.inflate(mContext, R.layout.list_item_leaderboard, null);
			holder=new ViewHolder();
			holder.number=(TextView)convertView.findViewById(R.id.number);
			holder.userheader=(ImageView)convertView.findViewById(R.id.userheader);
			holder.username=(TextView)convertView.findViewById(R.id.username);
			holder.userage=(TextView)convertView.findViewById(R.id.userage);
			holder.userdiamond=(TextView)convertView.findViewById(R.id.userdiamond);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		Leaderboard lb=mList.get(position);
		// Row numbers start at 4: position 0 shows "NO.4" and position 2 shows "NO.6".
		holder.number.setText("NO."+(position+4));
		// The avatar is circle-cropped, shows the round placeholder while loading, and is cached
		// on disk in all forms.
		Glide.with(XiehouApplication.getInstance()).load(lb.getHead()).transform(new CircleTransform(mContext)).placeholder(R.drawable.commhead_round).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.userheader);
		holder.username.setText(lb.getName());
		setGender(lb.getGender(), lb.getAge(), holder.userage);
		holder.userdiamond.setText(lb.getValue()+"");
		return convertView;
	}
	private class ViewHolder{
		TextView number;
		ImageView userheader;
		TextView username;
		TextView userage;
		TextView userdiamond;
	}
	/**
	 * Only gender values 1 and 2 change the badge; each sets the matching background, a left-side
	 * icon and the age as text.
	 */
	public void setGender(int gender,int age,TextView userage){
		if(gender==1){
			userage.setBackgroundResource(R.drawable.bg_leaderboard_man);
			Drawable drawable= XiehouApplication.getInstance().getResources().getDrawable(R.drawable.ic_boy);
			// setCompoundDrawables draws nothing for a drawable without bounds, so its size is set
			// to the drawable's minimum width and height first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			userage.setCompoundDrawables(drawable, null, null, null);
			userage.setText(age+"");
		}else if(gender==2){
			userage.setBackgroundResource(R.drawable.bg_leaderboard_nv);
			Drawable drawable= XiehouApplication.getInstance().getResources().getDrawable(R.drawable.ic_girl);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			userage.setCompoundDrawables(drawable, null, null, null);
			userage.setText(age+"");
		}
	}

}
