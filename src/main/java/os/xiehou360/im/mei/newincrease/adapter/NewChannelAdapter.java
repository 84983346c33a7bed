/*
 * ListView adapter that shows dynamic entries, each in a channel item view built in code. Views
 * are reused through a holder kept in the view tag. Every bind pushes the entry content and a
 * first-row value into the item view.
 */
package os.xiehou360.im.mei.newincrease.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import java.util.List;

import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.newincrease.widget.channel.NewChannelItemView;

public class NewChannelAdapter extends BaseAdapter {

	Context mContext;
	List<FriendDinamicInfo> friendDinamicInfos;
	/**
	 * Passed to an item view only when that view is first created in getView.
	 */
	NewChannelActivity channelActivity;

	public List<FriendDinamicInfo> getFriendDinamicInfos() {
		return friendDinamicInfos;
	}

	public void setFriendDinamicInfos(
			List<FriendDinamicInfo> friendDinamicInfos) {
		this.friendDinamicInfos = friendDinamicInfos;
	}

	public NewChannelAdapter(NewChannelActivity context,List<FriendDinamicInfo> friendDinamicInfos) {

		mContext = context;
		this.friendDinamicInfos = friendDinamicInfos;
	}

	/**
	 * Stores the activity and then requests a full redraw. Views that are reused keep the activity
	 * they were given when they were created.
	 */
	public void setChannelActivity(NewChannelActivity channelActivity) {
		this.channelActivity = channelActivity;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
	    return friendDinamicInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry; the entry is read from
		// getFriendDinamicInfos.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			holder.channelItemView = new NewChannelItemView(mContext);
			holder.channelItemView.init();
			if(channelActivity != null){
				holder.channelItemView.setChannelActivity(channelActivity);
			}
			convertView = holder.channelItemView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendDinamicInfo friendDinamicInfo = friendDinamicInfos.get(position);
		holder.channelItemView.setContent(position, false, friendDinamicInfo);
		// Set on every bind, with 0 for the first row and 8 for all others, so a recycled view
		// does not keep the first row's value.
		if(position == 0){
		    holder.channelItemView.setFirstVisit(0);
		}else{
		    holder.channelItemView.setFirstVisit(8);
		}
		
		return convertView;
	}

	static class ViewHolder {
		NewChannelItemView channelItemView;
	}
}
