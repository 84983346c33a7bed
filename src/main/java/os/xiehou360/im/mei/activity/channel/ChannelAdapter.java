/*
 * Feeds a list of FriendDinamicInfo records into a list view, one ChannelItemView per row. getView
 * reuses recycled rows through a ViewHolder kept in the view tag and refills each row with
 * setContent. It then calls setFirstVisit with 0 for row 0 and 8 for every other row. The activity
 * passed to setChannelActivity is handed only to rows created after that call.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {
	Context mContext;
	List<FriendDinamicInfo> friendDinamicInfos;
	ChannelActivity channelActivity;

	public List<FriendDinamicInfo> getFriendDinamicInfos() {
		return friendDinamicInfos;
	}

	public void setFriendDinamicInfos(
			List<FriendDinamicInfo> friendDinamicInfos) {
		this.friendDinamicInfos = friendDinamicInfos;

	}

	/**
	 * The activity is stored only as mContext here, so channelActivity stays null until
	 * setChannelActivity is called.
	 */
	public ChannelAdapter(ChannelActivity context,
			List<FriendDinamicInfo> friendDinamicInfos) {
		mContext = context;
		this.friendDinamicInfos = friendDinamicInfos;
	}

	/**
	 * Refreshing lets the list build rows again, but rows that are reused keep the activity they
	 * got when they were created.
	 */
	public void setChannelActivity(ChannelActivity activity) {
		this.channelActivity = activity;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must be set before the view asks for a count; a null list throws here.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			holder.channelItemView = new ChannelItemView(mContext);
			holder.channelItemView.init();
			// Only newly inflated rows receive the activity; the else branch below reuses a row as
			// it was.
			if (channelActivity != null) {
				holder.channelItemView.setChannelActivity(channelActivity);
			}
			convertView = holder.channelItemView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FriendDinamicInfo friendDinamicInfo = friendDinamicInfos
				.get(position);

		holder.channelItemView.setContent(position, false, friendDinamicInfo);
		if (position == 0 ) {
			holder.channelItemView.setFirstVisit(0) ;
		} else {
			holder.channelItemView.setFirstVisit(8) ;
		}
		return convertView;
	}

	static class ViewHolder {
		ChannelItemView channelItemView;
	}
}
