/*
 * Lists channel members, each row showing an avatar, an avatar frame, a role badge, the name and
 * the city. In edit mode, admin rows also show a delete control. showDeleteButton flips the shared
 * showFlag and redraws, which also changes the name width limits. Delete taps are handed to the
 * hosting ChannelMemberActivity with the member at that row.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.model.ChannelMember;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.ChannelMemberActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class ChannelMemberAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ChannelMember> data;
	/**
	 * When true, rows with idType 1 show the delete control.
	 */
	private boolean showFlag;
	
	private int screenWidth;

	public ChannelMemberAdapter(Context context, List<ChannelMember> data){
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		// Screen width in pixels, used to pick name width limits for narrow screens.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public ChannelMember getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void showDeleteButton(boolean showFlag){
		this.showFlag = showFlag;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_channel_member, null);
			holder.member_content_ll = (LinearLayout) convertView.findViewById(R.id.member_content_ll);
			holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			holder.tag_img = (ImageView) convertView.findViewById(R.id.tag_img);
			holder.delete_fl = (FrameLayout) convertView.findViewById(R.id.delete_fl);
			holder.admin_img = (ImageView) convertView.findViewById(R.id.admin_tag_img);
			holder.name_tv = (UserNameTextView) convertView.findViewById(R.id.name_tv);
			holder.location_tv = (TextView) convertView.findViewById(R.id.location_tv);
			holder.frame_img = (ImageView) convertView.findViewById(R.id.frame_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChannelMember data = getItem(position);
		if(data !=null){
			// Below 720 pixels wide, the name is capped at 120dp when the delete control takes
			// room on an admin row, and at 150dp otherwise. On wider screens, only a VIP admin row
			// in delete mode gets a 160dp cap.
			if(screenWidth < 720){
				holder.name_tv.setMaxWidth(showFlag && data.getIdType() == 1 ? Commtool.dip2px(context, 120): Commtool.dip2px(context, 150));
			}else{
				if(showFlag && data.getVipLevel() > 0 && data.getIdType() == 1){
					holder.name_tv.setMaxWidth(Commtool.dip2px(context, 160));
				}
			}
			Glide.with(context).load(data.getHead()).placeholder(R.drawable.avatar).
					transform(new CircleTransform(context)).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().
					into(holder.head_img);
			
			holder.delete_fl.setVisibility(showFlag && data.getIdType() == 1? View.VISIBLE :View.GONE);
			
			//显示房主图片
			holder.admin_img.setImageResource(data.getIdType() == 2 ? R.drawable.ic_channel_master
					: data.getIdType() == 1
					? R.drawable.ic_channel_admin : 0);
			// For the role badge, idType 2 uses the master icon, 1 the admin icon and any other
			// nonzero value a 0 resource; type 0 hides the badge view.
			holder.admin_img.setVisibility(data.getIdType() != 0 ? View.VISIBLE : View.GONE);
			holder.name_tv.setText(data.getName() , data.getVipLevel() , data.getUid());
			holder.location_tv.setText(data.getCity());

			//设置头像框
			Commtool.setChannelHeadFrame(data.getAbox(), context,holder.frame_img );
			
			// The listener reads from the field list, not from the local data that shadows it, and
			// casts context, so the adapter must sit inside ChannelMemberActivity.
			holder.delete_fl.setOnClickListener(new View.OnClickListener() {

			@Override
				public void onClick(View v) {
					((ChannelMemberActivity)context).removeAdminFromList(ChannelMemberAdapter.this.data.get(position));
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {

		private LinearLayout member_content_ll;
		private ImageView head_img; // 头像
		private FrameLayout delete_fl; //可以删除的时候显示
		private ImageView tag_img; // 标示
		private ImageView admin_img; // 是否是管理员
		private UserNameTextView name_tv; // 姓名
		private TextView location_tv; // 地址
		private ImageView frame_img; // 头像框
	}

}
