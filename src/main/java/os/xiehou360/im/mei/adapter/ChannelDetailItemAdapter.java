/*
 * Backs the channel settings list. Each row is driven by a title string from titleList, and that
 * title alone decides which widgets the row shows: the follow button, a text value, an arrow, the
 * bounty progress bar or the member avatars. setChannelInfo fills contentList with the channel ID
 * and name plus two blank entries. It must run before the list draws, because getView reads
 * channelInfo and contentList by position. setFollowed swaps the follow icon and also turns off
 * the avatar rebuild, which setInit can turn back on, and taps on the follow button are handed to
 * the hosting ChannelDetailActivity.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn.nortenex.andengine.model.ChannelInfo;
import com.cn.nortenex.andengine.model.ChannelMember;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.ChannelDetailActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.widget.MyProgressViewNew;

/**
 * 群组设置适配器
 *
 */

public class ChannelDetailItemAdapter extends BaseAdapter {

	private Context context;
	/**
	 * titleList sets the row count and the row titles; contentList holds the right-hand value for
	 * the same positions.
	 */
	private List<String> titleList,contentList;
    private boolean isFollowed;
	private List<ChannelMember> members;
	private LayoutInflater inflater;
	/**
	 * Bounty task totals, drawn by the progress bar as completed out of total.
	 */
	private int taskNum,taskCompleteNum;
	private ChannelInfo channelInfo;
	/**
	 * While true, the 成员 row rebuilds its avatar strip on each draw; setFollowed sets it false.
	 */
	private boolean init=true;
	public void setChannelInfo(ChannelInfo channelInfo) {
		this.channelInfo = channelInfo;
		// contentList is rebuilt in title order: position 0 is the ID, 1 the name, and 2 and 3 are
		// blank, so it can back at most four rows. Concatenating with an empty string turns a null
		// name into the text null.
		contentList.clear();
		contentList.add(channelInfo.getChannelId() + "");
		contentList.add(channelInfo.getName() + "");
		contentList.add("");
		contentList.add("");
		notifyDataSetChanged();
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public void setFollowed(boolean isFollowed) {
		this.isFollowed = isFollowed;
		// Clearing init keeps a follow toggle from rebuilding the member avatars when the list
		// redraws.
		init=false;
        notifyDataSetChanged();
    }
	public ChannelDetailItemAdapter(Context context, List<ChannelMember> members, List<String> titleList , boolean isFollowed , int taskNum , int taskCompleteNum){
		this.context = context;
		this.titleList = titleList;
		contentList = new ArrayList<>();
		this.members = members;
		this.isFollowed = isFollowed;
		this.taskNum = taskNum;
		this.taskCompleteNum = taskCompleteNum;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count follows titleList, not contentList, so every title position needs a
		// matching contentList entry.
		return titleList == null ? 0 : titleList.size();
	}

	@Override
	public String getItem(int position) {
		return contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Views are reused: each holder field is looked up once, and every widget's visibility is
		// set again below for the new title.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_channel_detail,parent, false);

			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			holder.channel_detail_ll = (LinearLayout)convertView.findViewById(R.id.channel_detail_ll);
			holder.follow_img = (ImageView) convertView.findViewById(R.id.follow_img);
			holder.progress_view_task =(MyProgressViewNew) convertView.findViewById(R.id.progress_view_task);
			holder.ic_next = (ImageView) convertView.findViewById(R.id.ic_next);
			holder.line_view = (LinearLayout) convertView.findViewById(R.id.line_view);
			holder.head_ll = (LinearLayout) convertView.findViewById(R.id.head_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String title = titleList.get(position);
		// Only the 成员 and 赏金任务 rows get the arrow and the selector background; other rows get
		// background 0, which clears any background left from reuse.
		boolean isNext = title.equals("成员") || title.equals("赏金任务") ;
		boolean isContent = title.equals("频道ID") || title.equals("频道名") ;
		// The follow button shows on the 频道ID row only when the viewer is not the channel master;
		// channelInfo must already be set.
		holder.follow_img.setVisibility(title.equals("频道ID") && !channelInfo.isMaster() ? View.VISIBLE : View.GONE);
		holder.content_tv.setVisibility(isContent ? View.VISIBLE : View.GONE);
		// The divider is hidden on the last row; with four titles, only position 3 has none.
		holder.line_view.setVisibility(position == titleList.size() - 1 ? View.GONE : View.VISIBLE);
		holder.ic_next.setVisibility(isNext ? View.VISIBLE : View.GONE);
		holder.channel_detail_ll.setBackgroundResource(isNext ? R.drawable.bg_listitem_selector_comm : 0);

		holder.progress_view_task.setVisibility(title.equals("赏金任务") ? View.VISIBLE : View.GONE);
		holder.head_ll.setVisibility(title.equals("成员") ? View.VISIBLE : View.GONE);
		holder.title_tv.setText(title);
		holder.content_tv.setText(contentList.get(position));

		if (title.equals("频道ID")) {
			// The off image marks a channel that is already followed.
			holder.follow_img.setImageResource(isFollowed ? R.drawable.btn_channel_attend_off : R.drawable.btn_channel_attend);
			// The click casts context, so this adapter works only inside ChannelDetailActivity.
			holder.follow_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ChannelDetailActivity)context).followOperation();
				}
			});
		}

		// head_ll is cleared before avatars are added, so repeat draws do not stack duplicates.
		if (title.equals("成员") && !members.isEmpty()&&init){
				// The strip is rebuilt only when members exist and init is true; otherwise the
				// reused head_ll keeps the avatars it already holds.
				holder.head_ll.removeAllViews();
				setMemberContent(holder);
			}
			if (title.equals("赏金任务")) {
				// Draws taskCompleteNum against taskNum, for example 3 of 5, with the rich
				// progress drawable.
				holder.progress_view_task.setContent2(taskCompleteNum,taskNum, R.drawable.bg_progress_rich);
			}
		// The title is also stored under a keyed tag, so code holding this row's view can read
		// which setting it belongs to.
		convertView.setTag(R.string.app_name, title);
		return convertView;
	}

	static class ViewHolder {

		private TextView title_tv; // 标题
		private TextView content_tv; // 内容
		private LinearLayout channel_detail_ll;
		private ImageView follow_img; // 关注 - 配置
		private MyProgressViewNew progress_view_task; // 进度条
		private ImageView ic_next; // 下一级标
		private LinearLayout line_view; // 分割线
		private LinearLayout head_ll; // 成员头像
	}

	/**
	 * Adds up to four avatars to head_ll. Each is a 45dp frame holding a 36dp circular head image
	 * under a 45dp overlay. The first has no left margin, and the rest share one params object
	 * with an 8dp left gap. With six members, only members 0 to 3 appear.
	 */
	private void setMemberContent(ViewHolder holder) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Commtool.dip2px(context, 45),Commtool.dip2px(context, 45));
		params.setMargins(Commtool.dip2px(context, 8), 0, 0, 0);
		params.gravity = Gravity.CENTER_VERTICAL;

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(Commtool.dip2px(context, 45), Commtool.dip2px(context, 45));
		flp.gravity = Gravity.CENTER;

		FrameLayout.LayoutParams headLP = new FrameLayout.LayoutParams(Commtool.dip2px(context, 36), Commtool.dip2px(context, 36));
		headLP.gravity = Gravity.CENTER;

		for (int i = 0; i < members.size() && i < 4 ; i++) {
			FrameLayout fl=new FrameLayout(context);
			ImageView head_img=new ImageView(context);
			head_img.setLayoutParams(headLP);
			ImageView frame_img=new ImageView(context);
			frame_img.setLayoutParams(flp);
			if (i == 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Commtool.dip2px(context, 45), Commtool.dip2px(context, 45));
				lp.setMargins(0, 0, 0, 0);
				lp.gravity = Gravity.CENTER_VERTICAL;
				fl.setLayoutParams(lp);

			} else {
				fl.setLayoutParams(params);
			}
			ChannelMember channelMember = members.get(i);
			//设置图片
			Glide.with(XiehouApplication.getInstance()).load(channelMember.getHeadSmall()).
					transform(new CircleTransform(XiehouApplication.getInstance())).placeholder(R.drawable.avatar)
					.into(head_img);
			Commtool.setChannelHeadFrame(channelMember.getAbox(), context, frame_img);
			// head_img is added first and frame_img second, so the frame draws over the circular
			// avatar.
			fl.addView(head_img);
			fl.addView(frame_img);
			holder.head_ll.addView(fl);
		}
	}
	}
