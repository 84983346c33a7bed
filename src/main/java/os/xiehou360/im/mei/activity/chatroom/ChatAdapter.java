/*
 * Binds chat-room messages to recycled rows and sends avatar taps, avatar long presses, content
 * long presses and voice taps back to ChatRoomMainActivity. All listeners are rebuilt on each
 * bind, so they capture that row's message and position.
 */
package os.xiehou360.im.mei.activity.chatroom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;

/**
 * 聊吧的消息列表：头像、昵称、内容（语音为秒数，发送失败的标出）；点头像看他，长按头像 @ 他，点语音播放
 */
public class ChatAdapter extends BaseAdapter {

	private ChatRoomMainActivity activity;
	private long uid;
	private List data;
	private ImageLoader imageLoader;

	public ChatAdapter(ChatRoomMainActivity activity, long uid, List data) {
		this.activity = activity;
		this.uid = uid;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing. setData
		// does the same and does not refresh the list.
		this.data = data == null ? new ArrayList() : data;
		this.imageLoader = ImageLoader.getInstance(activity);
	}

	public void setData(List data) {
		this.data = data == null ? new ArrayList() : data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_chatroom_message, null);
		}
		final ChatMessage message = (ChatMessage) data.get(position);
		ImageView head = (ImageView) convertView.findViewById(R.id.chatroom_head_img);
		TextView name = (TextView) convertView.findViewById(R.id.chatroom_name_tv);
		TextView content = (TextView) convertView.findViewById(R.id.chatroom_content_tv);
		// Direction 1 takes the avatar from getHead, and any other direction takes it from
		// getAvatar.
		imageLoader.displayImage(message.getDirection() == 1 ? message.getHead() : message.getAvatar(), head, R.drawable.avatar);
		name.setText(message.getNickname());
		if (message.getType() == 3) {
			// A voice message shows its length with a quote mark, so 5 seconds shows 5".
			content.setText(message.getVoiceSeconds() + "\"");
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.onVoiceClick(message, position);
				}
			});
		} else {
			content.setText(message.getContent() == null ? "" : activity.faceHelper.convert(message.getContent()));
			// The click listener is cleared for other types, so a recycled voice row's listener
			// cannot fire on a text message.
			content.setOnClickListener(null);
		}
		// Send state 3 marks the row with " !" and also flags the long-press menu.
		if (message.getSendState() == 3) {
			content.append(" !");
		}
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onHeadClick(message, position);
			}
		});
		head.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				activity.onAtUser(message);
				// Returning true consumes the long press, so no tap follows it.
				return true;
			}
		});
		content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				activity.showMessageMenu(position, message, message.getSendState() == 3);
				return true;
			}
		});
		return convertView;
	}
}
