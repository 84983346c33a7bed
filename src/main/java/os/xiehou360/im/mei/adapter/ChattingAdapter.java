/*
 * Builds the rows of a chat list from a list of NotificationIQ messages, using one layout per
 * message direction: received (0), sent (1) or, for any other value, a time header. getView
 * inflates a row only when there is no recycled view or the recycled ViewHolder's flag differs
 * from the message's direction. It then fills the views according to the message type string,
 * hiding the content views that type does not use. Images, heads and map tiles go through the
 * shared ImageLoader, text goes through FaceUtil, and setMessageState draws the delivery state of
 * sent messages.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.PersonalInfoActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;

/**
 * 聊天 适配器
 */
public class ChattingAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so getCount, getItem and getView always read the caller's
	 * list as it currently is.
	 */
	private List<NotificationIQ> chatMessages;
	private Context context;
	/**
	 * Reassigned on every getView call, either from the recycled view's tag or as a fresh holder,
	 * so it carries nothing from one row to the next.
	 */
	ViewHolder holder = null;// 多个布局
	private FaceUtil faceUtil;
	protected static final String TAG = "ChattingAdapter";
	MediaPlayer mediaPlayer;
	Handler handler;
	ImageLoader imageDownloader;// 增加图片加载队列

	/**
	 * The FaceUtil built here is reused for every text row, and the ImageLoader comes from
	 * getInstance.
	 */
	public ChattingAdapter(Context context, List<NotificationIQ> chatMessages) {
		super();
		this.context = context;
		this.chatMessages = chatMessages;
		imageDownloader = ImageLoader.getInstance(context);
		faceUtil = new FaceUtil(context);

	}

	@Override
	public int getCount() {

		return chatMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return chatMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when messages are inserted or removed.
		return position;
	}

	/**
	 * Acts only on sent messages (dection 1) with a non-null state; received rows pass a null
	 * label and a null spinner, and this branch never reaches them. The state must parse as an
	 * integer, or Integer.valueOf throws NumberFormatException. For example, state "1" shows the
	 * spinner and hides the label, while "2" hides the spinner and shows "已读" on the read
	 * background.
	 */
	public void setMessageState(TextView msgState, String state, int dection, ProgressBar progressBar) {
		if (state != null) {

			if (dection == 1) {// 发送消息
				// The spinner is hidden and the label shown first, so only the sending case has to
				// swap them back.
				progressBar.setVisibility(View.GONE);
				msgState.setVisibility(View.VISIBLE);
				switch (Integer.valueOf(state)) {
				case 0:// 送达
					msgState.setText("送达");
					msgState.setBackgroundResource(R.drawable.bg_msg_state_send);
					break;

				case 1:// 发送中
					progressBar.setVisibility(View.VISIBLE);
					msgState.setVisibility(View.GONE);
					break;
				case 2:// 已读
					msgState.setText("已读");
					msgState.setBackgroundResource(R.drawable.bg_msg_state_read);
					break;
				case 3:// 失败
					msgState.setText("失败");
					msgState.setBackgroundResource(R.drawable.bg_msg_state_failure);
					break;
				// Any other code keeps the label visible with whatever text and background an
				// earlier binding left on it.
				default:
					break;
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NotificationIQ message = chatMessages.get(position);
		// 布局类型与复用的不一致时重新创建
		if (convertView == null || (holder = (ViewHolder) convertView.getTag()).flag != message.getDection()) {
			holder = new ViewHolder();

			// The received layout binds the gift views but not msg_state or state_img, so those
			// stay null in received holders.
			if (message.getDection() == 0) {
				// 收到的消息
				holder.flag = 0;
				convertView = LayoutInflater.from(context).inflate(R.layout.chatting_item_from, null);
				holder.message_iv_playimage = (ImageView) convertView.findViewById(R.id.message_iv_playimage);
				holder.text = (TextView) convertView.findViewById(R.id.chatting_content_itv);
				holder.chatting_img = (ImageView) convertView.findViewById(R.id.chatting_img);
				holder.message_tv_audiotime = (TextView) convertView.findViewById(R.id.message_tv_audiotime);
				holder.chat_audio_rl = (RelativeLayout) convertView.findViewById(R.id.chat_audio_rl);
				holder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);
				holder.chat_gift_rl = (RelativeLayout) convertView.findViewById(R.id.chat_gift_rl);
				holder.gift_tip_tv = (TextView) convertView.findViewById(R.id.gift_tip_tv);
				holder.gift_icon = (ImageView) convertView.findViewById(R.id.gift_icon);
				holder.gift_name_tv = (TextView) convertView.findViewById(R.id.gift_name_tv);
				holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
				holder.charm_backbean_tv = (TextView) convertView.findViewById(R.id.charm_backbean_tv);
				holder.map_img = (ImageView) convertView.findViewById(R.id.map_img);// 地图位置图片
				convertView.setTag(holder);
			} else if (message.getDection() == 1) {
				// 发送消息
				holder.flag = 1;
				// The sent layout binds no gift views, which is why chat_gift_rl is null-checked
				// before it is used in the branches below.
				convertView = LayoutInflater.from(context).inflate(R.layout.chatting_item_to, null);
				holder.message_iv_playimage = (ImageView) convertView.findViewById(R.id.message_iv_playimage);
				holder.msg_state = (TextView) convertView.findViewById(R.id.msg_state);
				holder.message_tv_audiotime = (TextView) convertView.findViewById(R.id.message_tv_audiotime);
				holder.text = (TextView) convertView.findViewById(R.id.chatting_content_itv);
				holder.chatting_img = (ImageView) convertView.findViewById(R.id.chatting_img);
				holder.chat_audio_rl = (RelativeLayout) convertView.findViewById(R.id.chat_audio_rl);

				holder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);
				// The user's own head comes from the "Head" entry of SharedPreEditor and is loaded
				// only when the row is inflated, since every sent row shows the same picture.
				imageDownloader
						.download(SharedPreEditor.getUserInfo(context, "Head"), holder.head_icon, R.drawable.commhead);

				holder.map_img = (ImageView) convertView.findViewById(R.id.map_img);// 地图位置图片
				holder.state_img = (ProgressBar) convertView.findViewById(R.id.progressbar);// 状态

				// Clears any listener, so tapping one's own head does nothing.
				holder.head_icon.setOnClickListener(null);
				convertView.setTag(holder);
			} else {
				// 标题
				holder.flag = 2;
				// Any direction other than 0 or 1 gets the header layout, which binds only
				// time_tv.
				convertView = LayoutInflater.from(context).inflate(R.layout.title_time, null);
				holder.time_tv = (TextView) convertView.findViewById(R.id.title_time);
				convertView.setTag(holder);
			}

		}
		if (message.getDection() == 0) {
			// The sender's head image and click target are bound on every call, so a recycled
			// received row shows and opens the current sender.
			imageDownloader.download(message.getHead(), holder.head_icon, R.drawable.commhead);
			/* 跳转 到 个人 信息 界面 */
			holder.head_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// message is captured as final, so each listener opens the sender of the
					// message this row was last bound to, passed to PersonalInfoActivity as the
					// "userVO" extra.
					UserInfo info = new UserInfo();
					info.setUid(message.getFromUid());
					info.setImageUrl(message.getHead());
					info.setDis(message.getDis());
					info.setUserName(message.getFromUsername());
					Intent it = new Intent(context, PersonalInfoActivity.class);
					it.putExtra("userVO", info);
					context.startActivity(it);
				}
			});
		}
		// Each branch pairs two type codes that render the same way, for example "1" and "21" both
		// as text. Every branch sets the visibility of each content view it knows, so a row
		// recycled from another type shows nothing stale. equals is called on getMsgType, so the
		// type must be non-null.
		if (message.getMsgType().equals("1") || message.getMsgType().equals("21")) {
			holder.chatting_img.setVisibility(View.GONE);
			holder.map_img.setVisibility(View.GONE);
			holder.text.setVisibility(View.VISIBLE);
			holder.chat_audio_rl.setVisibility(View.GONE);
			if (holder.chat_gift_rl != null)
				holder.chat_gift_rl.setVisibility(View.GONE);
			// For received rows msg_state and state_img are null, which does no harm here because
			// setMessageState ignores direction 0.
			setMessageState(holder.msg_state, message.getState(), message.getDection(), holder.state_img);
			holder.text.setText(faceUtil.addSmileySpans(message.getBody()));
		} else if (message.getMsgType().equals("2") || message.getMsgType().equals("22")) {
			// 表示图片
			holder.chatting_img.setVisibility(View.VISIBLE);
			if (holder.chat_gift_rl != null)
				holder.chat_gift_rl.setVisibility(View.GONE);
			holder.chat_audio_rl.setVisibility(View.GONE);

			// For sent images the stored value is either empty or null (shows the default
			// picture), an http URL (downloaded), or anything else, which is treated as a local
			// path and passed to Commtool.fitSizeImg.
			if (message.getDection() == 1) {// 发送消息的图片的地址
				/* 处理图片的地址 */
				String imageUrl = message.getImage();
				if (imageUrl == null || imageUrl.equals("")) {
					/* 发送出去的图片imageUrl为空 本地保留图片 */
					holder.chatting_img.setImageResource(R.drawable.ic_chat_def_pic);

				} else {
					if (imageUrl.startsWith("http"))/* 网上的图片 */{
						// A URL that already contains "_s" is used as is, and any other is first
						// passed through Commtool.getChatImg_small; received images below follow
						// the same rule.
						imageDownloader.download(message.getImage().contains("_s") ? message.getImage() : Commtool
								.getChatImg_small(message.getImage()), holder.chatting_img, R.drawable.ic_chat_def_pic);
					} else {
						holder.chatting_img.setImageBitmap(Commtool.fitSizeImg(message.getImage()));
					}
				}
			} else if (message.getDection() == 0) {// 收到消息的图片的地址
				Log.v(TAG, "收到图片url=" + message.getImage());
				imageDownloader.download(message.getImage().contains("_s") ? message.getImage() : Commtool
						.getChatImg_small(message.getImage()), holder.chatting_img, R.drawable.ic_chat_def_pic);
			}
			holder.map_img.setVisibility(View.GONE);
			holder.text.setVisibility(View.GONE);
			setMessageState(holder.msg_state, message.getState(), message.getDection(), holder.state_img);
		} else if (message.getMsgType().equals("3") || message.getMsgType().equals("23")) {
			holder.chatting_img.setVisibility(View.GONE);
			setMessageState(holder.msg_state, message.getState(), message.getDection(), holder.state_img);
			holder.map_img.setVisibility(View.VISIBLE);
			if (holder.chat_gift_rl != null)
				holder.chat_gift_rl.setVisibility(View.GONE);
			holder.chat_audio_rl.setVisibility(View.GONE);
			// The map tile URL is built by Commtool.getMapurl from the message's latitude and
			// longitude, with ic_def_map shown until the tile loads.
			imageDownloader.download(Commtool.getMapurl(message.getLatit(), message.getLongit()), holder.map_img,
					R.drawable.ic_def_map);
			holder.text.setVisibility(View.GONE);
		} else if (message.getMsgType().equals("4")) {
			setMessageState(holder.msg_state, message.getState(), message.getDection(), holder.state_img);
			if (holder.chat_gift_rl != null)
				holder.chat_gift_rl.setVisibility(View.GONE);
			holder.chatting_img.setVisibility(View.GONE);
			holder.map_img.setVisibility(View.GONE);
			holder.chat_audio_rl.setVisibility(View.VISIBLE);
			holder.text.setVisibility(View.GONE);
			// The duration gets a trailing apostrophe, so 12 is shown as "12'".
			holder.message_tv_audiotime.setText(message.getSound_time() + "'");
			// Playing state 1 shows the playing animation, 0 the still play icon and 2 the loading
			// animation; any other value keeps the previous background.
			if (message.getPlaying() == 1) {
				holder.message_iv_playimage.setBackgroundResource(R.drawable.playing);
				AnimationDrawable animationDrawable = (AnimationDrawable) holder.message_iv_playimage.getBackground();
				// AnimationDrawable.start has no effect on an animation that is already running,
				// so stopping it first makes it restart from the first frame.
				animationDrawable.stop();
				animationDrawable.start();
			} else if (message.getPlaying() == 0) {
				holder.message_iv_playimage.setBackgroundResource(R.drawable.ic_chat_audio_play);
			} else if (message.getPlaying() == 2) {
				holder.message_iv_playimage.setBackgroundResource(R.drawable.ic_sound_loading);
				AnimationDrawable animationDrawable = (AnimationDrawable) holder.message_iv_playimage.getBackground();
				animationDrawable.stop();
				animationDrawable.start();
			}
		} else if (message.getMsgType().equals("10")) {
			// Header rows show the body as the time text, and a null body is shown as empty.
			holder.time_tv.setText(message.getBody() == null ? "" : message.getBody());
		} else if (message.getMsgType().equals("16") || message.getMsgType().equals("28")) {
			holder.chatting_img.setVisibility(View.GONE);
			holder.map_img.setVisibility(View.GONE);
			holder.chat_audio_rl.setVisibility(View.GONE);
			holder.text.setVisibility(View.GONE);
			holder.chat_gift_rl.setVisibility(View.VISIBLE);
			String giftJason = message.getBody();
			// Type "16" words the tip as a gift and "28" as a prop; with a null sender name only
			// the phrase is shown.
			if (message.getMsgType().equals("16")) {
				holder.gift_tip_tv.setText(message.getFromUsername() == null ? "送了一份礼物给你" : message
						.getFromUsername() + "送了一份礼物给你");
			} else {
				holder.gift_tip_tv.setText(message.getFromUsername() == null ? "送了一个道具给你" : message
						.getFromUsername() + "送了一道具给你");
			}

			// Each getString throws JSONException for a missing key, and the empty catch swallows
			// it, so a body lacking, say, "backBeans" leaves the gift views as an earlier binding
			// set them. Example:
			// {"icon":"…","name":"Rose","price":"10","glamour":"5","backBeans":"2"} as type "16"
			// shows "价格: 10" and "魅力+5  积分+2".
			if (giftJason != null && !giftJason.equals("")) {
				try {
					JSONObject gift_json = new JSONObject(giftJason);
					String icon = gift_json.getString("icon");
					String gift_name = gift_json.getString("name");
					String price = gift_json.getString("price");
					String glamour = gift_json.getString("glamour");
					String backBeans = gift_json.getString("backBeans");
					// The placeholder is set before the download so that, while the icon loads, a
					// recycled row does not show the previous gift's icon.
					holder.gift_icon.setImageResource(R.drawable.default_gift);
					imageDownloader.download(icon, holder.gift_icon, R.drawable.default_gift);
					holder.gift_name_tv.setText(gift_name == null ? "" : gift_name);
					holder.price_tv.setText(price == null ? "价格: 100" : "价格: " + price);
					// Only type "16" shows the charm and points line; "28" hides it.
					if (message.getMsgType().equals("16")) {
						holder.charm_backbean_tv.setVisibility(View.VISIBLE);
						if (glamour != null && backBeans != null) {
							holder.charm_backbean_tv.setText("魅力+" + glamour + "  积分+" + backBeans);
						}
						else {
							holder.charm_backbean_tv.setText("魅力+200  返点+10");
						}
					}
					else {
						holder.charm_backbean_tv.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}

			}

		}
		return convertView;
	}

	/**
	 * flag records which layout was inflated (0 received, 1 sent, 2 header) and is compared with
	 * the message direction to decide reuse; views the inflated layout lacks stay null.
	 */
	static class ViewHolder {

		public int flag;
		public TextView text;// 信息
		public ImageView chatting_img;// 用户聊天 图片
		public RelativeLayout chat_audio_rl;// 用户聊天音频
		public TextView message_tv_audiotime;// 显示音频时长
		public ImageView message_iv_playimage;// 用户聊天音频图片表现形式
		public TextView msg_state;// 表示消息状态 0 表示送达 1 表示发送中 2 表示已读 3 表示失败
		public ProgressBar state_img;
		public ImageView head_icon;
		public TextView time_tv;
		public ImageView map_img;
		public RelativeLayout chat_gift_rl;
		public TextView gift_tip_tv;
		public ImageView gift_icon;
		public TextView gift_name_tv;
		public TextView price_tv;
		public TextView charm_backbean_tv;
	}
}
