/*
 * Binds a list of NotificationIQ messages to rows of the message_detail_item layout, reusing
 * inflated rows through a ViewHolder stored as the row's tag. Message types "9", "51" and "52" get
 * a visible action button that opens MyInformationActivity, with text chosen per type. Every other
 * type hides the button and shows the other user's reply. The list is held by reference and read
 * by position on every getView call, so callers change it and then notify the adapter.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.MyInformationActivity;
import os.xiehou360.im.mei.activity.PersonalInfoActivity;
import os.xiehou360.im.mei.utils.Commtool;

public class MessageDetailAdapter extends BaseAdapter{
	LayoutInflater mLayoutInflater;
	Context context;
	/**
	 * Kept by reference, not copied; getCount and getView read it on each call, so in-place edits
	 * show after notifyDataSetChanged.
	 */
	List<NotificationIQ> messageVOs;
	ImageLoader imageDownloader;


	public MessageDetailAdapter(List<NotificationIQ> messageVOs,
			Context context) {
		super();
		this.context = context;
		this.messageVOs = messageVOs;
		this.mLayoutInflater = LayoutInflater.from(context);
		imageDownloader = ImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		return messageVOs.size();
	}

	public List<NotificationIQ> getMessageVOs() {
		return messageVOs;
	}

	/**
	 * Only swaps the reference; nothing is notified here, so the caller must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	public void setMessageVOs(List<NotificationIQ> messageVOs) {
		this.messageVOs = messageVOs;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the NotificationIQ; code that needs the message reads it
		// from getMessageVOs() at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the row is inflated and its
		// child views are looked up once and cached in the tag.
		if (convertView == null) {
			convertView = mLayoutInflater
					.inflate(R.layout.message_detail_item, null);
			holder = new ViewHolder();
			holder.head_icon = (ImageView) convertView
					.findViewById(R.id.head_icon);
			holder.sender = (TextView) convertView
					.findViewById(R.id.sender_tv);
			holder.send_time = (TextView) convertView
					.findViewById(R.id.sendtime_tv);
			holder.messagetime_tv = (TextView) convertView
					.findViewById(R.id.messagetime_tv);
			holder.message_content = (TextView) convertView
					.findViewById(R.id.message_content_tv);
			holder.button = (Button) convertView.findViewById(R.id.operation_btn);
			holder.new_tv = (TextView) convertView.findViewById(R.id.new_tv);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The message type string picks both the branch below and the sender label further down.
		String message_type = messageVOs.get(position).getMsgType();
		//系统消息或者资料审核消息
		if (message_type.equals("9") || message_type.equals("51") || message_type.equals("52")) {
			holder.button.setVisibility(View.VISIBLE);
			// In these rows the relative send time goes into send_time, while the other branch
			// puts it in messagetime_tv and uses send_time for the reply text.
			holder.send_time.setText(Commtool.getDaysBetween(messageVOs.get(position).getSendTime()));
			holder.button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, MyInformationActivity.class);
					context.startActivity(it);
				}
			});
			holder.head_icon.setOnClickListener(null);
			// Parsing cannot fail here, because only "9", "51" or "52" reach this switch.
			switch (Integer.valueOf(message_type)) {
			case 9:
				holder.button.setText("重新上传");
				// Only type 9 shows a fixed system icon; types 51 and 52 download the sender's
				// head, with commhead as the placeholder.
				holder.head_icon.setImageResource(R.drawable.ic_system_message);
				holder.message_content.setText("照片审核不通过");
				break;
			case 51:
				holder.button.setText("立即上传");
				holder.message_content.setText("邀请你上传更多照片");
				imageDownloader.download(messageVOs.get(position).getHead(),holder.head_icon,R.drawable.commhead);
				break;
			case 52:
				holder.button.setText("完善资料");
				holder.message_content.setText("邀请你完善资料");
				imageDownloader.download(messageVOs.get(position).getHead(),holder.head_icon,R.drawable.commhead);
			}
		}else {
			holder.head_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(messageVOs.get(position).getFromUid());
					userInfo.setImageUrl(messageVOs.get(position).getHead());
					userInfo.setDis(messageVOs.get(position).getDis() == null ? "0.0"  : messageVOs.get(position).getDis());
					userInfo.setUserName(messageVOs.get(position).getFromUsername());
					Intent it = new Intent(context, PersonalInfoActivity.class);
					it.putExtra("userVO", userInfo);
					context.startActivity(it);
				}
			});
			holder.button.setVisibility(View.GONE);
			imageDownloader.download(messageVOs.get(position).getHead(),holder.head_icon,R.drawable.commhead);
			holder.messagetime_tv.setText(Commtool.getDaysBetween(messageVOs.get(position).getSendTime()));
			// A body equal to "1" selects the first reply text; any other body selects the second.
			holder.send_time.setText(messageVOs.get(position).getBody().equals("1") ? "TA说：“好”！" : "TA说：“也许”！");
			holder.message_content.setText("邂逅——想见面吗？");
		}
		// Type 9 rows show a fixed administrator name instead of the sender's username.
		if (message_type.equals("9")) {
			holder.sender.setText("系统管理员");
		}else {
			holder.sender.setText(messageVOs.get(position).getFromUsername());
		}
		// A my_read value of 0 marks the message as unread and shows the new badge; any other
		// value hides it.
		holder.new_tv.setVisibility(messageVOs.get(position).getMy_read() == 0 ? View.VISIBLE : View.GONE);
		// This listener is set on every row and replaces any listener set above, so tapping the
		// head opens PersonalInfoActivity for the row's other user.
		holder.head_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfo userInfo = new UserInfo();
				// A dection of 0 takes the sender's uid and name; any other value takes the
				// recipient's. For example, dection 1 passes getToUid() and getToUsername().
				userInfo.setUid(messageVOs.get(position).getDection() == 0 ? messageVOs.get(position).getFromUid() : messageVOs.get(position).getToUid());
				userInfo.setImageUrl(messageVOs.get(position).getHead());
				userInfo.setDis(messageVOs.get(position).getDis());
				userInfo.setUserName(messageVOs.get(position).getDection() == 0 ? messageVOs.get(position).getFromUsername() :messageVOs.get(position).getToUsername());
				Intent it = new Intent(context, PersonalInfoActivity.class);
				it.putExtra("userVO", userInfo);
				context.startActivity(it);
				
			}
		});
		return convertView;
	}

	static final class ViewHolder {
		ImageView head_icon;
		TextView sender;
		TextView send_time;
		TextView messagetime_tv;
		TextView message_content;
		Button button;
		TextView new_tv;
	}
}
