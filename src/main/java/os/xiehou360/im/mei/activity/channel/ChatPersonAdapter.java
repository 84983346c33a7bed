/*
 * Turns a list of chat message records into list rows for a one-to-one chat screen. getView first
 * picks a row layout from the message's direction code, where 0 and 1 use the received and sent
 * bubble layouts and 2 to 5 use the time, limit-tip, guide and tag rows. It then picks the content
 * block to show from the message type string. Clicks, long presses and answer taps are passed back
 * to the owning ChatPersonActivity, which holds the real actions. Round avatar bitmaps are built
 * on a background thread at construction, and rows download the avatar until those bitmaps exist.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.live.EnterLive;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.gifview.GifView;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceFileUtil;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.utils.ImageLoaderGif;
import os.xiehou360.im.mei.utils.PictureUtils;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.ChatLimitTipView;
import os.xiehou360.im.mei.widget.LiveNoticeView;
import os.xiehou360.im.mei.widget.MaskImage;
import os.xiehou360.im.mei.widget.MorraMessageView;
import os.xiehou360.im.mei.widget.MyUploadImageView;

import pl.droidsonroids.gif.GifImageView;

/**
 * 与人聊天的适配
 */
public class ChatPersonAdapter extends BaseAdapter {
	protected static final String TAG = "ChattingAdapter";
	/**
	 * Owning screen: supplies screenWidth and getMyUid, and receives every click, long press and
	 * answer callback built in this adapter.
	 */
	private ChatPersonActivity chatActivity;
	/**
	 * The caller's list is stored as given and read directly by getCount, getItem and getView, so
	 * the caller must call notifyDataSetChanged after changing it.
	 */
	private List<NotificationIQ> chatMessages;

	/**
	 * Built with the stored user Uid; it is the first place face images are looked up (as a GIF
	 * stream or a bitmap) before any download.
	 */
	private FaceFileUtil faceFileUtil;

	LayoutInflater mLayoutInflater;
	ImageLoader imageLoader;
	/**
	 * Rebuilt on every bind of an image-text system message and handed straight to that row's
	 * image; no other code reads it.
	 */
	private LinearLayout.LayoutParams mBitmapLayout;

	/**
	 * Avatar URL of the other party; it is rounded in getRoundHead and passed on by the other-user
	 * profile click.
	 */
	private String headUrl;
	private String name;
	/**
	 * Other party's id; the profile click opens only when it is numeric and differs from the
	 * current user's id.
	 */
	private String uid;
	private boolean showChathead = false;
	public boolean isShowChathead() {
		return showChathead;
	}

	public void setShowChathead(boolean showChathead) {
		this.showChathead = showChathead;
	}

	private FaceUtil faceUtil;

	Resources resources;
	/**
	 * Screen width minus 120dp; it caps picture widths and is the side of the square used for live
	 * notice cards.
	 */
	private int maxWidth;// 最大宽度

	/**
	 * Width of the shortest voice bubble (60dp); every longer voice bubble grows from this base.
	 */
	private int voice_min_width;
	private int voice_height;
	/**
	 * A single LayoutParams object (maxWidth square, 6dp left margin) given to the live notice
	 * view of every inflated bubble row.
	 */
	private LinearLayout.LayoutParams liveLayoutParams;

	/**
	 * True on API 21 and up; it selects the GifView path for animated faces instead of loading
	 * them through imageLoaderGif.
	 */
	private boolean version_five_up;
	private ImageLoaderGif imageLoaderGif;

	/**
	 * Stores the inputs, prepares the loaders and precomputes every pixel size getView needs, so
	 * each bind only reads fields.
	 */
	public ChatPersonAdapter(ChatPersonActivity chatActivity,
			List<NotificationIQ> messages, String headUrl, String uid,String name) {
		this.chatActivity = chatActivity;
		this.chatMessages = messages;
		faceUtil = new FaceUtil(chatActivity);
		imageLoader = ImageLoader.getInstance(chatActivity
				.getApplicationContext());
		mLayoutInflater = LayoutInflater.from(chatActivity);
		this.headUrl = headUrl;
		this.uid = uid;
		this.name=name;
		// Starts the background rounding of both avatars; rows bound before it finishes fall back
		// to downloading the avatar.
		getRoundHead(headUrl);

		faceFileUtil = new FaceFileUtil(SharedPreEditor.getUserInfo(
				chatActivity, "Uid"));

		version_five_up = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		imageLoaderGif = ImageLoaderGif.getInstance(chatActivity);

		resources = chatActivity.getResources();

		// Example: a 1080px screen at density 3 gives 1080 - 360 = 720px.
		maxWidth = chatActivity.screenWidth - Commtool.dip2px(chatActivity, 120);
		voice_min_width = Commtool.dip2px(chatActivity, 60);
		voice_height = Commtool.dip2px(chatActivity, 40);

		// Extra width a sent voice bubble may gain past its minimum. Example at 1080px and density
		// 3: 1080 - 606 - 180 = 294px. The received-side value below reserves 184dp instead,
		// giving 1080 - 552 - 180 = 348px.
		voice_ex_width = chatActivity.screenWidth
				- Commtool.dip2px(chatActivity, 202) - voice_min_width;
		voice_ex_width_from = chatActivity.screenWidth
				- Commtool.dip2px(chatActivity, 184) - voice_min_width;
		// Only the sent-side extra width is clamped to zero for narrow screens.
		if (voice_ex_width < 0) {
			voice_ex_width = 0;
		}

		liveLayoutParams = new LinearLayout.LayoutParams(maxWidth, maxWidth);
		liveLayoutParams.setMargins(Commtool.dip2px(chatActivity, 6), 0, 0, 0);
	}

	Handler handler;

	private Bitmap otherHead, myHead;

	/**
	 * A worker thread takes both avatars (the other party's from headUrl, the user's from the
	 * stored "Head" value) out of ImageLoader's cache and rounds them into otherHead and myHead.
	 * The result depends on what the cache holds at that moment. No views are touched; getView
	 * reads the fields only when it inflates a bubble row.
	 */
	public void getRoundHead(final String headUrl) {
		(new Thread() {
			@Override
			public void run() {
				super.run();
				otherHead = PictureUtils.toRoundBitmap(imageLoader
						.getBitmapFromCash(headUrl));
				myHead = PictureUtils.toRoundBitmap(imageLoader
						.getBitmapFromCash(SharedPreEditor.getUserInfo(
								chatActivity, "Head")));
			}
		}).start();
	}

	@Override
	public int getCount() {
		return chatMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return chatMessages.get(position);
	}

	/**
	 * The position is used as the id, so ids move whenever messages are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Draws the delivery status of sent messages only (direction 1), and only when the state
	 * string is numeric and a status view exists. 0 and 2 pick two status icons; 1 swaps the icon
	 * for the progress bar when the row has one; 3 shows the failure icon and makes it open the
	 * delete/copy dialog with the third flag true. Other numbers leave the view visible with its
	 * previous image.
	 */
	public void setMessageState(ImageView state_tv, final int position,
			final NotificationIQ notificationIQ, ProgressBar progressBar) {
		String state = notificationIQ.getState();
		if (notificationIQ.getDection() == 1 && Commtool.isNumeric(state)
				&& state_tv != null)
		{
			// Clears any failure click left from an earlier binding of a recycled row before the
			// new state is drawn.
			state_tv.setOnClickListener(null);
			state_tv.setVisibility(View.VISIBLE);
			switch (Integer.valueOf(state)) {
			case 0:
				state_tv.setImageResource(R.drawable.ic_message_state1);
				break;
			case 1:
				if (progressBar != null) {
					state_tv.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
				} else {
					state_tv.setImageResource(R.drawable.ic_message_state1);
				}
				break;
			case 2:
				state_tv.setImageResource(R.drawable.ic_message_state2);
				break;
			case 3:
				state_tv.setImageResource(R.drawable.img_message_fail);
				state_tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						chatActivity.showDeleteCopyDialog(position,
								notificationIQ, true);
					}
				});
				break;
			}
		}
	}

	/**
	 * Wraps a target code, URL, name and id into a click that calls activityJump. Game cards use
	 * target 41 for links and image-text system messages use target 40; plain system messages pass
	 * their own target.
	 */
	private OnClickListener getSystemClick(final int system_target,
			final String url, final String name, final int id) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				chatActivity.activityJump(system_target, url, name,id);
			}
		};
	}	

	/**
	 * Reuses convertView only when its holder was built for the same direction code, inflates a
	 * fresh row otherwise, then binds content by message type. Every bind first hides all content
	 * blocks and resets listeners, because a recycled row may still show the previous message's
	 * content.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		final NotificationIQ notificationIQ = chatMessages.get(position);
		// Example: a recycled row inflated for a received message (flag 0) that now has to show a
		// time row (direction 2) is dropped, so the time layout is inflated instead.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
			if (holder.flag != notificationIQ.getDection()) {
				convertView = null;
				holder = null;
			}
		}
		if (holder == null) {
			holder = new ViewHolder();
			if (notificationIQ.getDection() == 2) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_item_chat_time, null);
				holder.time_tv = (TextView) convertView
						.findViewById(R.id.title_time);
				holder.top_view = convertView.findViewById(R.id.top_view);
				holder.flag = 2;
				convertView.setTag(holder);
			} else if (notificationIQ.getDection() == 3) {
				ChatLimitTipView chatLimitTipView = new ChatLimitTipView(this.chatActivity);
				convertView = chatLimitTipView;
				holder.chat_limit_tip_view = chatLimitTipView;
				holder.flag = 3;
				convertView.setTag(holder);
			} else if (notificationIQ.getDection() == 4) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_item_chat_guide, null);
				holder.flag = 4;
				convertView.setTag(holder);
			} else if (notificationIQ.getDection() == 5) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_item_chat_tag, null);
				holder.top_view = convertView.findViewById(R.id.top_view);
				holder.msg_tag_tv = (TextView) convertView
						.findViewById(R.id.msg_tag_tv);
				holder.flag = 5;
				convertView.setTag(holder);
			} else {
				// Received bubble: inflates the "from" layout, which alone holds the picture view,
				// the system-message views and the image-text card.
				if (notificationIQ.getDection() == 0) {
					holder.flag = 0;
					convertView = mLayoutInflater.inflate(
							R.layout.listitem_channel_msg_from, null);
					holder.msg_img = (MaskImage) convertView
							.findViewById(R.id.msg_img);
					holder.msg_img.setMax_width(maxWidth);
					holder.msg_system_title_tv = (TextView) convertView
							.findViewById(R.id.msg_system_title_tv);
					holder.msg_system_picture_img = (ImageView) convertView
							.findViewById(R.id.msg_system_picture_img);
					holder.msg_system_text_tv = (TextView) convertView
							.findViewById(R.id.msg_system_text_tv);
					holder.line_view = convertView.findViewById(R.id.line_view);
					holder.msg_system_taget_tv = (TextView) convertView
							.findViewById(R.id.msg_system_taget_tv);
					holder.msg_love_ask_img = (ImageView) convertView
							.findViewById(R.id.msg_love_ask_img);
					holder.head_image = (ImageView) convertView
							.findViewById(R.id.head_image);
					holder.operation_ll = (LinearLayout) convertView
							.findViewById(R.id.operation_ll);
					holder.ask_tv1 = (TextView) convertView
							.findViewById(R.id.ask_tv1);
					holder.ask_tv2 = (TextView) convertView
							.findViewById(R.id.ask_tv2);
					holder.ask_line_view = convertView
							.findViewById(R.id.ask_line_view);
					holder.ll_message_common= (LinearLayout) convertView
							.findViewById(R.id.ll_comm_message);
					holder.ll_message_imagetext = (LinearLayout) convertView
							.findViewById(R.id.ll_message_imagetext);

					holder.tv_message_imagetext_title = (TextView) convertView
							.findViewById(R.id.tv_message_imagetext_title);

					holder.iv_message_imagetext_img= (ImageView) convertView
							.findViewById(R.id.iv_message_imagetext_image);

					holder.iv_message_imagetext_content = (TextView) convertView
							.findViewById(R.id.tv_message_imagetext_content);

					holder.tv_messgae_imagetext_readall = (TextView) convertView
							.findViewById(R.id.tv_message_imagetext_readall);

					holder.head_image
							.setOnClickListener(toOtherInfoPageOnClickListener);
					// The rounded bitmap is used only if the background thread has already
					// finished; otherwise the message's own head URL is downloaded with the
					// default avatar as placeholder. This runs only at inflation, so recycled rows
					// keep the avatar they already show.
					if (otherHead == null) {
						imageLoader.download(chatMessages.get(position)
								.getHead(), holder.head_image,
								R.drawable.avatar);
					} else {
						holder.head_image.setImageBitmap(otherHead);
					}
				} else if (notificationIQ.getDection() == 1) {
					holder.flag = 1;
					convertView = mLayoutInflater.inflate(
							R.layout.listitem_channel_msg_to, null);
					holder.state_img = (ImageView) convertView
							.findViewById(R.id.state_img);
					holder.msg_upload_img = (MyUploadImageView) convertView
							.findViewById(R.id.msg_upload_img);
					holder.msg_upload_img.mImageView.setMax_width(maxWidth);
					holder.progressbar = (ProgressBar) convertView
							.findViewById(R.id.progressbar);
					holder.head_image = (ImageView) convertView
							.findViewById(R.id.head_image);
					holder.head_image
							.setOnClickListener(toMyInfoPageOnClickListener);
					// The user's own avatar comes from the stored "Head" value, with a different
					// placeholder than the other party's.
					if (myHead == null) {
						imageLoader.download(SharedPreEditor.getUserInfo(
								chatActivity, "Head"), holder.head_image,
								R.drawable.commhead);
					} else {
						holder.head_image.setImageBitmap(myHead);
					}
				}
				// Views shared by both bubble layouts. findViewById returns null for ids a layout
				// lacks, so fields such as msg_img or state_img stay null on one side, which is
				// why later code null-checks them.
				holder.top_view = convertView.findViewById(R.id.top_view);

				holder.msg_tag_tv = (TextView) convertView
						.findViewById(R.id.msg_tag_tv);

				holder.content_rl = (RelativeLayout) convertView
						.findViewById(R.id.content_rl);
				holder.msg_text_tv = (TextView) convertView
						.findViewById(R.id.msg_text_tv);

				// 聊天状态
				holder.chatstate_view = convertView
						.findViewById(R.id.chatstate_view);
				holder.chatstate_tv = (TextView) convertView
						.findViewById(R.id.chatstate_tv);
				holder.chatstate_img = (ImageView) convertView
						.findViewById(R.id.chatstate_img);

				holder.msg_voice_box_ll = (LinearLayout) convertView
						.findViewById(R.id.msg_voice_box_ll);
				holder.msg_voice_ll = (LinearLayout) convertView
						.findViewById(R.id.msg_voice_ll);
				holder.msg_voice_time_tv = (TextView) convertView
						.findViewById(R.id.msg_voice_time_tv);
				holder.msg_voice_playing_img = (ImageView) convertView
						.findViewById(R.id.msg_voice_playing_img);
				holder.voic_msg_unread_img = (ImageView) convertView
						.findViewById(R.id.voic_msg_unread_img);

				holder.pic_rl = (RelativeLayout) convertView
						.findViewById(R.id.pic_rl);
				holder.msg_location_img = (MaskImage) convertView
						.findViewById(R.id.msg_location_img);

				holder.msg_system_ll = (LinearLayout) convertView
						.findViewById(R.id.msg_system_ll);

				holder.img_face = (GifImageView) convertView
						.findViewById(R.id.img_face);
				holder.gif_face = (GifView) convertView
						.findViewById(R.id.gif_face);
				holder.gif_face_fl = (FrameLayout) convertView
						.findViewById(R.id.gif_face_fl);

				// 礼物
				holder.msg_ball_dec_tv = (TextView) convertView
						.findViewById(R.id.msg_ball_dec_tv);
				holder.msg_gift_ll = (LinearLayout) convertView
						.findViewById(R.id.msg_gift_ll);
				holder.msg_gift_img = (ImageView) convertView
						.findViewById(R.id.msg_gift_img);
				holder.msg_gift_name_tv = (TextView) convertView
						.findViewById(R.id.msg_gift_name_tv);
				holder.msg_gift_type_tv = (TextView) convertView
						.findViewById(R.id.msg_gift_type_tv);
				holder.msg_gift_dec_tv = (TextView) convertView
						.findViewById(R.id.msg_gift_dec_tv);

				holder.question_main_ll = (LinearLayout) convertView
						.findViewById(R.id.question_main_ll);
				holder.question_tv = (TextView) convertView
						.findViewById(R.id.question_tv);
				holder.question_tv1 = (TextView) convertView
						.findViewById(R.id.question_tv1);
				holder.question_tv2 = (TextView) convertView
						.findViewById(R.id.question_tv2);
				holder.question_tv3 = (TextView) convertView
						.findViewById(R.id.question_tv3);
				holder.question_tv4 = (TextView) convertView
						.findViewById(R.id.question_tv4);
				holder.question_ll = (LinearLayout) convertView
						.findViewById(R.id.question_ll);

				// 关注提示
				holder.msg_concern_ll = (LinearLayout) convertView
						.findViewById(R.id.msg_concern_ll);
				holder.msg_concern_tv = (TextView) convertView
						.findViewById(R.id.msg_concern_tv);

				holder.msg_game_ll = (LinearLayout) convertView
						.findViewById(R.id.msg_game_ll);
				holder.game_title_tv = (TextView) convertView
						.findViewById(R.id.game_title_tv);
				holder.msg_game_picture_img = (ImageView) convertView
						.findViewById(R.id.msg_game_picture_img);
				holder.msg_game_text_tv = (TextView) convertView
						.findViewById(R.id.msg_game_text_tv);
				holder.game_line_view = convertView
						.findViewById(R.id.game_line_view);
				holder.msg_game_taget_tv = (TextView) convertView
						.findViewById(R.id.msg_game_taget_tv);

				// Every row's live notice view gets the same LayoutParams object built in the
				// constructor.
				holder.liveNoticeView = (LiveNoticeView) convertView
						.findViewById(R.id.live_notice_view);
				holder.liveNoticeView.setLayoutParams(liveLayoutParams);

				convertView.setTag(holder);
			}
		}

		// The type string is dereferenced directly, so every message must carry a non-null type.
		String type = notificationIQ.getMsgType();

		// Guide row: its avatar and text are looked up and filled on every bind, since the guide
		// holder cached no views.
		if (type.equals("111")) {
			ImageView head_view = (ImageView) convertView
					.findViewById(R.id.head_img);
			TextView info_tv = (TextView) convertView
					.findViewById(R.id.chat_guide_type_info);
			imageLoader.download(notificationIQ.getHead(), head_view);
			info_tv.setText(notificationIQ.getBody());
		} else {
			// The top spacer shows only above the first row of the list.
			if (holder.top_view != null) {
				if (position == 0) {
					holder.top_view.setVisibility(View.VISIBLE);
				} else {
					holder.top_view.setVisibility(View.GONE);
				}
			}

			// Time rows reach here with the time layout, whose holder has time_tv set; a null body
			// shows as an empty string.
			if (type.equals("10"))// 时间
			{
				holder.time_tv.setText(notificationIQ.getBody() == null ? ""
						: notificationIQ.getBody());
			} else if (type.equals("155"))// 文本提示
			{
				holder.msg_tag_tv.setText(notificationIQ.getBody() == null ? ""
						: notificationIQ.getBody());
				holder.msg_tag_tv.setOnLongClickListener(getOnLongClickListener(position,notificationIQ));
			}else if (type.equals("18"))// 提示框
			{
				if(Commtool.isNumeric(notificationIQ.getBody()))
				{
					holder.chat_limit_tip_view.setContent(notificationIQ.getVipCode(),Integer.valueOf(notificationIQ.getBody()),null,chatActivity);
				}
			}else {
				// Turns the discover tag into a caption, or null for codes outside 1..9.
				String discoverTag = getDiscoverTag(notificationIQ
						.getDiscoverTag());

				OnLongClickListener onLongClickListener = getOnLongClickListener(
						position, notificationIQ);
				OnClickListener onClickListener = getOnClickListener(position,
						notificationIQ);

				// The caption shows only on received messages with a positive tag that maps to
				// text.
				if ((notificationIQ.getDiscoverTag() > 0 && notificationIQ
						.getDection() == 0) && (discoverTag != null)) {
					holder.msg_tag_tv.setVisibility(View.VISIBLE);
					holder.msg_tag_tv.setText(discoverTag);
				} else {
					holder.msg_tag_tv.setVisibility(View.GONE);
				}

				// The progress bar is hidden first so that setMessageState, and the picture,
				// location or voice branches below, can turn it back on.
				if (holder.progressbar != null) {
					holder.progressbar.setVisibility(View.GONE);
				}
				setMessageState(holder.state_img, position, notificationIQ,
						holder.progressbar);

				// Reset block: every content area is hidden and the shared click and long-press
				// listeners are reattached. Each type branch below then reveals only its own
				// views. content_rl stays visible by default for types that do not hide it.
				holder.liveNoticeView.setVisibility(View.GONE);

				holder.content_rl.setVisibility(View.VISIBLE);
				holder.msg_text_tv.setVisibility(View.GONE);
				holder.chatstate_view.setVisibility(View.GONE);
				holder.msg_voice_ll.setVisibility(View.GONE);
				holder.pic_rl.setVisibility(View.GONE);
				holder.msg_system_ll.setVisibility(View.GONE);
				holder.gif_face_fl.setVisibility(View.GONE);
				holder.img_face.setVisibility(View.GONE);
				holder.msg_gift_ll.setVisibility(View.GONE);
				holder.voic_msg_unread_img.setVisibility(View.GONE);
				holder.question_main_ll.setVisibility(View.GONE);
				holder.question_ll.setVisibility(View.GONE);
				holder.msg_location_img.setVisibility(View.GONE);
				holder.msg_concern_ll.setVisibility(View.GONE);
				holder.msg_voice_time_tv.setVisibility(View.GONE);
				holder.msg_game_ll.setVisibility(View.GONE);

				// The gift click is cleared here and set again only for type "50".
				holder.msg_gift_ll.setOnClickListener(null);
				holder.msg_game_ll.setOnClickListener(onClickListener);

				holder.msg_voice_box_ll.setOnClickListener(onClickListener);
				holder.msg_location_img.setOnClickListener(onClickListener);

				holder.msg_game_ll.setOnLongClickListener(onLongClickListener);
				holder.content_rl.setOnLongClickListener(onLongClickListener);
				holder.msg_gift_ll.setOnLongClickListener(onLongClickListener);
				holder.msg_voice_ll.setOnLongClickListener(onLongClickListener);
				holder.msg_system_ll.setOnLongClickListener(onLongClickListener);
				holder.img_face.setOnLongClickListener(onLongClickListener);
				holder.gif_face_fl.setOnLongClickListener(onLongClickListener);
				holder.question_main_ll
						.setOnLongClickListener(onLongClickListener);
				holder.chatstate_view.setOnLongClickListener(onLongClickListener);
				holder.liveNoticeView.setOnLongClickListener(onLongClickListener);
				
				
				// Game card: the body is JSON with a title, icon, text, button label, start
				// string, game code and a "type" flag. An exception while parsing is caught and
				// dropped, so the card keeps whatever its views already held.
				if (type.equals("80")) // 80游戏
				{
					holder.content_rl.setVisibility(View.GONE);
					holder.msg_game_ll.setVisibility(View.VISIBLE);
					if (holder.state_img != null) {
						holder.state_img.setVisibility(View.GONE);
					}
					try {
						String body = notificationIQ.getBody();
						JSONObject jsonObject = new JSONObject(body);
						String title = jsonObject.optString("msgTitle", "");
						String iconUrl = jsonObject.optString("gameIcon", "");
						String content = jsonObject.optString("msgContent", "");
						String label = jsonObject.optString("buttonString", "");// 文字按钮
						String gameAndroidStart = jsonObject.optString(
								"gameAndroidStart", "");
						int gameCode = jsonObject.optInt("gameCode", -1);
						// A "type" of 1, which is also the default when the key is absent,
						// launches the game through its start string; any other value opens "url"
						// through activityJump with target 41.
						int type2 = jsonObject.optInt("type", 1);// 1游戏，其他打开链接

						holder.game_title_tv.setText(title);
						holder.msg_game_text_tv.setText(content);

						if (Commtool.stringValid(iconUrl))// 图片
						{
							holder.msg_game_picture_img
									.setVisibility(View.VISIBLE);
							imageLoader.download(iconUrl,
									holder.msg_game_picture_img,
									R.drawable.img_default);
						} else {
							holder.msg_game_picture_img.setVisibility(View.GONE);
						}

						// Without a button label the card gets no click and the divider and label
						// are hidden.
						if (Commtool.stringValid(label))// 跳转
						{
							holder.game_line_view.setVisibility(View.VISIBLE);
							holder.msg_game_taget_tv.setVisibility(View.VISIBLE);
							holder.msg_game_taget_tv.setText(label);
							if (type2 == 1) {
								holder.msg_game_ll
										.setOnClickListener(getGameOnClickListener(
												gameAndroidStart, gameCode));
							} else {
								String url = jsonObject.optString("url", "");
								holder.msg_game_ll.setOnClickListener(
										getSystemClick(41, url, title, 0));
							}
						} else {
							holder.msg_game_ll.setOnClickListener(null);
							holder.game_line_view.setVisibility(View.GONE);
							holder.msg_game_taget_tv.setVisibility(View.GONE);
						}
					} catch (Exception e) {
					}
				} else if (type.equals("5"))// 状态
				{
					// Status line: a body holding the "^@#" separator is split into the text and
					// an image URL; otherwise the raw body is shown beside the default status
					// icon.
					holder.chatstate_view.setVisibility(View.VISIBLE);
					String body = notificationIQ.getBody() == null ? ""
							: notificationIQ.getBody();

					String[] bodys = body.split("\\^@#");

					if (bodys.length > 1) {
						holder.chatstate_tv.setText(bodys[0]);
						imageLoader.download(bodys[1], holder.chatstate_img,
								R.drawable.commhead);
					} else {
						holder.chatstate_tv.setText(notificationIQ.getBody());
						holder.chatstate_img
								.setImageResource(R.drawable.ic_chatstate);
					}
				} else if (type.equals("7"))// 问题
				{
					// Question card: the body is "question^@#answers" and is handled only when
					// both parts exist; the answers are split by setAnswers.
					holder.question_main_ll.setVisibility(View.VISIBLE);
					holder.content_rl.setVisibility(View.GONE);
					String body = notificationIQ.getBody() == null ? ""
							: notificationIQ.getBody();

					String[] bodys = body.split("\\^@#");
					if (bodys.length > 1) {
						holder.question_tv.setText(bodys[0]);
						setAnswers(bodys[0], bodys[1], holder.question_tv1,
								holder.question_tv2, holder.question_tv3,
								holder.question_tv4, holder.question_ll,
								notificationIQ, position);
					}
				} else if (type.equals("1") || type.equals("51")
						|| type.equals("55") || type.equals("8"))// 文字或表情
				{
					// A valid small image turns a text/face message into a face sticker; otherwise
					// the body is shown as text with smiley spans.
					if (Commtool.stringValid(notificationIQ.getImageSmall())) {
						holder.content_rl.setVisibility(View.GONE);
						holder.gif_face_fl.setVisibility(View.VISIBLE);
						// On API 21 and up, the GifView is reloaded only when its URL differs from
						// this message's. It first tries a stream from faceFileUtil, then
						// ImageLoader's file cache, and downloads only if nothing was found and it
						// is not already loading.
						if (notificationIQ.getImageSmall().endsWith("gif")) {
							if (version_five_up) {
								holder.img_face.setVisibility(View.GONE);
								holder.gif_face.setVisibility(View.VISIBLE);
								if (holder.gif_face.getUrl() == null
										|| !holder.gif_face.getUrl().equals(
												notificationIQ.getImageSmall())) {
									holder.gif_face.setUrl(notificationIQ
											.getImageSmall());
									InputStream inputStream = faceFileUtil
											.getFileCashInputStream(notificationIQ
													.getImageSmall());
									if (inputStream != null) {
										holder.gif_face
												.setMovieResource(inputStream);
									} else {
										inputStream = imageLoader
												.getFileCashInputStream(notificationIQ
														.getImageSmall());
										if (inputStream != null) {
											holder.gif_face
													.setMovieResource(inputStream);
										} else if (!holder.gif_face.isRun()) {
											holder.gif_face
													.loadImage(imageLoader);
										}
									}
								}
							} else {
								holder.img_face.setVisibility(View.VISIBLE);
								holder.gif_face.setVisibility(View.GONE);
								imageLoaderGif.download(notificationIQ
										.getImageSmall(), holder.img_face,
										R.drawable.commhead);
							}
						} else {
							holder.img_face.setVisibility(View.VISIBLE);
							holder.gif_face_fl.setVisibility(View.GONE);

							// Static face: faceFileUtil's cached bitmap is used when present,
							// otherwise the image is downloaded.
							Bitmap bitmap = faceFileUtil
									.getFileCash(notificationIQ
											.getImageSmall());
							if (bitmap != null) {
								holder.img_face.setImageBitmap(bitmap);
							} else {
								imageLoader.download(notificationIQ
										.getImageSmall(), holder.img_face,
										R.drawable.img_default);
							}
						}
					} else {
						holder.msg_text_tv.setVisibility(View.VISIBLE);
						if(notificationIQ.getBody() !=null){
							// A received body ending in this phrase is shown as a follow notice
							// built from the sender's name plus "关注了你", instead of the text
							// bubble. The null check guards layouts without the notice text view.
							if(notificationIQ.getBody().endsWith("可发送图片、语音信息。") && notificationIQ.getDection() == 0&& holder.msg_concern_tv != null){
								holder.msg_text_tv.setVisibility(View.GONE);
								holder.msg_concern_ll.setVisibility(View.VISIBLE);
								holder.msg_concern_tv.setText((notificationIQ.getFromUsername()==null?"":notificationIQ.getFromUsername())+"关注了你");
							}else{
								holder.msg_text_tv.setText(faceUtil
										.addSmileySpans(notificationIQ.getBody()));
							}
						}else{
							holder.msg_text_tv.setText("");
						}

					
					}
				} else if (type.equals("2"))// 图片
				{
					// Picture: the received side draws into msg_img and the sent side into the
					// upload image view.
					holder.pic_rl.setVisibility(View.VISIBLE);
					holder.content_rl.setVisibility(View.GONE);
					if (notificationIQ.getDection() == 0)// 收
					{
						holder.msg_img.setVisibility(View.VISIBLE);
						holder.msg_img.setOnClickListener(onClickListener);
						holder.msg_img.setOnLongClickListener(onLongClickListener);

						// URL choice: imageSmall if valid; else image_large when it already
						// contains "_s"; else getChatImg_small(image_large). Example: imageSmall
						// empty and image_large "x_s.jpg" gives "x_s.jpg" unchanged.
						imageLoader.download(Commtool.stringValid(notificationIQ
								.getImageSmall()) ? notificationIQ
								.getImageSmall()
								: notificationIQ.getImage_large().contains("_s") ? notificationIQ
										.getImage_large() : Commtool.getChatImg_small(notificationIQ
										.getImage_large()), holder.msg_img, R.drawable.img_default_big);
					} else// 发
					{
						holder.pic_rl.setVisibility(View.VISIBLE);
						holder.msg_upload_img.setVisibility(View.VISIBLE);
						holder.msg_upload_img.setOnClickListener(onClickListener);
						holder.msg_upload_img
								.setOnLongClickListener(onLongClickListener);

						// A positive playing value shows the progress bar in place of the status
						// icon and leaves the image as it was.
						if (notificationIQ.getPlaying() > 0) {
							holder.state_img.setVisibility(View.GONE);
							holder.progressbar.setVisibility(View.VISIBLE);
						} else {
							holder.msg_upload_img.hideProgress();
							if (Commtool.stringValid(notificationIQ
									.getImage_large())) {
								// Remote pictures load their small variant. Any other value is
								// treated as a local path: it is shown only if fitSizeImg can
								// decode it, and otherwise the placeholder is shown.
								if (notificationIQ.getImage_large().startsWith(
										"http")) {
									imageLoader.download(notificationIQ.getImage_large()
											.contains("_s") ? notificationIQ
											.getImage_large() : Commtool.getChatImg_small(notificationIQ
											.getImage_large()), holder.msg_upload_img.mImageView, R.drawable.img_default_big);
								} else {
									Bitmap bitmap = Commtool
											.fitSizeImg(notificationIQ
													.getImage_large());
									if (bitmap != null) {
										holder.msg_upload_img
												.setImagebitmap(notificationIQ
														.getImage_large());
									} else {
										holder.msg_upload_img.mImageView
												.setImageResource(R.drawable.img_default_big);
									}
								}
							} else {
								holder.msg_upload_img.mImageView
										.setImageResource(R.drawable.img_default);
							}
						}
					}
				} else if (type.equals("3") || type.equals("52"))// 3坐标
				{
					holder.pic_rl.setVisibility(View.VISIBLE);
					holder.content_rl.setVisibility(View.GONE);
					// Location: both picture holders of the bubble are hidden, and the map image
					// from getMapurl fills msg_location_img.
					holder.msg_location_img.setLocation(true);
					holder.msg_location_img.setVisibility(View.VISIBLE);
					if (holder.msg_img != null) {
						holder.msg_img.setVisibility(View.GONE);
					}
					if (holder.msg_upload_img != null) {
						holder.msg_upload_img.setVisibility(View.GONE);
					}
					if (notificationIQ.getDection() == 1) {
						// While playing is positive, a sent location shows the loading image.
						if (notificationIQ.getPlaying() > 0)// 已经在上传中
						{
							holder.state_img.setVisibility(View.GONE);
							holder.msg_location_img
									.setImageResourseLocation(chatActivity,
											R.drawable.img_chat_locaticon_loading_big);
						} else {
							// A sent location needs both coordinates to be positive; otherwise the
							// message object's own state is set to "3" and redrawn, so the failure
							// icon and its delete/copy click appear on this and later binds.
							if (notificationIQ.getLatit() > 0
									&& notificationIQ.getLongit() > 0) {
								imageLoader.download(Commtool.getMapurl(
										notificationIQ.getLatit(),
										notificationIQ.getLongit()),
										holder.msg_location_img,
										R.drawable.img_chat_locaticon_default_big);
							} else {
								notificationIQ.setState("3");
								setMessageState(holder.state_img, position,
										notificationIQ, holder.progressbar);
								holder.msg_location_img
										.setImageResourseLocation(chatActivity,
												R.drawable.img_chat_locaticon_loading_big);
							}
						}
					} else {
						imageLoader.download(Commtool.getMapurl(
								notificationIQ.getLatit(),
								notificationIQ.getLongit()),
								holder.msg_location_img,
								R.drawable.img_chat_locaticon_default_big);
					}
				} else if (type.equals("4"))// 语音
				{
					holder.msg_voice_time_tv.setText(notificationIQ
							.getSound_time() + "''");
					holder.msg_voice_time_tv.setVisibility(View.VISIBLE);

					holder.msg_voice_ll.setVisibility(View.VISIBLE);
					holder.content_rl.setVisibility(View.GONE);

					// Voice bubble width grows with duration: under 4s it is the minimum; at 60s
					// or more it is minimum plus the full extra width; in between it is extra ×
					// (seconds − 3) / 57 + minimum. Example (sent, extra 294, minimum 180, 30s):
					// 294 × 27 / 57 = 139, so 319px.
					if (notificationIQ.getSound_time() < 4) {
						LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
								voice_min_width, voice_height);
						layoutParam.gravity = Gravity.CENTER_VERTICAL;
						holder.msg_voice_box_ll.setLayoutParams(layoutParam);
					} else if (notificationIQ.getSound_time() >= 60) {
						LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
								(notificationIQ.getDection() == 0 ? voice_ex_width_from
										: voice_ex_width) + voice_min_width,
								voice_height);
						layoutParam.gravity = Gravity.CENTER_VERTICAL;
						holder.msg_voice_box_ll.setLayoutParams(layoutParam);
					} else {
						LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
								(notificationIQ.getDection() == 0 ? voice_ex_width_from
										: voice_ex_width)
										* (notificationIQ.getSound_time() - 3)
										/ 57
										+ voice_min_width, voice_height);
						holder.msg_voice_box_ll.setLayoutParams(layoutParam);
					}
					((LinearLayout.LayoutParams) holder.msg_voice_box_ll.getLayoutParams()).gravity = (notificationIQ
							.getDection() == 0 ? Gravity.CENTER_VERTICAL
							: Gravity.CENTER_VERTICAL | Gravity.RIGHT);

					if (notificationIQ.getDection() == 1) {
						holder.voic_msg_unread_img.setVisibility(View.GONE);

						// A positive uploading value shows the progress bar instead of the status
						// icon.
						if (notificationIQ.getUploading() > 0)// 已经在上传中
						{
							holder.state_img.setVisibility(View.GONE);
							holder.progressbar.setVisibility(View.VISIBLE);
						}

						// Playing 0 shows a still icon; 1 loads the animated drawable and restarts
						// it, stop before start, so it plays from its first frame; 2 leaves the
						// current background.
						if (notificationIQ.getPlaying() == 0) {
							holder.msg_voice_playing_img
									.setBackgroundResource(R.drawable.ic_voice_playing_blue4);
						} else if (notificationIQ.getPlaying() == 1) {
							holder.msg_voice_playing_img
									.setBackgroundResource(R.drawable.ic_voice_playing_blue);
							AnimationDrawable anim = (AnimationDrawable) holder.msg_voice_playing_img
									.getBackground();
							anim.stop();
							anim.start();
						} else if (notificationIQ.getPlaying() == 2) {

						}
					} else {
						holder.content_rl.setVisibility(View.GONE);
						// The unread dot shows on a received voice message only when hasPlay is 1.
						holder.voic_msg_unread_img
								.setVisibility(notificationIQ.getHasPlay() == 1 ? View.VISIBLE
										: View.GONE);

						if (notificationIQ.getPlaying() == 0) {
							holder.msg_voice_playing_img
									.setBackgroundResource(R.drawable.ic_voice_playing_grey4);
						} else if (notificationIQ.getPlaying() == 1) {
							{
								holder.msg_voice_playing_img
										.setBackgroundResource(R.drawable.ic_voice_playing_grey);
								AnimationDrawable anim = (AnimationDrawable) holder.msg_voice_playing_img
										.getBackground();
								anim.stop();
								anim.start();
							}
						} else if (notificationIQ.getPlaying() == 2) {

						}
					}
				} else if (type.equals("9"))// 系统消息
				{
					holder.msg_system_ll.setVisibility(View.VISIBLE);
					holder.content_rl.setVisibility(View.GONE);

					// Defaults used when the body is not valid JSON, in which case target stays -1
					// and every text is empty.
					int target = -1;
					String content = "";
					String img = null;
					String url = "";
					String name = "";
					String operation = "";
					String title = "";
					String picSystem_url = "";
					int id = -1;
					try {
						String body = notificationIQ.getBody();
						JSONObject jsonObject = new JSONObject(body);
						content = jsonObject.optString("content", "");
						target = jsonObject.optInt("target", 0);
						img = jsonObject.optString("image", "");
						url = jsonObject.optString("url", "");
						name = jsonObject.optString("name", "");
						operation = jsonObject.optString("button", "");
						title = jsonObject.optString("title", "");
						picSystem_url = jsonObject.optString("picture", "");
						id = jsonObject.optInt("id", -1);// 直播id
					} catch (Exception e) {
					}
					
					
					// Target 81 replaces the system card with the live notice view. It is
					// initialised once per view, and a click enters the live room for the JSON
					// "id".
					if (target == 81) {
						holder.msg_system_ll.setVisibility(View.GONE);
						holder.liveNoticeView.setVisibility(View.VISIBLE);
						if(!holder.liveNoticeView.isInit()){
							holder.liveNoticeView.init();
						}
						holder.liveNoticeView.setOnClickListener(getLiveClickListener(id));
						holder.liveNoticeView.setContent(img,content);
						
					}else{
					
						// No picture (empty, or the literal text "null" in any case) uses the
						// common card. Its image, title and button each show only when valid. The
						// card is clickable only while the button is visible, and a click forwards
						// target, url, name and id to activityJump.
						if (StringUtils.isEmpty(picSystem_url) || picSystem_url.toLowerCase().equals("null")) {
							holder.ll_message_common.setVisibility(View.VISIBLE);
							holder.ll_message_imagetext.setVisibility(View.GONE);
							if (Commtool.stringValid(img))// 图片
							{
								holder.msg_system_picture_img.setVisibility(View.VISIBLE);
								imageLoader.download(img, holder.msg_system_picture_img,
										R.drawable.img_default);
	
							} else {
								holder.msg_system_picture_img.setVisibility(View.GONE);
							}
							if (Commtool.stringValid(title))// 标题
							{
								holder.msg_system_title_tv.setVisibility(View.VISIBLE);
								holder.msg_system_title_tv.setText(title);
							} else {
								holder.msg_system_title_tv.setVisibility(View.GONE);
							}
							if (Commtool.stringValid(operation))// 跳转
							{
								holder.line_view.setVisibility(View.VISIBLE);
								holder.msg_system_taget_tv
										.setVisibility(View.VISIBLE);
								holder.msg_system_taget_tv.setText(operation);
							} else {
								holder.line_view.setVisibility(View.GONE);
								holder.msg_system_taget_tv
										.setVisibility(View.GONE);
							}
	
							holder.msg_system_text_tv.setText(faceUtil
									.addSmileySpans(content));
	
							if (holder.msg_system_taget_tv.getVisibility() == View.VISIBLE) {
								holder.msg_system_ll
										.setOnClickListener(getSystemClick(target, url,
												name, id));
							} else {
								holder.msg_system_ll.setOnClickListener(null);
							}
						} else {
							holder.ll_message_common.setVisibility(View.GONE);
							holder.ll_message_imagetext.setVisibility(View.VISIBLE);

							holder.tv_message_imagetext_title.setText(title);
							holder.iv_message_imagetext_content.setText(content);

							//子视布局长宽数拓布局动态拓展
							holder.ll_message_imagetext.setOnLongClickListener(onLongClickListener);
							// Image width is the screen minus 78dp and its height is 3/8 of that.
							// Example at 1080px and density 3: 1080 - 234 = 846 wide, 846 × 0.375
							// = 317 high.
							int bitMapWidth = this.chatActivity.screenWidth-Commtool.dip2px(chatActivity, 78);
							int bitMapheight = (int)(bitMapWidth*(3f/8f));
							mBitmapLayout = new LinearLayout.LayoutParams(
									bitMapWidth,bitMapheight);
							mBitmapLayout.leftMargin = Commtool.dip2px(chatActivity,12);
							mBitmapLayout.rightMargin = Commtool.dip2px(chatActivity,12);
							mBitmapLayout.topMargin = Commtool.dip2px(chatActivity, 12);
							holder.iv_message_imagetext_img.setLayoutParams(mBitmapLayout);

							imageLoader.download(picSystem_url,holder.iv_message_imagetext_img,R.drawable.img_default);

							// Image-text cards always jump with target 40, passing the title where
							// plain cards pass the name.
							holder.ll_message_imagetext.setOnClickListener(getSystemClick(40, url,
									title, 0));
						}

					}
					
				} else if (type.equals("16") || type.equals("28")
						|| type.equals("53") || type.equals("54")|| type.equals("50"))// 礼物、道具与绣球
				{
					// Gift, prop and ball cards: both description lines are shown again and the
					// ball caption hidden before the type-specific fill, because a recycled row
					// may have swapped them.
					holder.msg_gift_ll.setVisibility(View.VISIBLE);
					holder.content_rl.setVisibility(View.GONE);
					holder.msg_gift_dec_tv.setVisibility(View.VISIBLE);
					holder.msg_gift_type_tv.setVisibility(View.VISIBLE);

					holder.msg_ball_dec_tv.setVisibility(View.GONE);

					if (holder.state_img != null) {
						holder.state_img.setVisibility(View.GONE);
					}

					String body = notificationIQ.getBody();
					holder.msg_gift_ll.setOnClickListener(null);
					if (holder.operation_ll != null) {
						holder.operation_ll.setVisibility(View.GONE);
					}
					// The body must be valid JSON; an empty body or a parse error leaves the card
					// with its previous contents.
					if (Commtool.stringValid(body)) {
						try {
							JSONObject jsonObject = new JSONObject(body);
							imageLoader.download(jsonObject.optString("icon"),
									holder.msg_gift_img, R.drawable.img_default);

							if(type.equals("50"))
							{
								holder.msg_gift_dec_tv.setVisibility(View.GONE);
								holder.msg_gift_type_tv.setVisibility(View.GONE);

								holder.msg_ball_dec_tv.setVisibility(View.VISIBLE);
								
								holder.msg_gift_name_tv.setText("遇到你是我们的缘");
								// The ball label depends on the sender: "查看绣球" when the JSON
								// fromUid is the current user's id, "打开绣球" otherwise. Only this
								// type makes the card clickable, through clickOperation.
								holder.msg_ball_dec_tv.setText(jsonObject.optString("fromUid").equals(chatActivity.getMyUid())?"查看绣球":"打开绣球");
								holder.msg_gift_ll.setOnClickListener(getOnClickListener(position, notificationIQ));
							}else{
								int giftNum = jsonObject.optInt("giftNum", 0);
								// A count above one is appended to the name. Example: name "rose"
								// with giftNum 3 shows "rose×3".
								if (giftNum > 1) {
									holder.msg_gift_name_tv.setText(jsonObject.optString(
											"name", "")
											+ "×"
											+ giftNum);
								} else {
									holder.msg_gift_name_tv.setText(jsonObject.optString(
											"name", ""));
								}

								// Types "28" and "54" show the price plus a cost-type label. An
								// explicit detail wins; otherwise a name containing 钻石 or 魔豆 with
								// positive backBeans shows that amount, and any other case shows
								// the name.
								if (type.equals("28") || type.equals("54")) {
									holder.msg_gift_type_tv.setText(jsonObject
											.optInt("price", 0)
											+ Commtool.getCostType(jsonObject
													.optInt("costType", 0)));

									String name = jsonObject.optString("name", "");
									String detail = jsonObject.optString("detail",
											"");
									if (Commtool.stringValid(detail)) {
										holder.msg_gift_dec_tv.setText(detail);
									} else {
										if (name.contains("钻石")
												&& jsonObject
														.optInt("backBeans", 0) > 0) {
											holder.msg_gift_dec_tv.setText("获得:"
													+ jsonObject.optInt("backBeans", 0)
													+ "钻石");
										} else if (name.contains("魔豆")
												&& jsonObject
														.optInt("backBeans", 0) > 0) {
											holder.msg_gift_dec_tv.setText("获得:"
													+ jsonObject.optInt("backBeans", 0)
													+ "魔豆");
										} else {
											holder.msg_gift_dec_tv.setText("获得:"
													+ jsonObject.optString("name", ""));
										}
									}
								} else {
									// Other gifts: giftType 2 shows the super-gift label with
									// glamour and marryValue; anything else shows the price in 钻石
									// when costType is 2, or 魔豆 otherwise, plus glamour, coin and
									// marryValue.
									if (jsonObject.optInt("giftType", 0) == 2) {
										holder.msg_gift_type_tv.setText("超级礼物");
										holder.msg_gift_dec_tv.setText("魅力+"
												+ jsonObject.optInt("glamour", 0)
												+ ",亲密+"
												+ jsonObject.optInt("marryValue", 0));
									} else {
										holder.msg_gift_type_tv.setText(jsonObject
												.optInt("price", 0)
												+ (jsonObject.optInt("costType", 0) == 2 ? "钻石"
														: "魔豆"));
										holder.msg_gift_dec_tv.setText("魅力+"
												+ jsonObject.optInt("glamour", 0) + ",魅点+"
												+ jsonObject.optInt("coin", 0) + ",亲密+"
												+ jsonObject.optInt("marryValue", 0));
									}
								}
							}
						} catch (Exception e) {
						}
					}
				}
			}
		}

		return convertView;
	}

	private OnClickListener getGameOnClickListener(
			final String gameAndroidStart, final int gameCode) {
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The game opens only when a start string was given; with an empty one the tap
				// does nothing.
				if (Commtool.stringValid(gameAndroidStart)) {
					Commtool.openGame(chatActivity, gameAndroidStart, gameCode);
				}
			}
		};

		return onClickListener;
	}

	private OnLongClickListener getOnLongClickListener(final int position,
			final NotificationIQ notificationIQ) {
		// Long press opens the delete/copy dialog with the third flag false, unlike the failure
		// icon in setMessageState, which passes true.
		OnLongClickListener onLongClickListener = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				chatActivity
						.showDeleteCopyDialog(position, notificationIQ, false);
				// Returning true consumes the long press, so the click handler does not also
				// fire on release.
				return true;
			}
		};

		return onLongClickListener;
	}

	private OnClickListener getOnClickListener(final int position,
			final NotificationIQ notificationIQ) {
		// Taps on game cards, voice boxes, locations, pictures and balls all go to the activity's
		// clickOperation with this row's position and message.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				chatActivity.clickOperation(position, notificationIQ);
			}
		};

		return onClickListener;
	}

	private OnClickListener toMyInfoPageOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it = new Intent(chatActivity, UserInfoSelfActivity.class);
			chatActivity.startActivity(it);
		}
	};

	/**
	 * Opens the profile from the uid, name and headUrl given to the constructor rather than from
	 * the tapped message, and only when the uid is numeric and not the current user's.
	 */
	private OnClickListener toOtherInfoPageOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Commtool.isNumeric(uid)&&!uid.equals(chatActivity.getMyUid())) {
				Intent itIntent = new Intent(chatActivity,
						UserInfoOtherActivity.class);
				UserInfo userInfo = new UserInfo();
				userInfo.setUid(uid);
				userInfo.setName(name);
				userInfo.setHead(headUrl);
				itIntent.putExtra("userInfo", userInfo);
				chatActivity.startActivity(itIntent);
			}
		}
	};

	/**
	 * Extra widths added to voice_min_width by the voice branch: the sent side uses voice_ex_width
	 * and the received side (direction 0) uses voice_ex_width_from.
	 */
	private int voice_ex_width;
	private int voice_ex_width_from;

	/**
	 * Caches a row's child views so rebinding skips findViewById. Fields whose ids the inflated
	 * layout lacks stay null, which is why getView null-checks side-specific views.
	 */
	static class ViewHolder {
		MaskImage msg_img;
		MyUploadImageView msg_upload_img;

		TextView msg_system_title_tv;
		ImageView msg_system_picture_img;
		TextView msg_system_text_tv;
		View line_view;
		TextView msg_system_taget_tv;
		TextView time_tv;
		View top_view;
		ImageView msg_love_ask_img;
		ImageView head_image;

		LinearLayout operation_ll;
		TextView ask_tv1;
		TextView ask_tv2;
		View ask_line_view;
		TextView msg_tag_tv;
		MorraMessageView morraMessageView;

		LinearLayout ll_message_common;
		LinearLayout ll_message_imagetext;
		TextView tv_message_imagetext_title;
		ImageView iv_message_imagetext_img;
		TextView iv_message_imagetext_content;
		TextView tv_messgae_imagetext_readall;
		ChatLimitTipView chat_limit_tip_view;

		RelativeLayout pic_rl;

		RelativeLayout content_rl;
		TextView msg_text_tv;

		View chatstate_view;
		TextView chatstate_tv;
		ImageView chatstate_img;

		LinearLayout msg_voice_box_ll;
		LinearLayout msg_voice_ll;
		TextView msg_voice_time_tv;
		ImageView msg_voice_playing_img;
		ImageView voic_msg_unread_img;

		LinearLayout msg_system_ll;

		MaskImage msg_location_img;

		GifImageView img_face;

		GifView gif_face;
		FrameLayout gif_face_fl;

		// 礼物
		TextView msg_ball_dec_tv;
		LinearLayout msg_gift_ll;
		ImageView msg_gift_img;
		TextView msg_gift_name_tv;
		TextView msg_gift_type_tv;
		TextView msg_gift_dec_tv;

		LinearLayout question_main_ll;
		TextView question_tv;
		TextView question_tv1;
		TextView question_tv2;
		TextView question_tv3;
		TextView question_tv4;
		LinearLayout question_ll;

		// 关注提示
		LinearLayout msg_concern_ll;
		TextView msg_concern_tv;

		ProgressBar progressbar;
		ImageView state_img;
		/**
		 * Direction code the row was inflated for; getView compares it with the next message's
		 * direction before reusing the row.
		 */
		int flag;

		LinearLayout msg_game_ll;
		TextView game_title_tv;
		ImageView msg_game_picture_img;
		TextView msg_game_text_tv;
		View game_line_view;
		TextView msg_game_taget_tv;
		
		LiveNoticeView liveNoticeView;
	}

	/**
	 * Builds a LiveInfo carrying only the id and enters it through EnterLive with setBack(true)
	 * set first.
	 */
	private View.OnClickListener getLiveClickListener(final int id) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				EnterLive enterLive = new EnterLive(chatActivity);
				LiveInfo liveInfo = new LiveInfo();
				liveInfo.setId(id);
				 enterLive.setBack(true);
				 enterLive.Enter(liveInfo);
			}
		};
	}

	
	/**
	 * Maps codes 1 to 9 to a caption. Any other code returns null, which keeps the caption hidden
	 * in getView.
	 */
	private String getDiscoverTag(int DiscoverTag) {
		String discoverTag = null;
		switch (DiscoverTag) {
		case 1:
			discoverTag = "通过查看附近的人找到你";
			break;
		case 2:
			discoverTag = "在广播里找到你";
			break;
		case 3:
			discoverTag = "通过查看热榜找到你";
			break;
		case 4:
			discoverTag = "通过猜拳找到你";
			break;
		case 5:
			discoverTag = "通过搜索找到你";
			break;
		case 6:
			discoverTag = "通过查看大神找到你";
			break;
		case 7:
			discoverTag = "通过查看个人动态找到你";
			break;
		case 8:
			discoverTag = "通过查看话题找到你";
			break;
		case 9:
			discoverTag = "通过恋恋看找到你";
			break;
		}

		return discoverTag;
	}

	/**
	 * Hides all four answer views, splits the answers on "^#" and fills them in order. Entries
	 * beyond the fourth are dropped, and the answer row shows only when at least one entry exists.
	 * Example: "A^#B^#C" shows three answers and leaves the fourth hidden.
	 */
	private void setAnswers(String question, String answers, TextView tv1,
			TextView tv2, TextView tv3, TextView tv4, LinearLayout question_ll,
			NotificationIQ myRead, int position) {
		tv1.setVisibility(View.GONE);
		tv2.setVisibility(View.GONE);
		tv3.setVisibility(View.GONE);
		tv4.setVisibility(View.GONE);

		if (Commtool.stringValid(answers)) {
			String[] split = answers.split("\\^#");// 回答
			int length = split.length;

			if (length > 3) {
				question_ll.setVisibility(View.VISIBLE);
				setAnswer(split[0], tv1, question, myRead, position);
				setAnswer(split[1], tv2, question, myRead, position);
				setAnswer(split[2], tv3, question, myRead, position);
				setAnswer(split[3], tv4, question, myRead, position);
			} else if (length == 3) {
				setAnswer(split[0], tv1, question, myRead, position);
				setAnswer(split[1], tv2, question, myRead, position);
				setAnswer(split[2], tv3, question, myRead, position);

				question_ll.setVisibility(View.VISIBLE);
			} else if (length == 2) {
				setAnswer(split[0], tv1, question, myRead, position);
				setAnswer(split[1], tv2, question, myRead, position);

				question_ll.setVisibility(View.VISIBLE);
			} else if (length == 1) {
				setAnswer(split[0], tv1, question, myRead, position);

				question_ll.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows one answer and makes a tap on it submit that answer.
	 */
	private void setAnswer(final String answer, TextView tv,
			final String question, final NotificationIQ myRead,
			final int position) {
		tv.setText(answer);
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(getAnswerClickListener(answer, question, myRead,
				position));
	}

	private OnClickListener getAnswerClickListener(final String answer,
			final String question, final NotificationIQ myRead,
			final int position) {
		// Passes the chosen answer, the question, the message and its position to the activity's
		// answerQuestion.
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				chatActivity.answerQuestion(answer, question, question, myRead,
						position);
			}
		};
	}
}
