/*
 * Binds a list of NotificationIQ chat messages to ListView rows for ChatActivity. Each row's
 * layout is chosen by the message's direction value (getDection), and one content area inside it
 * is filled according to the message type string. getView first checks whether a recycled row fits
 * the message, using the holder flag: 33 for the game types 33/34, otherwise the direction. If it
 * does not fit, it inflates a new row and caches its views in a ViewHolder. It then hides every
 * content area and shows only the one the type needs. Taps and long presses go back to
 * ChatActivity through small listener factories that capture the row position and message. Layout
 * widths come from the activity's screen width in the constructor, and round avatars are built on
 * a background thread that the constructor starts.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.ChatActivity;
import os.xiehou360.im.mei.activity.live.EnterLive;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.gifview.GifView;
import os.xiehou360.im.mei.interfaces.OnUploadImgListener;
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

public class ChatAdapter extends BaseAdapter {
	protected static final String TAG = "ChattingAdapter";
	/**
	 * Backing list held by reference. getCount, getItem and getView read it by index, so changes
	 * the activity makes to it appear on the next redraw.
	 */
	private List<NotificationIQ> chatMessages;
	private ChatActivity chatActivity;
	ImageLoader imageLoader;
	private FaceUtil faceUtil;
	/**
	 * Rounded avatar of the other user, written by getRoundHead's thread. It stays null until that
	 * thread finishes, or if the loader has no cached bitmap. Received rows inflated while it is
	 * null download the message's own head URL instead.
	 */
	private Bitmap otherHead;
	/**
	 * Rounded avatar of the local user, built from the "Head" value in SharedPreEditor. Sent rows
	 * fall back to downloading that same URL while it is null.
	 */
	private Bitmap myHead;
	LayoutInflater mLayoutInflater;
	/**
	 * headUrl, uid and name describe the chat partner. They are set once in the constructor and
	 * used only to build the UserInfo passed to the other user's profile page.
	 */
	private String headUrl;
	private String uid;
	private String name;
	private FaceFileUtil faceFileUtil;
	/**
	 * True on API 21 and later. GIF faces are then played by GifView from a stream; on older
	 * versions ImageLoaderGif draws them into the GifImageView instead.
	 */
	private boolean version_five_up;
	private ImageLoaderGif imageLoaderGif;
	Resources resources;
	/**
	 * Screen width minus 120dp. It caps the width of picture bubbles and is also the side of the
	 * square live-notice card.
	 */
	private int maxWidth;
	/** m_ids of the sent pictures under upload: a row view bound to another message meanwhile keeps uploading */
	private java.util.Set<String> uploadingIds = new java.util.HashSet<String>();
	Handler handler;
	/**
	 * One shared listener, set on the head image of every sent row, that opens the local user's
	 * own profile page.
	 */
	private View.OnClickListener toMyInfoPageOnClickListener= new View.OnClickListener() {

		@Override
		public void onClick (View v)

		{
			Intent it = new Intent(chatActivity, UserInfoSelfActivity.class);
			chatActivity.startActivity(it);
		}
	};
	
	/**
	 * Only read and written through its two accessors; nothing in getView consults it.
	 */
	private boolean showChathead = false;
	public boolean isShowChathead() {
		return showChathead;
	}

	public void setShowChathead(boolean showChathead) {
		this.showChathead = showChathead;
	}

	/**
	 * Shared listener for the head image of every received row. It opens the other user's profile
	 * only when uid is numeric and differs from the local uid, so non-numeric senders and the
	 * user's own id do nothing on tap.
	 */
	private View.OnClickListener toOtherInfoPageOnClickListener= new View.OnClickListener() {

		@Override
		public void onClick (View v)

		{
			if (Commtool.isNumeric(uid) && !uid.equals(chatActivity.getMyUid())) {
				Intent itIntent=new Intent(chatActivity,UserInfoOtherActivity.class);
				UserInfo userInfo =new UserInfo();
				userInfo.setUid(uid);
				userInfo.setName(name);
				userInfo.setHead(headUrl);
				itIntent.putExtra("userInfo", userInfo);
				chatActivity.startActivity(itIntent);
			}
		}
	};
	/**
	 * 图文消息图片布局
	 */
	private LinearLayout.LayoutParams mBitmapLayout;
	/**
	 * Precomputes every width getView needs from screenWidth and dip2px. With a 1080px screen at
	 * density 3: maxWidth = 1080-360 = 720, voice_min_width = 180, voice_height = 120,
	 * voice_ex_width = 1080-606-180 = 294 and voice_ex_width_from = 1080-552-180 = 348.
	 */
	public ChatAdapter(ChatActivity chatActivity,
					   List<NotificationIQ> chatMessages, String headUrl, String uid,String name) {
		super();
		this.chatActivity = chatActivity;
		this.chatMessages = chatMessages;
		this.faceUtil = new FaceUtil(chatActivity);
		imageLoader=ImageLoader.getInstance(chatActivity.getApplicationContext());
		mLayoutInflater = LayoutInflater.from(this.chatActivity);
		this.headUrl=headUrl;
		this.uid=uid;
		this.name=name;
		// Starts the avatar thread at once, so rows created later can use the rounded bitmaps.
		// Rows bound before it finishes keep their downloaded avatar until they are inflated
		// again.
		getRoundHead(headUrl);
		faceFileUtil= new FaceFileUtil(SharedPreEditor.getUserInfo(this.chatActivity, "Uid"));
		this.version_five_up=Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		this.imageLoaderGif=ImageLoaderGif.getInstance(chatActivity);
		this.resources=chatActivity.getResources();
		// Subtracting fixed dp margins from the screen width leaves room for the avatar and
		// padding on both sides of a bubble.
		this.maxWidth=this.chatActivity.screenWidth
				- Commtool.dip2px(this.chatActivity, 120);
		this.voice_min_width=Commtool.dip2px(this.chatActivity, 60);
		this.voice_height=Commtool.dip2px(this.chatActivity, 40);
		// The extra width a voice bar can grow beyond its minimum: 202dp of margins for sent
		// bubbles and 184dp for received ones, so received bars can grow 18dp more.
		voice_ex_width=this.chatActivity.screenWidth-Commtool.dip2px(this.chatActivity, 202)-voice_min_width;
		voice_ex_width_from=this.chatActivity.screenWidth-Commtool.dip2px(this.chatActivity, 184)-voice_min_width;
		// Only the sent-side extra is clamped at zero. On a very narrow screen the received-side
		// value can stay negative, which would shrink longer received bars.
		if (voice_ex_width<0) {
			voice_ex_width=0;
		}
		// One LayoutParams instance, square with a 6dp left margin, shared by the live-notice view
		// of every inflated message row.
		liveLayoutParams=new LinearLayout.LayoutParams(maxWidth, maxWidth);
		liveLayoutParams.setMargins(Commtool.dip2px(this.chatActivity, 6), 0, 0, 0);
	}

	/**
	 * Voice bar sizes in pixels: minimum width, fixed height, and the extra width reached at 60
	 * seconds for sent (ex_width) and received (ex_width_from) bubbles.
	 */
	private int voice_min_width;
	private int voice_height;
	private int voice_ex_width;
	private int voice_ex_width_from;
	private LinearLayout.LayoutParams liveLayoutParams;

	/**
	 * Rounds both avatars off the UI thread from the image loader's cache only. It fetches nothing
	 * over the network, so a missing cache entry leaves the field null. The fields are assigned
	 * from the worker thread and are not guarded.
	 */
	public void getRoundHead(final String headUrl){
		new Thread(){
			@Override
			public void run() {
				super.run();
				// Rounds the partner avatar from the given URL.
				otherHead=PictureUtils.toRoundBitmap(imageLoader.getBitmapFromCash(headUrl));
				myHead=PictureUtils.toRoundBitmap(imageLoader.getBitmapFromCash(SharedPreEditor.getUserInfo(chatActivity,"Head")));
			}
		}.start();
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
		// Rows have no stable id; the position itself is returned, so ids shift when messages are
		// inserted above.
		return position;
	}

	/**
	 * Caches the views of one inflated row. Only the fields that belong to the inflated layout are
	 * filled; the rest stay null. That is why getView checks some of them, such as state_img,
	 * progressbar and msg_img, before use.
	 */
	static class ViewHolder {
		ImageView head_image;// 头像id
		ImageView state_img;// 发送状态id
		ProgressBar progressbar;// 发送状态id
		MaskImage msg_img;// 图片Id
		TextView msg_text_tv;// 消息内容
		View chatstate_view;// 聊天状态外框id
		TextView chatstate_tv;// 聊天状态
		ImageView chatstate_img;// 聊天状态动画
		View top_view;// 消息列表上限块的显示与隐藏
		TextView time_tv;// 时间块
		LinearLayout msg_voice_box_ll;// 语音整体框外框大小
		LinearLayout msg_voice_ll;// 语音
		TextView msg_voice_time_tv;// 语音时间
		ImageView msg_voice_playing_img;// 语音播放动画块
		ImageView voic_msg_unread_img;// 语音未读标示
		LinearLayout operation_ll;//如果有操作（复制/删除）
		RelativeLayout pic_rl;//图片或位置外框，便于设置2个组件在viewholder复用的时候重置
		MyUploadImageView msg_upload_img; //上传中图片上传进度
		MaskImage msg_location_img;//地址
		LinearLayout msg_system_ll;//系统消息
		GifImageView img_face;//gif表情请使用gif_face
		TextView msg_tag_tv;//首条消息数来源标签
		ChatLimitTipView chat_limit_tip_view;//聊天条数
		MorraMessageView morraMessageView;//猜拳小游戏消息
		GifView gif_face;//gif表情
		FrameLayout gif_face_fl;//.当图片为gif的时候使用img_face.
		LinearLayout ll_message_common;
		LinearLayout ll_message_imagetext;
		TextView tv_message_imagetext_title;//图文标题
		ImageView iv_message_imagetext_img;//图文图片
		TextView iv_message_imagetext_content;//内容
		TextView tv_messgae_imagetext_readall;//阅读全文
		ImageView msg_love_ask_img;
		TextView ask_tv1;

		TextView ask_tv2;

		View ask_line_view;
		RelativeLayout content_rl;

		TextView msg_ball_dec_tv;//绣球
		LinearLayout msg_gift_ll;
		ImageView msg_gift_img;
		TextView msg_gift_name_tv;
		TextView msg_gift_type_tv;
		TextView msg_gift_dec_tv;

		LinearLayout question_main_ll;//问题和回答项
		TextView question_tv;
		TextView question_tv1;
		TextView question_tv2;
		TextView question_tv3;
		TextView question_tv4;
		LinearLayout question_ll;

		LinearLayout msg_concern_ll;//关注通知
		TextView msg_concern_tv;

		LinearLayout msg_game_ll;//游戏按钮消息
		TextView game_title_tv;
		ImageView msg_game_picture_img;
		TextView msg_game_text_tv;
		View game_line_view;
		TextView msg_game_taget_tv;
		LiveNoticeView liveNoticeView;
		RelativeLayout msg_voice_ll_system;
		TextView tv_voice_system_time;
		ImageView iv_voice_state_system;
		TextView msg_system_title_tv;
		ImageView msg_system_picture_img;
		TextView msg_system_text_tv;
		View line_view;
		TextView msg_system_taget_tv;
		/**
		 * Marks which layout the row was built for: 0 received, 1 sent, 2 time, 3 chat limit, 4
		 * guide, 5 tag only, 33 game view. getView compares it with the next message to decide
		 * whether the row can be reused.
		 */
		int flag;
	}

	/**
	 * Draws the delivery state of sent messages only (direction 1). It does nothing when the state
	 * is not numeric or the row has no state image, which covers received rows whose holder has no
	 * state_img.
	 */
	public void setMessageState(ImageView state_tv,final int position,final NotificationIQ notificationIQ,ProgressBar progressBar) {
		String state = notificationIQ.getState();
		if (notificationIQ.getDection() == 1 && Commtool.isNumeric(state)&& state_tv!=null) {
			// The click listener is cleared and the icon made visible first, so a recycled row
			// does not keep a previous message's retry action or hidden icon.
			state_tv.setOnClickListener(null);
			state_tv.setVisibility(View.VISIBLE);
			switch (Integer.valueOf(state)) {
				case 0:
					state_tv.setImageResource(R.drawable.ic_message_state1);
					break;
				// State 1 shows a spinner in place of the icon when the row has a progress bar;
				// otherwise it falls back to the state-0 icon.
				case 1:
					if (progressBar!=null) {
						state_tv.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
					}else{
						state_tv.setImageResource(R.drawable.ic_message_state1);
					}
					break;
				case 2:
					state_tv.setImageResource(R.drawable.ic_message_state2);
					break;
				// Only state 3 is clickable. Its tap opens the same delete/copy dialog as a long
				// press, but with the third argument set to true.
				case 3:
					state_tv.setImageResource(R.drawable.img_message_fail);
					state_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							chatActivity.showDeleteCopyDialog(position, notificationIQ, true);
						}
					});
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Wraps ChatActivity.activityJump with values fixed at bind time. getView passes the parsed
	 * target for system cards, 40 for image-text cards and 41 for web-type game cards.
	 */
	private View.OnClickListener getSystemClick(final int system_target, final String url, final String name,final int id) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chatActivity.activityJump(system_target, url, name,id);
			}
		};
	}



	/**
	 * Reuses convertView only when its holder flag matches the message, inflates otherwise, and
	 * then fills the row. The row must be fully reset on every call, because a recycled row still
	 * shows whatever the previous message left visible.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationIQ message = chatMessages.get(position);
		ViewHolder holder = null;
		// A recycled row from a different layout is dropped by nulling convertView, which forces a
		// fresh inflate below.
		if (convertView != null) {
			// Types 33 and 34 both map to the single MorraMessageView row, so they match on flag
			// 33 rather than on direction.
			if (message.getMsgType().equals("33")||message.getMsgType().equals("34")) {
				holder = (ViewHolder) convertView.getTag();
				if (holder.flag == 33) {
				}else {
					convertView=null;
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
				if (holder.flag == message.getDection()) {
				}else {
					convertView=null;
				}
			}
		}
		// Every branch below sets flag and calls setTag before returning, so the next getView can
		// read the holder back from a recycled row.
		if (convertView == null) {
			holder=new ViewHolder();
			// The game message is a custom view created in code rather than inflated, and it
			// serves as the whole row.
			if (message.getMsgType().equals("33")||message.getMsgType().equals("34")) {
				convertView= holder.morraMessageView=new MorraMessageView(chatActivity);
				holder.flag=33;
				convertView.setTag(holder);
			}else {
				// 时间戳
				if (message.getDection() == 2) {
					// Direction 2 is a time divider row holding only the time text and the top
					// spacer.
					convertView = mLayoutInflater
							.inflate(R.layout.list_item_chat_time, null);
					holder.time_tv = (TextView) convertView
							.findViewById(R.id.title_time);
					holder.top_view = convertView.findViewById(R.id.top_view);
					holder.flag=2;
					convertView.setTag(holder);
				} else if (message.getDection() == 3) {// 限制聊天条数
					// Direction 3 is the chat-limit row; ChatLimitTipView is created in code and
					// is the whole row.
					convertView= holder.chat_limit_tip_view=new ChatLimitTipView(this.chatActivity);
					holder.flag=3;
					convertView.setTag(holder);
				}else if (message.getDection() == 4) {// 引导
					// Direction 4 is the guide row. Its holder caches no views; the "111" branch
					// below looks its views up by id on each bind.
					convertView = mLayoutInflater
							.inflate(R.layout.list_item_chat_guide, null);
					holder.flag=4;
					convertView.setTag(holder);
				}else if (message.getDection() == 5) {// 仅有消息标签
					// Direction 5 shows only the source tag and top spacer.
					convertView = mLayoutInflater
							.inflate(R.layout.list_item_chat_tag, null);
					holder.top_view = convertView.findViewById(R.id.top_view);
					holder.msg_tag_tv = (TextView) convertView.findViewById(R.id.msg_tag_tv);
					holder.flag=5;
					convertView.setTag(holder);
				}else {
					if (message.getDection() == 0) {// 收消息

						// Received row: caches the views that exist only in the incoming layout,
						// such as the system card, the image-text card and the system voice bar.
						holder.flag=0;
						convertView = mLayoutInflater
								.inflate(R.layout.list_item_chat_from, null);
						holder.msg_img = (MaskImage) convertView.findViewById(R.id.msg_img);
						holder.msg_img.setMax_width(maxWidth);
						//系统消息
						holder.msg_system_title_tv = (TextView) convertView.findViewById(R.id.msg_system_title_tv);
						holder.msg_system_picture_img = (ImageView) convertView.findViewById(R.id.msg_system_picture_img);
						holder.msg_system_text_tv = (TextView) convertView.findViewById(R.id.msg_system_text_tv);
						holder.line_view = convertView.findViewById(R.id.line_view);
						holder.msg_system_taget_tv = (TextView) convertView.findViewById(R.id.msg_system_taget_tv);




						holder.msg_love_ask_img=(ImageView) convertView.findViewById(R.id.msg_love_ask_img);
						holder.head_image = (ImageView) convertView.findViewById(R.id.head_image);
						holder.operation_ll=(LinearLayout) convertView.findViewById(R.id.operation_ll);
						holder.ask_tv1=(TextView) convertView.findViewById(R.id.ask_tv1);
						holder.ask_tv2=(TextView) convertView.findViewById(R.id.ask_tv2);
						holder.ask_line_view=convertView.findViewById(R.id.ask_line_view);

						holder.ll_message_common = (LinearLayout) convertView.findViewById(R.id.ll_comm_message);
						holder.ll_message_imagetext = (LinearLayout) convertView.findViewById(R.id.ll_message_imagetext);
						holder.tv_message_imagetext_title = (TextView) convertView.findViewById(R.id.tv_message_imagetext_title);
						holder.iv_message_imagetext_img = (ImageView) convertView.findViewById(R.id.iv_message_imagetext_image);
						holder.iv_message_imagetext_content = (TextView) convertView.findViewById(R.id.tv_message_imagetext_content);
						holder.tv_messgae_imagetext_readall = (TextView) convertView.findViewById(R.id.tv_message_imagetext_readall);
						// The avatar is drawn only here, at inflate time. A reused row keeps the
						// avatar it was inflated with.
						holder.head_image.setOnClickListener(toOtherInfoPageOnClickListener);

						// Falls back to each message's head URL with a default placeholder until
						// the rounded partner avatar is ready.
						if (otherHead==null) {
							imageLoader.download(
									chatMessages.get(position).getHead(),
									holder.head_image,R.drawable.commhead);
						}else {
							holder.head_image.setImageBitmap(otherHead);
						}

						holder.msg_voice_ll_system=(RelativeLayout) convertView.findViewById(R.id.msg_voice_ll_system);
						holder.tv_voice_system_time=(TextView) convertView.findViewById(R.id.tv_voice_system_time);
						holder.iv_voice_state_system=(ImageView) convertView.findViewById(R.id.iv_voice_state_system);
					} else if (message.getDection() == 1) {// 发消息
						// Sent row: caches the state icon, upload image view and spinner, which
						// exist only in the outgoing layout.
						holder.flag=1;
						convertView = mLayoutInflater
								.inflate(R.layout.list_item_chat_to, null);
						holder.state_img = (ImageView) convertView.findViewById(R.id.state_img);
						holder.msg_upload_img =  (MyUploadImageView) convertView.findViewById(R.id.msg_upload_img);
						// The upload view's inner MaskImage gets the same width cap as received
						// pictures.
						holder.msg_upload_img.mImageView.setMax_width(maxWidth);
						holder.progressbar =(ProgressBar) convertView.findViewById(R.id.progressbar);
						holder.head_image = (ImageView) convertView.findViewById(R.id.head_image);
						holder.head_image.setOnClickListener(toMyInfoPageOnClickListener);
						// Same fallback as received rows, but using the local user's stored head
						// URL.
						if (myHead==null) {
							imageLoader.download(
									SharedPreEditor.getUserInfo(chatActivity,"Head"),
									holder.head_image,R.drawable.commhead);
						}else {
							holder.head_image.setImageBitmap(myHead);
						}
					}

					//通用操作
					holder.top_view = convertView.findViewById(R.id.top_view);
					// Views shared by the received and sent layouts. Both layouts must provide
					// every id below, since the bind code uses them without null checks.
					holder.msg_tag_tv = (TextView) convertView.findViewById(R.id.msg_tag_tv);
					holder.content_rl = (RelativeLayout) convertView.findViewById(R.id.content_rl);
					holder.msg_text_tv =  (TextView) convertView.findViewById(R.id.msg_text_tv);
					holder.chatstate_view =  convertView.findViewById(R.id.chatstate_view);
					holder.chatstate_tv = (TextView) convertView.findViewById(R.id.chatstate_tv);
					holder.chatstate_img = (ImageView) convertView.findViewById(R.id.chatstate_img);
					holder.msg_voice_box_ll = (LinearLayout) convertView.findViewById(R.id.msg_voice_box_ll);
					holder.msg_voice_ll = (LinearLayout) convertView.findViewById(R.id.msg_voice_ll);
					holder.msg_voice_time_tv =(TextView) convertView.findViewById(R.id.msg_voice_time_tv);
					holder.msg_voice_playing_img = (ImageView) convertView.findViewById(R.id.msg_voice_playing_img);
					holder.voic_msg_unread_img = (ImageView) convertView.findViewById(R.id.voic_msg_unread_img);
					holder.pic_rl = (RelativeLayout) convertView.findViewById(R.id.pic_rl);
					holder.msg_location_img =(MaskImage) convertView.findViewById(R.id.msg_location_img);
					holder.msg_system_ll = (LinearLayout) convertView.findViewById(R.id.msg_system_ll);
					holder.img_face = (GifImageView) convertView.findViewById(R.id.img_face);
					holder.gif_face = (GifView) convertView.findViewById(R.id.gif_face);
					holder.gif_face_fl = (FrameLayout) convertView.findViewById(R.id.gif_face_fl);
					holder.msg_ball_dec_tv = (TextView) convertView.findViewById(R.id.msg_ball_dec_tv);
					holder.msg_gift_ll = (LinearLayout) convertView.findViewById(R.id.msg_gift_ll);
					holder.msg_gift_img = (ImageView) convertView.findViewById(R.id.msg_gift_img);
					holder.msg_gift_name_tv = (TextView) convertView.findViewById(R.id.msg_gift_name_tv);
					holder.msg_gift_type_tv = (TextView) convertView.findViewById(R.id.msg_gift_type_tv);
					holder.msg_gift_dec_tv = (TextView) convertView.findViewById(R.id.msg_gift_dec_tv);
					holder.question_main_ll = (LinearLayout) convertView.findViewById(R.id.question_main_ll);
					holder.question_tv = (TextView) convertView.findViewById(R.id.question_tv);
					holder.question_tv1 = (TextView) convertView.findViewById(R.id.question_tv1);
					holder.question_tv2 = (TextView) convertView.findViewById(R.id.question_tv2);
					holder.question_tv3 = (TextView) convertView.findViewById(R.id.question_tv3);
					holder.question_tv4 = (TextView) convertView.findViewById(R.id.question_tv4);
					holder.question_ll = (LinearLayout) convertView.findViewById(R.id.question_ll);
					holder.msg_concern_ll = (LinearLayout) convertView.findViewById(R.id.msg_concern_ll);
					holder.msg_concern_tv = (TextView) convertView.findViewById(R.id.msg_concern_tv);
					holder.msg_game_ll = (LinearLayout) convertView.findViewById(R.id.msg_game_ll);
					holder.game_title_tv = (TextView) convertView.findViewById(R.id.game_title_tv);
					holder.msg_game_picture_img = (ImageView) convertView.findViewById(R.id.msg_game_picture_img);
					holder.msg_game_text_tv = (TextView) convertView.findViewById(R.id.msg_game_text_tv);
					holder.game_line_view = convertView.findViewById(R.id.game_line_view);
					holder.msg_game_taget_tv = (TextView) convertView.findViewById(R.id.msg_game_taget_tv);
					holder.liveNoticeView=(LiveNoticeView)convertView.findViewById(R.id.live_notice_view);
					// Shares the square maxWidth params created in the constructor.
					holder.liveNoticeView.setLayoutParams(liveLayoutParams);
					convertView.setTag(holder);
				}
			}
		}

		// From here on the row is filled by message type string, independent of which layout
		// branch built it.
		String type = message.getMsgType();
		// Type 111 fills the guide row's avatar and text, found by id on each bind.
		if (type.equals("111")){
			ImageView headImg = (ImageView) convertView.findViewById(R.id.head_img);
			TextView typeInfo = (TextView) convertView.findViewById(R.id.chat_guide_type_info);
			imageLoader.download(message.getHead(),headImg);
			typeInfo.setText(message.getBody());
		}else {
			// Only the first row shows the top spacer, and recycled rows are hidden again
			// otherwise.
			if (holder.top_view != null) {
				if (position == 0) {
					holder.top_view.setVisibility(View.VISIBLE);
				} else {
					holder.top_view.setVisibility(View.GONE);
				}
			}
			// Game types reuse or create the game view, then hand it the message and partner
			// avatar to render itself.
			if (type.equals("33")||type.equals("34")) {
				// Only when the holder came from another layout. The new view replaces convertView
				// and becomes the returned row.
				if (holder.morraMessageView==null) {
					convertView= holder.morraMessageView=new MorraMessageView(chatActivity);
					holder.flag=33;
					convertView.setTag(holder);
				}
				holder.morraMessageView.setOnLongClickListener(getOnLongClickListener(position,message));
				holder.morraMessageView.setContent(chatActivity,position, message,otherHead);
			}else {
				// 时间戳
				if (type.equals("10")) {
					// Time divider text; a null body shows as empty.
					holder.time_tv
							.setText(message.getBody() == null ? "" : message
									.getBody());
				} else if (type.equals("155")) {// 首条消息来自
					// Tag-only row text; a long press on it opens the delete/copy dialog.
					holder.msg_tag_tv
							.setText(message.getBody() == null ? "" : message
									.getBody());
					holder.msg_tag_tv.setOnLongClickListener(getOnLongClickListener(position,message));

				} else if (type.equals("18")) {// 限制聊天条数
					//可能是数字，也可能是带颜色或问题的
					if (Commtool.isNumeric(message.getBody())) {
						// The limit view is filled only when the body is a plain number. Any other
						// body leaves the view as it was.
						holder.chat_limit_tip_view.setContent(message.getVipCode(),Integer.valueOf(message.getBody()),chatActivity,null);
					}
				}else {

					// General path for received and sent bubbles. The listeners are created once
					// per bind and shared by all content areas of this row.
					String tag = getDiscoverTag(message.getDiscoverTag());
					View.OnLongClickListener onLongClickListener =getOnLongClickListener(position, message);
					View.OnClickListener onClickListener=getOnClickListener(position, message);

					// The discovery tag is shown only on received messages whose tag code maps to
					// text (1 to 9). Code 0 or an unknown code hides it.
					if (message.getDiscoverTag() > 0&&
							message.getDection() == 0 &&tag!=null) {
						holder.msg_tag_tv.setVisibility(View.VISIBLE);
						holder.msg_tag_tv.setText(tag);
					} else {
						holder.msg_tag_tv.setVisibility(View.GONE);
					}
					// The spinner is hidden before setMessageState runs, so that a state of 1 can
					// show it again for this message only.
					if (holder.progressbar!=null) {
						holder.progressbar.setVisibility(View.GONE);
					}
					setMessageState(holder.state_img, position, message, holder.progressbar);
					// Resets every content area to its default, because the row may have been
					// bound to a different type before. Each type branch below then turns on only
					// what it needs.
					holder.liveNoticeView.setVisibility(View.GONE);
					holder.content_rl.setVisibility(View.VISIBLE);
					holder.msg_text_tv.setVisibility(View.GONE);
					holder.chatstate_view.setVisibility(View.GONE);
					holder.msg_voice_ll.setVisibility(View.GONE);
					holder.msg_voice_box_ll.setVisibility(View.VISIBLE);
					if (holder.msg_voice_ll_system!=null) {
						holder.msg_voice_ll_system.setVisibility(View.GONE);
					}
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
					// The gift click is cleared here and set again only for type 50 below, so
					// other gifts are not clickable.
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
					holder.question_main_ll.setOnLongClickListener(onLongClickListener);
					holder.chatstate_view.setOnLongClickListener(onLongClickListener);
					holder.liveNoticeView.setOnLongClickListener(onLongClickListener);

					// Type 80 is a game card described by a JSON body. A parse failure is
					// swallowed, which leaves the card visible with whatever texts it held before.
					if (type.equals("80")) {
						holder.content_rl.setVisibility(View.GONE);
						holder.msg_game_ll.setVisibility(View.VISIBLE);
						if (holder.state_img!=null) {
							holder.state_img.setVisibility(View.GONE);
						}
						try {
							String body = message.getBody();
							JSONObject jsonObject=new JSONObject(body);
							String title=jsonObject.optString("msgTitle","");
							String icon=jsonObject.optString("gameIcon","");
							String content=jsonObject.optString("msgContent","");
							String button=jsonObject.optString("buttonString","");
							String gameAndroidStart=jsonObject.optString("gameAndroidStart","");

							// gameCode defaults to -1 and type defaults to 1. Type 1 opens a game
							// through Commtool.openGame; any other type opens the JSON "url"
							// through target 41.
							int gameCode=jsonObject.optInt("gameCode",-1);
							int gameType=jsonObject.optInt("type",1);

							holder.game_title_tv.setText(title);
							holder.msg_game_text_tv.setText(content);
							if (Commtool.stringValid(icon)) {
								holder.msg_game_picture_img.setVisibility(View.VISIBLE);
								imageLoader.download(icon, holder.msg_game_picture_img,R.drawable.img_default);
							}else {
								holder.msg_game_picture_img.setVisibility(View.GONE);
							}
							if (Commtool.stringValid(button)) {
								holder.game_line_view.setVisibility(View.VISIBLE);
								holder.msg_game_taget_tv.setVisibility(View.VISIBLE);
								holder.msg_game_taget_tv.setText(button);
								// A click is attached only when the JSON has a button label.
								if (gameType==1) {
									holder.msg_game_ll.setOnClickListener(getGameOnClickListener(gameAndroidStart,gameCode));
								}else {
									String url=jsonObject.optString("url","");
									holder.msg_game_ll.setOnClickListener(getSystemClick(41, url, title,0));
								}
							}else {
								// Without a button label, the click is removed but the divider and
								// target text stay visible.
								holder.msg_game_ll.setOnClickListener(null);
								holder.game_line_view.setVisibility(View.VISIBLE);
								holder.msg_game_taget_tv.setVisibility(View.VISIBLE);
							}

						} catch (Exception e) {
						}
					}
					else if (type.equals("5")) {
						// Type 5 is a chat-state line, shown in place of the bubble content.
						holder.chatstate_view.setVisibility(View.VISIBLE);//聊天状态
						// The body is split on the literal "^@#". For example, "text^@#iconUrl"
						// shows the text with an icon downloaded from iconUrl. A body without the
						// separator is shown whole, with the default icon.
						String[] states = ((message.getBody() == null ? ""
								: message.getBody())).split("\\^@#");
						if (states.length > 1) {
							holder.chatstate_tv.setText(states[0]);
							imageLoader.download(states[1],
									holder.chatstate_img,R.drawable.commhead);
						} else {
							holder.chatstate_tv.setText(message.getBody());
							holder.chatstate_img
									.setImageResource(R.drawable.ic_chatstate);
						}
					} else if (type.equals("7")) {//问题和回答
						holder.question_main_ll.setVisibility(View.VISIBLE);
						holder.content_rl.setVisibility(View.GONE);
						String[] states = ((message.getBody() == null ? ""
								: message.getBody())).split("\\^@#");
						// Type 7 needs both the question and the answer part. A body with no
						// separator shows an empty question area, because the question block
						// itself was made visible above.
						if (states.length > 1) {
							holder.question_tv.setText(states[0]);
							setAnswers(states[0], states[1], holder.question_tv1, holder.question_tv2,holder.question_tv3,holder.question_tv4, holder.question_ll, message,position);
						}
					}  else if (type.equals("1")||type.equals("51")||type.equals("55")||type.equals("8")) {//表情或文字
						// A small-image URL marks the message as a sticker. The text bubble is
						// hidden, and the face is drawn as a GIF or a still image depending on the
						// URL suffix.
						if (Commtool.stringValid(message.getImageSmall())){
							holder.content_rl.setVisibility(View.GONE);
							holder.gif_face_fl.setVisibility(View.VISIBLE);
							if (message.getImageSmall().endsWith("gif")) {
								// On API 21+ the GIF is played by GifView from a stream; older
								// versions let ImageLoaderGif decode it into img_face.
								if (version_five_up) {
									holder.img_face.setVisibility(View.GONE);
									holder.gif_face.setVisibility(View.VISIBLE);
									// The stream is reloaded only when the URL changed, so
									// rebinding the same message does not restart the animation.
									if (holder.gif_face.getUrl()==null||!holder.gif_face.getUrl().equals(message.getImageSmall())) {
										holder.gif_face.setUrl(message.getImageSmall());
										// Lookup order: the per-user face file cache first, then
										// the image loader's file cache, and only then a network
										// load. That load is not started again while one is
										// already running.
										InputStream inputStream=faceFileUtil.getFileCashInputStream(message.getImageSmall());
										if (inputStream!=null) {
											holder.gif_face.setMovieResource(inputStream);
										}else {
											inputStream=imageLoader.getFileCashInputStream(message.getImageSmall());
											if (inputStream!=null) {
												holder.gif_face.setMovieResource(inputStream);
											}else {
												if (!holder.gif_face.isRun()) {
													holder.gif_face.loadImage(imageLoader);
												}
											}
										}
									}
								}else {
									holder.img_face.setVisibility(View.VISIBLE);
									holder.gif_face.setVisibility(View.GONE);
									imageLoaderGif.download(message.getImageSmall(), holder.img_face,R.drawable.commhead);
								}
							}else {
								// Suffixes other than "gif" are still images. The face cache is
								// tried first, then a download with a default placeholder.
								holder.img_face.setVisibility(View.VISIBLE);
								holder.gif_face_fl.setVisibility(View.GONE);
								Bitmap bitmap=faceFileUtil.getFileCash(message.getImageSmall());
								if (bitmap!=null) {
									holder.img_face.setImageBitmap(bitmap);
								}else {
									imageLoader.download(message.getImageSmall(), holder.img_face,R.drawable.img_default);
								}
							}
						}else {
							// Plain text path. Smileys in the body are turned into spans by
							// FaceUtil.
							holder.msg_text_tv.setVisibility(View.VISIBLE);//文字消息
							if (message.getBody() != null) {// 非空
								// A received message ending with this fixed suffix is shown as a
								// follow notice instead: the sender name, or an empty string if
								// null, followed by the notice text.
								if (message.getBody()
										.endsWith("可发送图片、语音信息。")
										&& message.getDection() == 0&&holder.msg_concern_tv!=null) {
									holder.msg_text_tv.setVisibility(View.GONE);
									holder.msg_concern_ll.setVisibility(View.VISIBLE);
									holder.msg_concern_tv.setText((message.getFromUsername() == null ? "": message.getFromUsername())+"关注了你");
								} else {
									holder.msg_text_tv.setText(faceUtil.addSmileySpans(message.getBody()));
								}
							} else {// 保护
								holder.msg_text_tv.setText("");
							}
						}
					} else if (type.equals("2")) {
						// Type 2 is a picture. The shared pic_rl frame is shown and the text
						// content hidden.
						holder.pic_rl.setVisibility(View.VISIBLE);
						holder.content_rl.setVisibility(View.GONE);
						//圆角图片
						if (message.getDection() == 0){
							// A received picture uses the MaskImage with its own click and
							// long-press handlers.
							holder.msg_img.setVisibility(View.VISIBLE);
							holder.msg_img.setOnClickListener(onClickListener);
							holder.msg_img.setOnLongClickListener(onLongClickListener);
							// The URL is chosen in order: the small image if valid, else the large
							// URL when it already contains "_s", else Commtool.getChatImg_small of
							// the large URL.
							imageLoader.download(
									Commtool.stringValid(message.getImageSmall())?message.getImageSmall():(message.getImage_large().contains("_s")?message.getImage_large():
											Commtool.getChatImg_small(message.getImage_large())),
									holder.msg_img,R.drawable.img_default_big);
						}else {//发出的图片，发送中时上传
							// A sent picture uses the upload view. While getPlaying() is above 0
							// the message counts as still sending.
							holder.pic_rl.setVisibility(View.VISIBLE);
							holder.msg_upload_img.setVisibility(View.VISIBLE);
							holder.msg_upload_img.setOnClickListener(onClickListener);
							holder.msg_upload_img.setOnLongClickListener(onLongClickListener);
							/**是否处于发送过程中*/
							if (message.getPlaying()>0) {
								// The spinner is forced on here, since setMessageState earlier
								// only reacts to the state string.
								holder.state_img.setVisibility(View.GONE);
								holder.progressbar.setVisibility(View.VISIBLE);
								// Starts one upload per message id. The view must be idle, and
								// adding the id to uploadingIds must succeed. Rebinding the same
								// message, even into another row, therefore does not start a
								// second upload.
								if (!holder.msg_upload_img.isUploading() && uploadingIds.add(message.getM_id())) {
									final String mid = message.getM_id();
									holder.msg_upload_img.setOnUploadImg(new OnUploadImgListener() {
										@Override
										public void Success(JSONObject msg,int position) {
											uploadingIds.remove(mid);
											chatActivity.updateImageMessageState(position, "0", 0);
										}
										@Override
										public void Fail(String errorReason,boolean errorServe, boolean errorLocation,int position) {
											uploadingIds.remove(mid);
											chatActivity.updateImageMessageState(position, "3", 0);
										}
									});
									// Extra upload fields carry the receiver uid and the message
									// id. Success marks the message "0", failure marks it "3", and
									// both free the id for a later retry.
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("x:toUid", message.getToUid());
									map.put("x:mid", message.getM_id());
									holder.msg_upload_img.setAndUpload(message.getImageSmall(), message.getImage_large(),position,map);
								}

							}else {
								// Not sending: a remote large URL is shown through its small
								// variant; a local path is shown only if Commtool.fitSizeImg can
								// load it.
								holder.msg_upload_img.hideProgress();//隐藏进度
								if (Commtool.stringValid(message.getImage_large())) {
									if (message.getImage_large().startsWith("http")) {
										imageLoader.download(
												message.getImage_large().contains("_s")?message.getImage_large():
														Commtool.getChatImg_small(message.getImage_large()),
												holder.msg_upload_img.mImageView,R.drawable.img_default_big);
									}else {
										if (Commtool.fitSizeImg(message.getImage_large())!=null) {
											holder.msg_upload_img.setImagebitmap(message.getImage_large());
										}else {
											holder.msg_upload_img.mImageView.setImageResource(R.drawable.img_default_big);
										}
									}
								}else {
									holder.msg_upload_img.mImageView.setImageResource(R.drawable.img_default);
								}
							}
						}
					} else if (type.equals("3")||type.equals("52")) {
						// Types 3 and 52 are locations. They share pic_rl with pictures, so the
						// picture views that exist in this layout are hidden first.
						holder.pic_rl.setVisibility(View.VISIBLE);
						holder.content_rl.setVisibility(View.GONE);
						holder.msg_location_img.setLocation(true);
						holder.msg_location_img.setVisibility(View.VISIBLE);
						if (holder.msg_img!=null) {
							holder.msg_img.setVisibility(View.GONE);
						}
						if (holder.msg_upload_img!=null) {
							holder.msg_upload_img.setVisibility(View.GONE);
						}
						// Every non-sent location always downloads the static map for its
						// coordinates.
						if (message.getDection() != 1) {
							imageLoader.download(Commtool.getMapurl(message.getLatit(), message.getLongit()),
									holder.msg_location_img, R.drawable.img_chat_locaticon_default_big);
						}else {
							// A sent location still in progress shows the loading map icon and
							// hides the state icon.
							if (message.getPlaying()>0) {
								holder.state_img.setVisibility(View.GONE);
								holder.msg_location_img.setImageResourseLocation(chatActivity,R.drawable.img_chat_locaticon_loading_big);
							}else {
								// A sent location is drawn only when both coordinates are above 0.
								if (message.getLatit()>0&&message.getLongit()>0) {
									imageLoader.download(Commtool.getMapurl(message.getLatit(), message.getLongit()),
											holder.msg_location_img, R.drawable.img_chat_locaticon_default_big);
								}else {
									// Without coordinates, the message object itself is switched
									// to state "3" and redrawn as failed. This change persists in
									// the shared list.
									message.setState("3");
									setMessageState(holder.state_img,position,message, holder.progressbar);
									holder.msg_location_img.setImageResourseLocation(chatActivity,R.drawable.img_chat_locaticon_loading_big);
								}
							}
						}
					} else if (type.equals("4")) {
						// A received voice message from uid "10000" uses the separate system voice
						// bar with a play/stop icon and an mm:ss time label.
						if (message.getDection() == 0&&message.getFromUid().equals("10000")) {//系统语音
							holder.msg_voice_box_ll.setVisibility(View.GONE);
							holder.msg_voice_ll_system.setVisibility(View.VISIBLE);
							holder.content_rl.setVisibility(View.GONE);

							// When stopped, the label shows the total length from getSound_time();
							// while playing, it shows getSoundDesc().
							if (message.getPlaying()==0) {
								holder.iv_voice_state_system.setImageResource(R.drawable.icon_chat_system_voice_stop);
								setPlayTime(holder.tv_voice_system_time,message.getSound_time());
							}else {
								holder.iv_voice_state_system.setImageResource(R.drawable.icon_chat_system_voice_play);
								setPlayTime(holder.tv_voice_system_time,message.getSoundDesc());
							}
							holder.iv_voice_state_system.setOnClickListener(getSystemSoundClickListener(message, position));
							holder.msg_voice_ll_system.setOnLongClickListener(getOnLongClickListener(position, message));
						}else {
							// Normal voice bar: the length in seconds is shown outside the bar,
							// and the bar's width grows with the length.
							holder.msg_voice_time_tv.setText(message.getSound_time()+"''");
							holder.msg_voice_time_tv.setVisibility(View.VISIBLE);//视觉上短声时间在条外
							holder.msg_voice_ll.setVisibility(View.VISIBLE);
							holder.content_rl.setVisibility(View.GONE);
							LinearLayout.LayoutParams layoutParam;
							// Under 4 seconds the bar keeps the minimum width.
							if (message.getSound_time()<4) {
								layoutParam=new LinearLayout.LayoutParams(voice_min_width, voice_height);
								layoutParam.gravity=Gravity.CENTER_VERTICAL;

							}else if(message.getSound_time()>=60){
								// At 60 seconds and above the bar gets the full extra width for
								// its direction.
								layoutParam=new LinearLayout.LayoutParams(voice_min_width+(message.getDection() == 0?voice_ex_width_from:voice_ex_width), voice_height);
								layoutParam.gravity=Gravity.CENTER_VERTICAL;
							}else {
								// Between 4 and 59 seconds the extra width is scaled linearly,
								// with integer division applied to the extra part only. For
								// example, a received 10 s clip with voice_min_width 180 and
								// voice_ex_width_from 348 gets 180 + 348*7/57 = 180 + 42 = 222 px.
								layoutParam=new LinearLayout.LayoutParams(voice_min_width+(message.getDection() == 0?voice_ex_width_from:voice_ex_width)
										*(message.getSound_time()-3)/57, voice_height);
							}
							// Overrides the gravity set in the branches above: received bars sit
							// at the left, sent bars are pushed right.
							layoutParam.gravity=message.getDection() == 0?Gravity.CENTER_VERTICAL:
									Gravity.CENTER_VERTICAL|Gravity.RIGHT;
							holder.msg_voice_box_ll.setLayoutParams(layoutParam);

							//播放与未播状态
							if (message.getDection() == 1) {
								// A sent voice never shows the unread dot; while it is uploading,
								// the spinner replaces the state icon.
								holder.voic_msg_unread_img.setVisibility(View.GONE);
								// While getUploading() is above 0, the state icon is hidden and
								// the spinner shown.
								if(message.getUploading()>0)
								{
									holder.state_img.setVisibility(View.GONE);
									holder.progressbar.setVisibility(View.VISIBLE);
								}

								if (message.getPlaying()==0) {
									holder.msg_voice_playing_img
											.setBackgroundResource(R.drawable.ic_voice_playing_blue4);
								}else if (message.getPlaying()==1) {
									holder.msg_voice_playing_img
											.setBackgroundResource(R.drawable.ic_voice_playing_blue);
									// Stopping before starting makes the animation restart from
									// its first frame when a row is rebound while already playing.
									AnimationDrawable anim = (AnimationDrawable) holder.msg_voice_playing_img
											.getBackground();
									anim.stop();// 停止播放
									anim.start();
								}else if (message.getPlaying()==2) {

								}
							} else {
								holder.content_rl.setVisibility(View.GONE);
								// For received voice, the unread dot follows getHasPlay(): it is
								// visible only when the value is 1.
								holder.voic_msg_unread_img
										.setVisibility(message.getHasPlay() == 1 ? View.VISIBLE
												: View.GONE);

								if (message.getPlaying()==0) {
									holder.msg_voice_playing_img
											.setBackgroundResource(R.drawable.ic_voice_playing_grey4);
								}else if (message.getPlaying()==1) {
									holder.msg_voice_playing_img
											.setBackgroundResource(R.drawable.ic_voice_playing_grey);
									AnimationDrawable anim = (AnimationDrawable) holder.msg_voice_playing_img
											.getBackground();
									anim.stop();// 停止播放
									anim.start();
								}else if (message.getPlaying()==2) {

								}
							}
						}
					} else if (type.equals("9")) {//系统消息
						// Type 9 is a system card with a JSON body. Three layouts are possible: a
						// live notice, an image-text card, or a plain card with an optional
						// button.
						holder.msg_system_ll.setVisibility(View.VISIBLE);
						holder.content_rl.setVisibility(View.GONE);
						// Defaults used when the body is not valid JSON: target -1, id -1, empty
						// texts and a null image. The plain card is then shown with no picture or
						// button.
						int system_target = -1;
						String system_image = null;
						String content = "";
						String url = "";
						String name = "";
						String operation = "";
						String title="";
						String picture = "";
						int id=-1;
						// opt getters fill in defaults for missing keys. A null body or malformed
						// JSON throws, and the exception is swallowed.
						try {
							String body = message.getBody();
							JSONObject jsonObject = new JSONObject(body);
							content = jsonObject.optString("content", "");
							system_target = jsonObject.optInt("target", 0);
							system_image = jsonObject.optString("image", "");
							url = jsonObject.optString("url", "");
							name = jsonObject.optString("name", "");
							operation = jsonObject.optString("button", "");
							title = jsonObject.optString("title","");
							picture = jsonObject.optString("picture","");
							id = jsonObject.optInt("id",-1);
						} catch (Exception e) {
						}

						// Target 81 swaps the card for the live-notice view. A tap enters the live
						// room with the parsed id.
						if (system_target == 81) {
							holder.msg_system_ll.setVisibility(View.GONE);
							holder.liveNoticeView.setVisibility(View.VISIBLE);
							// init runs only once per view; later binds only reset the image and
							// text.
							if (!holder.liveNoticeView.isInit()) {
								holder.liveNoticeView.init();
							}
							holder.liveNoticeView.setOnClickListener(getLiveClickListener(id));
							holder.liveNoticeView.setContent(system_image,content);
						} else if (!StringUtils.isEmpty(picture)&&!picture.toLowerCase().equals("null")) {
							// A picture value that is non-empty and not the literal text "null"
							// selects the image-text card. Tapping it opens the url through target
							// 40.
							holder.ll_message_common.setVisibility(View.GONE);
							holder.ll_message_imagetext.setVisibility(View.VISIBLE);
							holder.tv_message_imagetext_title.setText(title);
							holder.iv_message_imagetext_content.setText(content);

							holder.ll_message_imagetext.setOnLongClickListener(onLongClickListener);
							// The picture is screen width minus 78dp wide, with a 0.375 height
							// ratio. On a 1080px screen at density 3 that is 1080-234 = 846 px by
							// (int)(317.25) = 317 px.
							int picWidth = this.chatActivity.screenWidth - Commtool.dip2px(this.chatActivity, 78);
							int picHight = (int) (picWidth * 0.375f);
							mBitmapLayout = new LinearLayout.LayoutParams(picWidth, picHight);
							mBitmapLayout.leftMargin = Commtool.dip2px(this.chatActivity, 12);
							mBitmapLayout.rightMargin =Commtool.dip2px(this.chatActivity, 12);
							mBitmapLayout.topMargin = Commtool.dip2px(this.chatActivity, 12);
							holder.iv_message_imagetext_img.setLayoutParams(mBitmapLayout);
							imageLoader.download(picture, holder.iv_message_imagetext_img,R.drawable.img_default);
							holder.ll_message_imagetext.setOnClickListener(getSystemClick(40,url,title,0));
						}else{
							// Plain card: the image, title and button row each show only when
							// their string is valid.
							holder.ll_message_common.setVisibility(View.VISIBLE);
							holder.ll_message_imagetext.setVisibility(View.GONE);
							if (Commtool.stringValid(system_image)) {
								holder.msg_system_picture_img.setVisibility(View.VISIBLE);
								imageLoader.download(system_image,holder.msg_system_picture_img,R.drawable.img_default);
							}else {
								holder.msg_system_picture_img.setVisibility(View.GONE);
							}

							if (Commtool.stringValid(title)) {
								holder.msg_system_title_tv.setVisibility(View.VISIBLE);
								holder.msg_system_title_tv.setText(title);
							}else {
								holder.msg_system_title_tv.setVisibility(View.GONE);
							}


							if (Commtool.stringValid(operation)) {
								holder.line_view.setVisibility(View.VISIBLE);
								holder.msg_system_taget_tv.setVisibility(View.VISIBLE);
								holder.msg_system_taget_tv.setText(operation);
							}else {
								holder.line_view.setVisibility(View.GONE);
								holder.msg_system_taget_tv.setVisibility(View.GONE);
							}


							holder.msg_system_text_tv.setText(
									faceUtil.addSmileySpans(content));

							// The card is clickable only when a button label is visible. Otherwise
							// its click is cleared, so a reused row does not keep a previous
							// target.
							if (holder.msg_system_taget_tv.getVisibility()==View.VISIBLE) {
								holder.msg_system_ll.setOnClickListener(getSystemClick(system_target, url, name,id));
							}else {
								holder.msg_system_ll.setOnClickListener(null);
							}
						}
					} else if (type.equals("16")||type.equals("28")||type.equals("53")||type.equals("54")||type.equals("50")) {
						// Gift-style types 16, 28, 53, 54 and 50 share one card. The defaults set
						// here are changed again only for type 50.
						holder.msg_gift_ll.setVisibility(View.VISIBLE);
						holder.content_rl.setVisibility(View.GONE);
						holder.msg_gift_dec_tv.setVisibility(View.VISIBLE);
						holder.msg_gift_type_tv.setVisibility(View.VISIBLE);
						holder.msg_ball_dec_tv.setVisibility(View.GONE);
						if (holder.state_img!=null) {
							holder.state_img.setVisibility(View.GONE);
						}
						String body = message.getBody();
						// The operation row, where present, is hidden for gift cards.
						holder.msg_gift_ll.setOnClickListener(null);
						if (holder.operation_ll!=null) {
							holder.operation_ll.setVisibility(View.GONE);
						}
						// An empty body leaves the card with whatever icon and texts it held
						// before. A JSON error is swallowed after the icon download has already
						// started.
						if (Commtool.stringValid(body)) {
							try {
								JSONObject jsonObject = new JSONObject(body);
								imageLoader.download(jsonObject.optString("icon"), holder.msg_gift_img,R.drawable.img_default);
								// Type 50 shows fixed title text. Its action label depends on
								// whether the JSON fromUid is the local uid, and it is the only
								// gift type given a click listener.
								if (type.equals("50")) {

									holder.msg_gift_dec_tv.setVisibility(View.GONE);
									holder.msg_gift_type_tv.setVisibility(View.GONE);
									holder.msg_ball_dec_tv.setVisibility(View.VISIBLE);
									holder.msg_gift_name_tv.setText("遇到你是我们的缘");
									// The label is chosen by comparing the JSON fromUid with the
									// local uid.
									holder.msg_ball_dec_tv.setText(jsonObject.optString("fromUid").equals(chatActivity.getMyUid())
											?"查看绣球":"打开绣球");

									holder.msg_gift_ll.setOnClickListener(getOnClickListener(position, message));
								}else {
									// The gift count appears as a "×n" suffix only when giftNum is
									// above 1.
									int count = jsonObject.optInt("giftNum", 0);
									if (count>1) {
										holder.msg_gift_name_tv.setText(jsonObject.optString("name", "")+"×"+count);
									}else {
										holder.msg_gift_name_tv.setText(jsonObject.optString("name", ""));
									}
									// Types 28 and 54 show a price with Commtool.getCostType for
									// the cost code. The description comes from detail when
									// present; otherwise it is built from backBeans and the item
									// name.
									if (type.equals("28")||type.equals("54")) {
										holder.msg_gift_type_tv.setText(jsonObject.optInt("price", 0)+Commtool.getCostType(jsonObject.optInt("costType", 0)));
										String propName = jsonObject.optString("name", "");
										String propDetail = jsonObject.optString("detail", "");
										// A non-empty detail text takes priority over the
										// backBeans message.
										if (Commtool.stringValid(propDetail)) {
											holder.msg_gift_dec_tv.setText(propDetail);
										} else {
											// Without detail, backBeans above 0 is shown with a
											// unit chosen by which currency word the item name
											// contains. Otherwise the item name is shown.
											if (propName.contains("钻石") && jsonObject.optInt("backBeans", 0) > 0) {
												holder.msg_gift_dec_tv.setText("获得:" + jsonObject.optInt("backBeans", 0) + "钻石");
											} else if (propName.contains("魔豆") && jsonObject.optInt("backBeans", 0) > 0) {
												holder.msg_gift_dec_tv.setText("获得:" + jsonObject.optInt("backBeans", 0) + "魔豆");
											} else {
												holder.msg_gift_dec_tv.setText("获得:" + jsonObject.optString("name", ""));
											}
										}
									}else {
										// Other gift types: giftType 2 shows fixed type text with
										// glamour and marryValue. Any other giftType shows the
										// price with costType 2 mapped to one unit and every other
										// code to the other, plus glamour, coin and marryValue.
										if (jsonObject.optInt("giftType", 0)==2) {
											holder.msg_gift_type_tv.setText("超级礼物");
											holder.msg_gift_dec_tv.setText("魅力+"+jsonObject.optInt("glamour", 0)+",亲密+"+jsonObject.optInt("marryValue", 0));
										}else {
											holder.msg_gift_type_tv.setText(jsonObject.optInt("price", 0)+(jsonObject.optInt("costType", 0)==2?"钻石":"魔豆"));
											holder.msg_gift_dec_tv.setText("魅力+"+jsonObject.optInt("glamour", 0)+",魅点+"+jsonObject.optInt("coin", 0)+",亲密+"+jsonObject.optInt("marryValue", 0));
										}
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}

		// The returned view may differ from the convertView passed in, either after a mismatch or
		// when the game view replaced it.
		return convertView;
	}
	/**
	 * Formats seconds as mm:ss. For example, 75 gives minute 1, second 15 and the text "01:15".
	 * Minutes are not capped, so 3600 gives "60:00".
	 */
	private void setPlayTime(TextView textview,int time) {
		int minute = time / 60;
		int second = time - minute * 60;
		String timeStr = unitFormat(minute) + ":" + unitFormat(second);
		textview.setText(timeStr);
	}

	/**
	 * Pads 0 to 9 with a leading zero. Negative numbers and values of 10 or more are printed as
	 * they are.
	 */
	private String unitFormat(int i) {
		String retStr = null;
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else
			retStr = "" + i;
		return retStr;
	}



	/**
	 * The game is opened only when the start string is valid; otherwise the tap does nothing.
	 */
	private View.OnClickListener getGameOnClickListener(final String gameAndroidStart,final int gameCode) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Commtool.stringValid(gameAndroidStart)) {
					Commtool.openGame(chatActivity, gameAndroidStart, gameCode);
				}
			}
		};
	}

	/**
	 * Returns true, so the long press is consumed and the click handler does not also fire.
	 */
	private View.OnLongClickListener getOnLongClickListener(final int position,final NotificationIQ notificationIQ) {
		// The position and message are fixed when the row is bound. A long press after the list
		// shifts therefore reports the position from that bind.
		return new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				chatActivity.showDeleteCopyDialog(position, notificationIQ, false);
				return true;
			}
		};
	}

	/**
	 * Forwards a tap to ChatActivity.clickOperation, which decides per message what to do. It is
	 * shared by the voice bar, location, pictures, game card and type-50 gift.
	 */
	private View.OnClickListener getOnClickListener(final int position,final NotificationIQ notificationIQ) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chatActivity.clickOperation(position, notificationIQ);
			}
		};
	}

	/**
	 * All four answer views are hidden first, then one is filled per answer split on the literal
	 * "^#". For example, "A^#B^#C" fills three views. Answers beyond the fourth are ignored, and
	 * an invalid answer string leaves the block hidden.
	 */
	private void setAnswers(String question,String answer,TextView textView1,TextView textView2,TextView textView3,TextView textView4,LinearLayout question_ll,NotificationIQ myRead,int position){
		textView1.setVisibility(View.GONE);
		textView2.setVisibility(View.GONE);
		textView3.setVisibility(View.GONE);
		textView4.setVisibility(View.GONE);
		if (Commtool.stringValid(answer)) {
			// Each answer part is handed to setAnswer.
			String answers[] = answer.split("\\^#");
			int length=answers.length;
			// Four or more parts fill all four answer views.
			if (length>3) {
				question_ll.setVisibility(View.VISIBLE);
				setAnswer(answers[0], textView1,question,myRead,position);
				setAnswer(answers[1], textView2,question,myRead,position);
				setAnswer(answers[2], textView3,question,myRead,position);
				setAnswer(answers[3], textView4,question,myRead,position);
			}else if (length==3) {
				setAnswer(answers[0], textView1,question,myRead,position);
				setAnswer(answers[1], textView2,question,myRead,position);
				setAnswer(answers[2], textView3,question,myRead,position);
				question_ll.setVisibility(View.VISIBLE);
			}else if (length==2) {
				setAnswer(answers[0], textView1,question,myRead,position);
				setAnswer(answers[1], textView2,question,myRead,position);
				question_ll.setVisibility(View.VISIBLE);
			}else if (length==1){
				setAnswer(answers[0], textView1,question,myRead,position);
				question_ll.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Shows one answer. Its tap sends that answer together with the question to
	 * ChatActivity.answerQuestion.
	 */
	private void setAnswer(final String answer,TextView textView,final String question,final NotificationIQ notificationIQ,final int position){
		textView.setText(answer);
		textView.setVisibility(View.VISIBLE);
		textView.setOnClickListener(getAnswerClickListener(answer, question, notificationIQ, position));
	}

	/**
	 * The listener captures the answer text, question, message and position at bind time.
	 */
	private View.OnClickListener getAnswerClickListener(final String answer,final String question,final NotificationIQ notificationIQ,final int position) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chatActivity.answerQuestion(answer, question, question, notificationIQ,position);
			}
		};
	}

	/**
	 * Enters the live room knowing only its id. setBack(true) is applied before Enter is called.
	 */
	private View.OnClickListener getLiveClickListener(final int id) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EnterLive enterLive=new EnterLive(chatActivity);
				LiveInfo liveInfo=new LiveInfo();
				liveInfo.setId(id);
				enterLive.setBack(true);
				enterLive.Enter(liveInfo);
			}
		};
	}
	/**
	 * Plays the system voice through ChatActivity.clickSystemVoice with the position captured at
	 * bind time.
	 */
	private View.OnClickListener getSystemSoundClickListener(final NotificationIQ notificationIQ,final int position) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//位置仍在列表范围内时才播放
				if (getCount() - 1 >= position) {
					// The check guards against a position that lies past the end of a list that
					// has shrunk since the row was bound.
					chatActivity.clickSystemVoice(position, notificationIQ);
				}
			}
		};
	}

	/**
	 * Maps discovery codes 1 to 9 to fixed texts. Any other code returns null, which makes getView
	 * hide the tag.
	 */
	private String getDiscoverTag(int tagType) {
		String tag = null;
		switch (tagType) {
			case 1:
				tag = ("通过查看附近的人找到你");
				break;
			case 2:
				tag = ("在广播里找到你");
				break;
			case 3:
				tag = ("通过查看热榜找到你");
				break;
			case 4:
				tag = ("通过猜拳找到你");
				break;
			case 5:
				tag = ("通过搜索找到你");
				break;
			case 6:
				tag = ("通过查看大神找到你");
				break;
			case 7:
				tag = ("通过查看个人动态找到你");
				break;
			case 8:
				tag = ("通过查看话题找到你");
				break;
			case 9:
				tag = ("通过恋恋看找到你");
				break;
			default:
				break;
		}
		return tag;

	}
}
