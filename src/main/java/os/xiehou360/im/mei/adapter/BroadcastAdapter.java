/*
 * Adapts a list of FriendDinamicInfo to BroadcastItemView rows and passes each row its item along
 * with the adapter's head-display flag, day mode and screen width. Rows are built in code rather
 * than inflated, and each holder is kept in its view's tag. The list is held by reference and read
 * on each call, so a caller that swaps or changes it must call notifyDataSetChanged itself.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import java.util.List;

import os.xiehou360.im.mei.activity.SquareActivity;
import os.xiehou360.im.mei.fragement.SquareFragment;
import os.xiehou360.im.mei.widget.BroadcastItemView;

public class BroadcastAdapter extends BaseAdapter{
	
	SquareActivity squareActivity;
	private boolean showHead = true;
	private boolean mode_day=true;
	private int screen_width;

	public boolean isMode_day() {
		return mode_day;
	}
	public void setMode_day(boolean mode_day) {
		this.mode_day = mode_day;

	}
	public boolean isShowHead() {
		return showHead;
	}
	

	public BroadcastAdapter(Context squareActivity,List<FriendDinamicInfo> friendDinamicInfos,boolean showHead,boolean mode_day,int screen_width) {
        this.showHead = showHead;
        this.mode_day = mode_day;
        this.screen_width=screen_width;
		mContext = squareActivity;
		this.friendDinamicInfos=friendDinamicInfos;
    }
	List<FriendDinamicInfo> friendDinamicInfos;
	public List<FriendDinamicInfo> getFriendDinamicInfos() {
		return friendDinamicInfos;
	}
	public void setFriendDinamicInfos(List<FriendDinamicInfo> friendDinamicInfos) {
		this.friendDinamicInfos = friendDinamicInfos;
	}
	Context mContext;
	
	 static class ViewHolder {
		 BroadcastItemView broadcastItemView;
	 }
	    
	
	public void setShowHead(boolean showHead) {
		this.showHead = showHead;
	}

	public void setSquareActivity(SquareActivity squareActivity){
		this.squareActivity=squareActivity;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friendDinamicInfos.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			holder.broadcastItemView=new BroadcastItemView(mContext);
			holder.broadcastItemView.init();
			// The activity and fragment are given only to rows created here, so setSquareActivity
			// and setSquareFragment should be called before the list first draws; recycled rows
			// keep whatever they received when they were created.
			if (squareActivity!=null) {
				holder.broadcastItemView.setSquareActivity(squareActivity);
			}
			if (squareFragment != null) {
				// The stored Fragment is cast to SquareFragment, so only that type may be passed
				// to setSquareFragment.
				holder.broadcastItemView.setSquareFragment((SquareFragment) squareFragment);
			}
			convertView = holder.broadcastItemView;
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		FriendDinamicInfo friendDinamicInfo_=friendDinamicInfos.get(position);
		
		holder.broadcastItemView.setContent(position,false,friendDinamicInfo_,showHead,mode_day,screen_width);
		
		// Only the first row shows the first-visit part; every other row, including a recycled one
		// that showed it before, is set back to GONE.
		if (position==0) {
			holder.broadcastItemView.setFirstVisit(View.VISIBLE);
		}else {
			holder.broadcastItemView.setFirstVisit(View.GONE);
		}
		

		return convertView;
	}
	// 广场标签页（SquareFragment）用的名字
	private Fragment squareFragment;

	public void setData(List friendDinamicInfos) {
		this.friendDinamicInfos = friendDinamicInfos;
	}

	public List getData() {
		return friendDinamicInfos;
	}

	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance(mContext);
	}

	/**
	 * This setter redraws at once, unlike setShowHead and setDayMode, whose changes appear only
	 * when rows are next bound.
	 */
	public void setAutoLoadHead(boolean autoLoadHead) {
		setShowHead(autoLoadHead);
		notifyDataSetChanged();
	}

	public void setDayMode(boolean dayMode) {
		setMode_day(dayMode);
	}

	public void setSquareFragment(Fragment squareFragment) {
		this.squareFragment = squareFragment;
	}
}
