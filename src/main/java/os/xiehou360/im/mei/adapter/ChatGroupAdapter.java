/*
 * Binds a group chat message list to rows that come in three layouts: system notices, messages
 * from others and the user's own messages. getView first sets each message's direction (2 for type
 * 7, 1 when its uid equals the adapter's uid, else 0). It reuses a recycled row only if that row
 * was built for the same direction. It then hides every content view and shows only the ones for
 * the message type: text, animated face, red packet, gift, picture, voice, location or plain
 * fallback text. All taps go back to ChatGroupMainActivity through itemClick,
 * showCopyResendDialog, headLongOperation and updateImageMessageState, so the adapter only draws
 * rows and forwards events.
 */
package os.xiehou360.im.mei.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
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

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.ChatGroupMessageInfo;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.chatgroup.ChatGroupMainActivity;
import os.xiehou360.im.mei.gifview.GifView;
import os.xiehou360.im.mei.interfaces.OnUploadImgListener;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceFileUtil;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.utils.ImageLoaderGif;
import os.xiehou360.im.mei.widget.MaskImage;
import os.xiehou360.im.mei.widget.MyUploadImageViewChatGroup;
import os.xiehou360.im.mei.widget.UserNameTextView;

import pl.droidsonroids.gif.GifImageView;

public class ChatGroupAdapter extends BaseAdapter{
	
	
	private List<ChatGroupMessageInfo> chatGroupMessageInfos;
	private FaceUtil faceUtil;
	private ImageLoader imageLoader;
	private LayoutInflater mLayoutInflater;
	/**
	 * Built from the stored "Uid" user setting. It is the first cache checked for face images,
	 * before the shared ImageLoader cache.
	 */
	private FaceFileUtil faceFileUtil;
	private String uid;
	/**
	 * True on API 21 and above. Selects GifView for animated faces there, and the GifImageView
	 * path through imageLoaderGif below that.
	 */
	private boolean version_five_up;
	private ImageLoaderGif imageLoaderGif;
	private ChatGroupMainActivity chatGroupMainActivity;
	/**
	 * Screen width minus dip2px(120). It is handed to both picture views as their maximum width.
	 */
	private int maxWidth;
	
	/**
	 * Voice bubble widths. Every bubble is voice_min_width wide plus a share of an extra width
	 * that grows with the clip length: voice_ex_width for own messages and voice_ex_width_from for
	 * others'.
	 */
	private int  voice_min_width;
	private int  voice_height;
	private int  voice_ex_width ;
	private int  voice_ex_width_from ;
	
	public ChatGroupAdapter(ChatGroupMainActivity xiehouChatActivity, List<ChatGroupMessageInfo> chatGroupMessageInfos, String uid) {
		this.chatGroupMainActivity = xiehouChatActivity;
		this.chatGroupMessageInfos = chatGroupMessageInfos;
		this.faceUtil = new FaceUtil(this.chatGroupMainActivity);
		this.imageLoader = ImageLoader.getInstance(xiehouChatActivity);
		this.mLayoutInflater = LayoutInflater.from(xiehouChatActivity);
		this.uid = uid;
		faceFileUtil = new FaceFileUtil(SharedPreEditor.getUserInfo(xiehouChatActivity, "Uid"));
		version_five_up = Build.VERSION.SDK_INT >= 21;
		imageLoaderGif = ImageLoaderGif.getInstance(xiehouChatActivity);
		maxWidth = xiehouChatActivity.screenWidth - Commtool.dip2px(xiehouChatActivity, 120);
		
		voice_min_width = Commtool.dip2px(chatGroupMainActivity, 60);
    	voice_height = Commtool.dip2px(chatGroupMainActivity, 40);
    	// Both extras are the screen width left after a fixed margin, minus the minimum width. Own
    	// messages keep the wider margin of dip2px(202), and the from side uses dip2px(184).
    	voice_ex_width =(chatGroupMainActivity.screenWidth - Commtool.dip2px(chatGroupMainActivity, 202)) - voice_min_width ;
    	voice_ex_width_from = (chatGroupMainActivity.screenWidth - Commtool.dip2px(chatGroupMainActivity, 184)) - voice_min_width ;
		// Only the own-message extra is clamped at zero, so a very narrow screen gives own bubbles
		// exactly the minimum width.
		if ( voice_ex_width < 0 ) 
			voice_ex_width = 0 ;
	}
	
	public List<ChatGroupMessageInfo> getChatGroupMessageInfos() {
		return chatGroupMessageInfos;
	}

	/**
	 * The new list is only stored. The caller still has to trigger a redraw for rows to change.
	 */
	public void setChatGroupMessageInfos(
			List<ChatGroupMessageInfo> chatGroupMessageInfos) {
		this.chatGroupMessageInfos = chatGroupMessageInfos;
	}

	@Override
	public int getCount() {
		return chatGroupMessageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Acts only on own messages (direction 1) whose state is 1 or 3, and never hides anything. The
	 * caller must already have set both the progress bar and the state icon to GONE, as getView
	 * does, or a recycled row could keep a stale indicator.
	 */
	public void setMessageState( final ImageView state_tv,  final int position,  final ChatGroupMessageInfo chatGroupMessageInfo,  final ProgressBar progressBar) {
		int state = chatGroupMessageInfo.getState();
		if (chatGroupMessageInfo.getDection() == 1 && state_tv != null
				&& (state == 1 || state == 3)) {
			// Clears any handler left by the message this recycled row showed before. Only state 3
			// gets a new one.
			state_tv.setOnClickListener(null);
			if (state == 1) {
				if(progressBar != null ) 
					progressBar.setVisibility(View.VISIBLE);
			} else {
				state_tv.setVisibility(View.VISIBLE);
				state_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The true flag tells the dialog it was opened from the failure icon,
						// while the text long-press passes false.
						chatGroupMainActivity.showCopyResendDialog(position, chatGroupMessageInfo, true);
					}
				});
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Direction is written into the message object itself on every bind. Later checks in this
		// method and in setMessageState read it back from there.
		final ChatGroupMessageInfo chatGroupMessageInfo = chatGroupMessageInfos.get(position);
		if(chatGroupMessageInfo.getType() == 7){
			chatGroupMessageInfo.setDection(2);
		}else{
			if (chatGroupMessageInfo.getUid().equals(uid)) {
				chatGroupMessageInfo.setDection(1);
			} else {
				chatGroupMessageInfo.setDection(0);
			}
		}
		ViewHolder holder = null;
		// The ViewHolder is taken from the tag inside the condition. A row built for another
		// direction has different child views, so it is replaced by a fresh inflate instead of
		// being reused.
		if (convertView == null || (holder = (ViewHolder)convertView.getTag()).flag != chatGroupMessageInfo.getDection()) {
			holder = new ViewHolder();
			if(chatGroupMessageInfo.getDection() == 2){
				holder.flag = 2;
				// The system layout only fills msg_tag_tv plus the three shared views below. Every
				// other holder field stays null for it.
				convertView = mLayoutInflater.inflate(R.layout.list_item_chatgroup_system, null);
				holder.msg_tag_tv = (TextView) convertView.findViewById(R.id.msg_tag_tv);
			}else{
				if (chatGroupMessageInfo.getDection() == 0) {
					holder.flag = 0;
					convertView = mLayoutInflater.inflate(R.layout.list_item_chatgroup_from, null);
					holder.msg_img = (MaskImage) convertView.findViewById(R.id.msg_img);
					// Incoming rows fill msg_img and outgoing rows fill msg_upload_img. The other
					// field stays null, which is why the location branch checks both for null.
					holder.msg_img.setMax_width(maxWidth);
				} else {
					holder.flag = 1;
					convertView = mLayoutInflater.inflate(R.layout.list_item_chatgroup_to, null);
					holder.msg_upload_img = (MyUploadImageViewChatGroup) convertView.findViewById(R.id.msg_upload_img);
					holder.msg_upload_img.mImageView.setMax_width(maxWidth);
				}
				holder.progressbar = (ProgressBar)convertView.findViewById(R.id.progressbar);
				holder.state_img = (ImageView) convertView.findViewById(R.id.state_img);
				holder.head_image = (ImageView) convertView.findViewById(R.id.head_image);
				holder.username_tv = (UserNameTextView) convertView.findViewById(R.id.username_tv);
				holder.owner_img = (ImageView) convertView.findViewById(R.id.owner_img);
				holder.msg_text_tv = (TextView) convertView.findViewById(R.id.msg_text_tv);
				holder.msg_gift_ll = (LinearLayout) convertView.findViewById(R.id.msg_gift_ll);
				holder.msg_gift_tv = (TextView) convertView.findViewById(R.id.msg_gift_tv);
				holder.msg_gift_img = (ImageView) convertView.findViewById(R.id.msg_gift_img);
				holder.msg_bribery_money_ll = (LinearLayout) convertView.findViewById(R.id.msg_bribery_money_ll);
				holder.msg_bribery_money_tv = (TextView) convertView.findViewById(R.id.msg_bribery_money_tv);
				holder.pic_rl = (RelativeLayout) convertView.findViewById(R.id.pic_rl);
				holder.msg_location_img = (MaskImage) convertView.findViewById(R.id.msg_location_img);
				holder.img_face = (GifImageView) convertView.findViewById(R.id.img_face);
				holder.gif_face = (GifView) convertView.findViewById(R.id.gif_face);
				holder.gif_face_fl = (FrameLayout) convertView.findViewById(R.id.gif_face_fl);
				holder.msg_voice_box_ll = (LinearLayout) convertView.findViewById(R.id.msg_voice_box_ll);
				holder.msg_voice_ll = (LinearLayout) convertView.findViewById(R.id.msg_voice_ll);
				holder.msg_voice_time_tv = (TextView) convertView.findViewById(R.id.msg_voice_time_tv);
				holder.msg_voice_playing_img = (ImageView) convertView.findViewById(R.id.msg_voice_playing_img);
				holder.voic_msg_unread_img = (ImageView) convertView.findViewById(R.id.voic_msg_unread_img);
			}
			holder.top_view = convertView.findViewById(R.id.top_view);	
			holder.msg_time_tv = (TextView) convertView.findViewById(R.id.msg_time_tv);
			holder.new_ll = (LinearLayout) convertView.findViewById(R.id.new_ll);
			// The holder's flag is what later calls compare to decide whether this view can be
			// recycled.
			convertView.setTag(holder);
		}
		// The top spacer appears only above the first row.
		holder.top_view.setVisibility(( position == 0) ? View.VISIBLE : View.GONE);
		// 显示时间
		if (position == 0
				|| Commtool.checkSendTime(chatGroupMessageInfo.getTime(),
				chatGroupMessageInfos.get(position - 1).getTime())) {
			holder.msg_time_tv.setVisibility(View.VISIBLE);
			holder.msg_time_tv.setText(Commtool.formatDateDiary(chatGroupMessageInfo.getTime()));
		}else{
			holder.msg_time_tv.setVisibility(View.GONE);
		}
		holder.new_ll.setVisibility(chatGroupMessageInfo.getNewTag() > 0 ? View.VISIBLE : View.GONE);
		
		if(chatGroupMessageInfo.getDection() == 2){
			if(Commtool.stringValid(chatGroupMessageInfo.getContent())){
				// calcuteUser is given both the content and the current uid before the HTML is
				// parsed. Empty content falls back to a fixed notice label.
				holder.msg_tag_tv.setText(Html.fromHtml(Commtool.calcuteUser(chatGroupMessageInfo.getContent(), uid)));
			}else{
				holder.msg_tag_tv.setText("系统通知");
			}
		}else{
			// A recycled row keeps whatever it showed before, so every content view is hidden
			// here. Each type branch below then shows only its own views. setMessageState must
			// come after this reset.
			holder.progressbar.setVisibility(View.GONE);
			holder.state_img.setVisibility(View.GONE);
			holder.msg_voice_time_tv.setVisibility(View.GONE);
			holder.msg_text_tv.setVisibility(View.GONE);
			holder.voic_msg_unread_img.setVisibility(View.GONE);
			holder.msg_gift_ll.setVisibility(View.GONE);
			holder.pic_rl.setVisibility(View.GONE);
			holder.msg_bribery_money_ll.setVisibility(View.GONE);
			holder.gif_face_fl.setVisibility(View.GONE);
			holder.img_face.setVisibility(View.GONE);
			holder.msg_voice_ll.setVisibility(View.GONE);
			holder.msg_location_img.setVisibility(View.GONE);
			
			setMessageState(holder.state_img, position , chatGroupMessageInfo, holder.progressbar);
			
			// 显示头像，点击事件
			imageLoader.download(chatGroupMessageInfo.getHead(), holder.head_image, R.drawable.commhead);
			// Listeners are cleared first so the user's own avatar never keeps a handler from an
			// incoming row that used the same view.
			holder.head_image.setOnClickListener(null);
			holder.head_image.setOnLongClickListener(null);
			if(chatGroupMessageInfo.getDection() == 0){ // 对方
				holder.username_tv.setText(chatGroupMessageInfo.getName(), chatGroupMessageInfo.getVipLevel(), "0");
				// 是否房主
				holder.owner_img.setVisibility(chatGroupMessageInfo.getSign() > 0 ? View.VISIBLE : View.GONE);
				// Passing -1 as position lets itemClick tell an avatar tap apart from a tap on a
				// message item.
				holder.head_image.setOnClickListener(getCommClick(chatGroupMessageInfo ,-1 ));
				holder.head_image.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						chatGroupMainActivity.headLongOperation(chatGroupMessageInfo);
						return true;
					}
				});
			}
			if(chatGroupMessageInfo.getType() == 1 || chatGroupMessageInfo.getType() == 5){ // 文本
				holder.msg_text_tv.setVisibility(View.VISIBLE);
				holder.msg_text_tv.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						chatGroupMainActivity.showCopyResendDialog(position, chatGroupMessageInfo, false);
						// Returning false leaves the long click unconsumed, so the TextView's own
						// long-press handling still runs after the dialog is requested.
						return false;
					}
				});

				if(chatGroupMessageInfo.getType() == 5){
					setHtmlTextview(holder.msg_text_tv,chatGroupMessageInfo.getContent());
				}else{
					setHtmlTextview(holder.msg_text_tv,chatGroupMessageInfo.getContent());
				}
			}else if(chatGroupMessageInfo.getType() == 6){ // 动画表情
				if (Commtool.stringValid(chatGroupMessageInfo.getGifUrl())) {
					holder.gif_face_fl.setVisibility(View.VISIBLE);
					if (chatGroupMessageInfo.getGifUrl().endsWith("gif")) {
						if (version_five_up) {
							holder.img_face.setVisibility(View.GONE);
							holder.gif_face.setVisibility(View.VISIBLE);
							// The movie is reloaded only when the URL differs from the one already
							// on this GifView. Rebinding the same message therefore does not
							// restart the animation.
							if (holder.gif_face.getUrl() == null || !holder.gif_face.getUrl().equals(chatGroupMessageInfo.getGifUrl())) {
								holder.gif_face.setUrl(chatGroupMessageInfo.getGifUrl());
								// Sources are tried in order: the face file cache, then the
								// ImageLoader file cache, and only then a network load through
								// loadImage. loadImage is skipped while isRun reports one already
								// in progress.
								InputStream inputStream = faceFileUtil.getFileCashInputStream(chatGroupMessageInfo.getGifUrl());
								if (inputStream != null) {
									holder.gif_face.setMovieResource(inputStream);
								} else {
									inputStream = imageLoader.getFileCashInputStream(chatGroupMessageInfo.getGifUrl());
									if (inputStream != null) {
										holder.gif_face.setMovieResource(inputStream);
									} else {
										if (!holder.gif_face.isRun()) {
											holder.gif_face.loadImage(imageLoader);
										}
									}
								}
							}
						} else { // 使用系统自带
							holder.img_face.setVisibility(View.VISIBLE);
							holder.gif_face.setVisibility(View.GONE);
							imageLoaderGif.download(chatGroupMessageInfo.getGifUrl(), holder.img_face, R.drawable.commhead);
						}
					} else {
						// URLs not ending in "gif" are drawn as a still bitmap in img_face. The
						// cached file is preferred over a download.
						holder.img_face.setVisibility(View.VISIBLE);
						holder.gif_face_fl.setVisibility(View.GONE);
						Bitmap bitmap = faceFileUtil.getFileCash(chatGroupMessageInfo.getGifUrl());
						if (bitmap != null) {
							holder.img_face.setImageBitmap(bitmap);
						} else {
							imageLoader.download(chatGroupMessageInfo.getGifUrl(), holder.img_face, R.drawable.img_default);
						}
					}
				} else {
					holder.msg_text_tv.setVisibility(View.VISIBLE);
					holder.msg_text_tv.setText(faceUtil.addSmileySpans(chatGroupMessageInfo.getContent() == null? "": chatGroupMessageInfo.getContent()));
				}
			} else if (chatGroupMessageInfo.getType() == 11) { // 抢红包信息
				holder.msg_bribery_money_ll.setVisibility(View.VISIBLE);
				// Unlike the avatar, red packet taps pass the real row position to itemClick.
				holder.msg_bribery_money_ll.setOnClickListener(getCommClick(chatGroupMessageInfo, position));
				holder.msg_bribery_money_tv.setText(chatGroupMessageInfo.getContent() == null ? "" : chatGroupMessageInfo.getContent());
			} else if (chatGroupMessageInfo.getType() == 10) { // 礼物信息
				holder.msg_gift_ll.setVisibility(View.VISIBLE);
				GiftInfo giftInfo = chatGroupMessageInfo.getGiftInfo();
				if(giftInfo != null){
					imageLoader.download(giftInfo.getGiftImage(), holder.msg_gift_img, R.drawable.img_default);
					// Builds an anchor whose href is the recipient uid and whose underlined text
					// is the recipient name, with null parts replaced by "". setHtmlTextview then
					// turns that anchor into a MyURLSpan.
					StringBuffer sBuffer = new StringBuffer();
					sBuffer.append("送给  <a href='");
					sBuffer.append(giftInfo.getToUid() == null ? "" : giftInfo.getToUid());
					sBuffer.append("'><u>");
					sBuffer.append(giftInfo.getToUsername() == null ? "" : giftInfo.getToUsername());
					sBuffer.append("</u></a>");
					setHtmlTextview(holder.msg_gift_tv,sBuffer.toString());
				}
			} else if (chatGroupMessageInfo.getType() == 4) { // 图片
				holder.pic_rl.setVisibility(View.VISIBLE);
				holder.pic_rl.setOnClickListener(getCommClick(chatGroupMessageInfo, position));
				if (chatGroupMessageInfo.getDection() == 0) {
					holder.msg_img.setVisibility(View.VISIBLE);
					holder.msg_img.setOnClickListener(getCommClick(chatGroupMessageInfo, position));
					// With no valid big image URL an empty string is passed, which leaves the view
					// on the img_default_big placeholder.
					imageLoader.download(Commtool.stringValid(chatGroupMessageInfo.getImageBig()) ? chatGroupMessageInfo.getImageBig() : "", holder.msg_img, R.drawable.img_default_big);
				} else {
					holder.pic_rl.setVisibility(View.VISIBLE);
					holder.msg_upload_img.setVisibility(View.VISIBLE);

					holder.msg_upload_img.setOnClickListener(getCommClick(chatGroupMessageInfo, position));
					// For outgoing pictures a positive playing value marks an image that is still
					// being uploaded, so the progress bar replaces the state icon.
					if (chatGroupMessageInfo.getPlaying() > 0 ) {
						holder.state_img.setVisibility(View.GONE);
						holder.progressbar.setVisibility(View.VISIBLE);
						// The isUploading guard keeps each rebind of this row from starting a
						// second upload of the same picture.
						if (!holder.msg_upload_img.isUploading()) {
							holder.msg_upload_img.setOnUploadImg(new OnUploadImgListener() {
								@Override
								public void Success(JSONObject result, int itemPosition) {
									// Success moves the item to state 0. Failure moves it to state
									// 3, the state for which setMessageState shows the resend
									// icon.
									chatGroupMainActivity.updateImageMessageState(itemPosition, 0, 0);
								}
								@Override
								public void Fail(String msg, boolean qiniuError, boolean picNotExsit, int itemPosition) {
									chatGroupMainActivity.updateImageMessageState(itemPosition, 3, 0);
								}
							});
							// Extra upload fields tie the file to this message's mobile id, the
							// group and the sender.
							HashMap<String, String> maps = new HashMap<String, String>();
							maps.put("x:mid", chatGroupMessageInfo.getMobileId());
							maps.put("x:groupId", chatGroupMessageInfo.getChatGroupId());
							maps.put("x:uid", uid);
							holder.msg_upload_img.setAndUpload(chatGroupMessageInfo.getImageSmall(), chatGroupMessageInfo.getImageBig(), position, maps);
						}
					} else {
						holder.msg_upload_img.hideProgress();
						if(Commtool.stringValid(chatGroupMessageInfo.getImageBig())){
							// A big image starting with "http" is downloaded. Any other value is
							// used as a local file path, and fitSizeImg decides whether that file
							// is used or the default image is shown.
							if(chatGroupMessageInfo.getImageBig().startsWith("http")){
								imageLoader.download(chatGroupMessageInfo.getImageBig(), holder.msg_upload_img.mImageView ,R.drawable.img_default_big);
							}else{
								Bitmap bitmap = Commtool.fitSizeImg(chatGroupMessageInfo.getImageBig());
								if(bitmap != null)
									holder.msg_upload_img.setImagebitmap(chatGroupMessageInfo.getImageBig());
								else holder.msg_upload_img.mImageView.setImageResource(R.drawable.img_default_big );
							}
						}else{
							holder.msg_upload_img.mImageView.setImageResource(R.drawable.img_default);
						}
					}
				}
			} else if (chatGroupMessageInfo.getType() == 3) { // 语音聊天
				holder.msg_voice_box_ll.setOnClickListener(getCommClick(chatGroupMessageInfo, position));
				// Shown as seconds followed by two apostrophes, for example 12''.
				holder.msg_voice_time_tv.setText(chatGroupMessageInfo.getVoiceTime() + "''");
				holder.msg_voice_time_tv.setVisibility(View.VISIBLE);
				holder.msg_voice_ll.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams layoutParam = null;
				// Width depends on clip length in seconds. Clips under 4 s get the minimum width
				// and clips of 60 s or more get the full extra. In between the extra is scaled by
				// (t - 3) / 57 with integer division: with an extra of 570 px, a 13 s clip adds
				// 570 * 10 / 57 = 100 px.
				if (chatGroupMessageInfo.getVoiceTime() < 4) {
					layoutParam = new LinearLayout.LayoutParams(voice_min_width , voice_height);
					layoutParam.gravity = Gravity.CENTER_VERTICAL;
				} else if (chatGroupMessageInfo.getVoiceTime() >= 60) {
					layoutParam = new LinearLayout.LayoutParams( ((chatGroupMessageInfo.getDection() == 0) ? voice_ex_width_from : voice_ex_width) + voice_min_width , voice_height);
					layoutParam.gravity = Gravity.CENTER_VERTICAL;
				} else {
					layoutParam = new LinearLayout.LayoutParams( voice_min_width + (((chatGroupMessageInfo.getDection() == 0) ? voice_ex_width_from : voice_ex_width) *(chatGroupMessageInfo.getVoiceTime() - 3)/57) , voice_height );
				}
				// This overwrites the gravity set in the branches above. Incoming bubbles are only
				// vertically centred, while own bubbles also sit on the right.
				layoutParam.gravity = (chatGroupMessageInfo.getDection() == 0) ? Gravity.CENTER_VERTICAL : Gravity.CENTER_VERTICAL | Gravity.RIGHT ;
				holder.msg_voice_box_ll.setLayoutParams(layoutParam);
				if (chatGroupMessageInfo.getDection() == 1) {
					holder.voic_msg_unread_img.setVisibility(View.GONE);
					// The progress bar was hidden during the reset, so here it only comes back
					// while getUploading is positive.
					if (chatGroupMessageInfo.getUploading() > 0) {
						holder.progressbar.setVisibility(View.VISIBLE);
					}
					if (chatGroupMessageInfo.getPlaying() == 0) { // 未播放
						holder.msg_voice_playing_img.setBackgroundResource(R.drawable.ic_voice_playing_blue4);
					} else if (chatGroupMessageInfo.getPlaying() == 1) { // 正在播放
						holder.msg_voice_playing_img.setBackgroundResource(R.drawable.ic_voice_playing_blue);
						// Stopping before starting makes the playing animation restart from its
						// first frame whenever the row is rebound.
						AnimationDrawable anim = (AnimationDrawable) holder.msg_voice_playing_img.getBackground();
						anim.stop();
						anim.start();
					}
				} else {
					// 声音消息是否读过
					holder.voic_msg_unread_img.setVisibility(chatGroupMessageInfo.getHasPlay() == 1 ? View.VISIBLE: View.GONE);
					if (chatGroupMessageInfo.getPlaying() == 0) {
						holder.msg_voice_playing_img.setBackgroundResource(R.drawable.ic_voice_playing_grey4);
					} else if (chatGroupMessageInfo.getPlaying() == 1) {
						holder.msg_voice_playing_img.setBackgroundResource(R.drawable.ic_voice_playing_grey);
						AnimationDrawable anim = (AnimationDrawable) holder.msg_voice_playing_img.getBackground();
						anim.stop();
						anim.start();
					}
				}
			} else if (chatGroupMessageInfo.getType() == 2) { // 定位
				holder.pic_rl.setVisibility(View.VISIBLE);

				// Location shares pic_rl with pictures, so the picture views are hidden here. The
				// null checks are needed because each layout fills only one of them.
				holder.msg_location_img.setLocation(true);
				holder.msg_location_img.setOnClickListener(getCommClick(chatGroupMessageInfo, position));
				holder.msg_location_img.setVisibility(View.VISIBLE);

				if (holder.msg_img != null)
					holder.msg_img.setVisibility(View.GONE);
				if (holder.msg_upload_img != null)
					holder.msg_upload_img.setVisibility(View.GONE);

				if(chatGroupMessageInfo.getDection() == 1){
					// For own messages a positive playing value means the location is still
					// pending, so a loading image is shown in place of the map.
					if (chatGroupMessageInfo.getPlaying() > 0 ) {
						holder.state_img.setVisibility(View.GONE);
						holder.msg_location_img.setImageResourseLocation(chatGroupMainActivity, R.drawable.img_chat_locaticon_loading_big);
					}else{
						if(Commtool.stringValid(chatGroupMessageInfo.getLat()) && Commtool.stringValid(chatGroupMessageInfo.getLon())){
							imageLoader.download(Commtool.getMapurl(chatGroupMessageInfo.getLat(), chatGroupMessageInfo.getLon()), holder.msg_location_img ,R.drawable.img_chat_locaticon_default_big);
						}else{
							// Missing coordinates mark the message as failed (state 3) on the
							// message object itself. setMessageState is then run again so the
							// resend icon appears in the same bind.
							chatGroupMessageInfo.setState(3);
							setMessageState(holder.state_img, position, chatGroupMessageInfo, holder.progressbar);
							holder.msg_location_img.setImageResourseLocation(chatGroupMainActivity, R.drawable.img_chat_locaticon_loading_big);
						}
					}
				}else{
					// Incoming locations always request a map URL, without checking lat and lon
					// first.
					imageLoader.download(Commtool.getMapurl(chatGroupMessageInfo.getLat(), chatGroupMessageInfo.getLon()), holder.msg_location_img ,R.drawable.img_chat_locaticon_default_big);
				}
			} else {
				// Any type not handled above is shown as plain text, with null shown as "".
				holder.msg_text_tv.setVisibility(View.VISIBLE);
				holder.msg_text_tv.setText(chatGroupMessageInfo.getContent() == null ? "" : chatGroupMessageInfo.getContent());
			}
		}
		return convertView;
	}
	
	/**
	 * Every tap on a message body ends up in itemClick with the message and the position given
	 * here.
	 */
	private View.OnClickListener getCommClick(final ChatGroupMessageInfo chatGroupMessageInfo, final int position){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chatGroupMainActivity.itemClick(chatGroupMessageInfo, position);
			}
		};
	}
	
	/**
	 * Parses the content as HTML and sets LinkMovementMethod so that link spans receive taps. If
	 * the TextView holds a Spannable, it rebuilds the text with each URLSpan replaced by a
	 * MyURLSpan over the same range, with setCanClick(false), and then adds smiley spans.
	 * clearSpans removes every span, not only URLSpans, so other styling from the HTML is dropped.
	 */
	public void setHtmlTextview(TextView textView, String content){
		textView.setText(Html.fromHtml(content));
		//使超链接可以进行点击
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	    CharSequence text = textView.getText();  
	    if (text instanceof Spannable) {  
	        int end = text.length();  
	        Spannable sp = (Spannable) textView.getText();  
	        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);         
	        SpannableStringBuilder style=new SpannableStringBuilder(text);  
	        style.clearSpans();//移除URLSpan所有样式（包括下划线） 
	        for(URLSpan url : urls){
	        	MyURLSpan myURLSpan = new MyURLSpan(url.getURL() , chatGroupMainActivity);
	        	myURLSpan.setCanClick(false);
	            style.setSpan(myURLSpan , sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	        }  
	        textView.setText(faceUtil.addSmileySpans(style));  
	    }  
	}

	/**
	 * Caches the child views of one inflated row. Fields that the row's layout lacks stay null.
	 */
	static class ViewHolder {
		/**
		 * Direction the row was inflated for (0, 1 or 2). getView compares it with the message
		 * direction before reusing the row.
		 */
		int flag;
		MaskImage msg_location_img;
		ImageView head_image;
		ImageView owner_img;
		ImageView state_img;
		
		
		TextView msg_tag_tv;
		
		TextView msg_voice_time_tv;
		TextView msg_text_tv;
		MaskImage msg_img;
		GifView gif_face;
		GifImageView img_face;
		MyUploadImageViewChatGroup msg_upload_img;
		UserNameTextView username_tv;
		
		TextView msg_time_tv;
		LinearLayout msg_gift_ll;
		LinearLayout msg_bribery_money_ll;
		RelativeLayout pic_rl;
		
		LinearLayout msg_voice_box_ll;
		LinearLayout msg_voice_ll;
		ImageView msg_voice_playing_img;
		ImageView msg_gift_img;
		ImageView voic_msg_unread_img;
		LinearLayout new_ll;
		TextView msg_gift_tv;
		TextView msg_bribery_money_tv;
		
		View top_view;
		ProgressBar progressbar;
		FrameLayout gif_face_fl;
	}

}
