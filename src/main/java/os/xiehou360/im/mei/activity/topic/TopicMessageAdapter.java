/*
 * Binds each NotificationIQ in the fragment's shared messages list to a list_item_message_photo
 * row. The message body is parsed as JSON for content, refContent and image, while the sender's
 * name, VIP code, uid, head and time come straight from the message. Rows are reused, so every
 * view is set on each bind.
 */
package os.xiehou360.im.mei.activity.topic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import org.json.JSONObject;

import cn.elderen.client.NotificationIQ;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.UserNameTextView;

/**
 * 话题消息列表（TopicMessageFragment.messages）：发送者头像、名字、时间，消息内容与所说的动态（图片或文字）。
 * 项与 id 都是位置。
 */
class TopicMessageAdapter extends BaseAdapter {

	private final TopicMessageFragment host;
	private final ImageLoader imageLoader;

	TopicMessageAdapter(TopicMessageFragment host) {
		this.host = host;
		// The fragment's getActivity() is read here and again for each newly inflated row.
		this.imageLoader = ImageLoader.getInstance(host.getActivity());
	}

	@Override
	public int getCount() {
		return host.messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the message, so code that needs the message must read
		// host.messages directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(host.getActivity()).inflate(R.layout.list_item_message_photo, null);
		}
		NotificationIQ message = (NotificationIQ) host.messages.get(position);
		// These stay empty if parsing throws or a key is missing, so a message with a bad body
		// still shows its sender, time and head, with blank text.
		String content = "", refContent = "", image = "";
		try {
			JSONObject body = new JSONObject(message.getBody());
			content = body.optString("content", "");
			refContent = body.optString("refContent", "");
			image = body.optString("image", "");
		} catch (Exception e) {
		}
		((UserNameTextView) convertView.findViewById(R.id.tv_ll_usrname)).setText(message.getFromUsername(),
				message.getVipCode(), message.getFromUid());
		((TextView) convertView.findViewById(R.id.tv_ll_time)).setText(message.getSendTime() == null ? ""
				: Commtool.getDaysBetween3(message.getSendTime()));
		((TextView) convertView.findViewById(R.id.tv_answer_result)).setText(content);
		imageLoader.download(message.getHead(), (ImageView) convertView.findViewById(R.id.iv_ll_usrimg),
				R.drawable.img_default);
		ImageView talkImage = (ImageView) convertView.findViewById(R.id.iv_ll_image);
		TextView talkText = (TextView) convertView.findViewById(R.id.tv_talk_content);
		// An image takes the slot and hides the text; otherwise the quoted refContent is shown.
		// Both views are switched on every bind because the row may be reused.
		if (image.length() > 0) {
			talkImage.setVisibility(View.VISIBLE);
			talkText.setVisibility(View.GONE);
			imageLoader.download(image, talkImage, R.drawable.img_default);
		} else {
			talkImage.setVisibility(View.GONE);
			talkText.setVisibility(View.VISIBLE);
			talkText.setText(refContent);
		}
		return convertView;
	}
}
