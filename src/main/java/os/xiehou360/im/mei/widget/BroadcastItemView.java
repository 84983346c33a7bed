/*
 * Renders one broadcast entry as a list row: init() inflates list_item_square and caches its child
 * views, then setContent() fills them from a FriendDinamicInfo according to its type code, send
 * state, pinned flag and day or night mode. Several types get their text as small HTML strings
 * built by getPropTip, getGiftTip or getBallTip, which setHtmlTextview parses and rewrites so each
 * link becomes a MyURLSpan before smiley spans are added. Taps on the name, head, resend icon and
 * voice box are forwarded to the host objects set through the three setters, and every host that
 * is non-null is called. init() must run before setContent(), because every view field stays null
 * until then.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.FriendDinamic;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.SquareActivity;
import os.xiehou360.im.mei.activity.SquareImageActivity;
import os.xiehou360.im.mei.activity.channel.ChannelActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.MyURLSpan;
import os.xiehou360.im.mei.fragement.SquareFragment;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.utils.FileUtil;
import os.xiehou360.im.mei.util.StringUtils;

/**
 * Keeps the last item passed to setContent in friendDinamicInfo, and the click listeners read that
 * field when tapped rather than a captured copy, so a listener always acts on the item most
 * recently bound to this view.
 */
public class BroadcastItemView extends LinearLayout
{

	private LinearLayout	square_ll;
	private ImageView		head_img;
	private FriendDinamicInfo	friendDinamicInfo;
	private ImageView		broacast_image;
	private Context			context;
	private UserNameTextView			name_tv;
	private TextView		time_tv;
	private TextView		broadcast_conatent_tv;
	private TextView		title_tv;		// 称号
	private FrameLayout		broadcast_image_ll;
	private LinearLayout	name_ll;
	/**
	 * setTextColor uses these text colours for colour codes 4 and 7 and for every other code, and
	 * COLOR_SYSTEM is used for types 1 to 5; setContentTextColor runs later in setContent and sets
	 * the colour again.
	 */
	private int				COLOR_MEILI			= Color.parseColor(("#FA1DF7"));
	private int				COLOR_CAISHENG		= Color.parseColor(("#FA7F20"));
	private int				COLOR_NOMAR			= Color.parseColor(("#333333"));
	private int				COLOR_SYSTEM		= Color.parseColor(("#EE1B1B"));

	private FrameLayout		head_framelayout;

	/**
	 * Set to true only at the end of init(), so callers can check isInit() before setContent() and
	 * avoid touching view fields that are still null.
	 */
	private boolean	init = false;

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	private ImageLoader		imageDownloader;
	private ProgressBar		broadcast_progress;
	private ImageView		broadcast_state_img;
	private ImageView		head_shadow;
	private ImageView		image_shadow;
	private SquareActivity	squareActivity;
	private ChannelActivity	channelActivity;

	private ImageView		newman_img;							// 新人标记
	private ImageView		auth_img;							// 认证类型
	private ImageView		ic_viptype;							// vip类型

	private ImageView		img_replay;							// 我要回播

	private ImageView		img_quanzhan;							// 全站

	private Resources	rs;
	private ImageView		img_head_decoration;						// 频道头像装饰

	private View			view;
	/**
	 * Widest voice box in pixels, recomputed from the screen width on each setContent call before
	 * setSound reads it.
	 */
	private int				extralWidth;

	private FaceUtil		faceUtil;
	private ImageView		broadcast_voice_unread_img;				// 未读消息
	private ImageView		broadcast_voice_playing_img;				// 播放图片
	private TextView		broadcast_voice_time_tv;					// 说话时间
	private ProgressBar		broadcast_voice_progress;					// 语音发送进度
	private ImageView		broadcast_voice_state_img;				// 语音发送失败图片
	private LinearLayout	broadcast_voice_ll;
	private LinearLayout	broadcast_voice_box_ll;					// 语音内容显示框容器
	private int				voice_height;							// 语音框高度
	private int				voice_min_width;							// 语音框最小宽度

	/**
	 * Neither constructor inflates the layout; init() has to be called separately before the view
	 * can show content.
	 */
	public BroadcastItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public BroadcastItemView(Context context)
	{
		super(context);
		this.context = context;
	}

	public void setSquareActivity(SquareActivity squareActivity) {
		this.squareActivity = squareActivity;
	}

	private SquareFragment	squareFragment;

	/** 广场标签页的行：发送失败时点重发，由标签页问是否重发 */
	public void setSquareFragment(SquareFragment squareFragment) {
		this.squareFragment = squareFragment;
	}

	public void setChannelActivity(ChannelActivity channel) {
		this.channelActivity = channel;
	}

	/**
	 * Inflates list_item_square into this layout and looks up every child view the other methods
	 * use, then fills the voice box sizes.
	 */
	public void init()
	{
		faceUtil = new FaceUtil(context);
		rs = context.getResources();
		imageDownloader = ImageLoader.getInstance(context);
		LayoutInflater infalter = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infalter.inflate(R.layout.list_item_square, this);
		square_ll = (LinearLayout) this.findViewById(R.id.square_ll);
		head_img = (ImageView) findViewById(R.id.head_img);
		auth_img = (ImageView) findViewById(R.id.auth_img);
		ic_viptype = (ImageView) findViewById(R.id.ic_viptype);
		broacast_image = (ImageView) findViewById(R.id.broacast_image);
		name_tv = (UserNameTextView) findViewById(R.id.name_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		img_replay = (ImageView) findViewById(R.id.img_replay);
		img_quanzhan = (ImageView) findViewById(R.id.img_quanzhan);
		broadcast_conatent_tv = (TextView) findViewById(R.id.broadcast_conatent_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		broadcast_image_ll = (FrameLayout) findViewById(R.id.broadcast_image_ll);
		head_framelayout = (FrameLayout) findViewById(R.id.head_framelayout);
		name_ll = (LinearLayout) findViewById(R.id.name_ll);
		broadcast_progress = (ProgressBar) findViewById(R.id.broadcast_progress);
		broadcast_state_img = (ImageView) findViewById(R.id.broadcast_state_img);
		head_shadow = (ImageView) findViewById(R.id.head_shadow);
		image_shadow = (ImageView) findViewById(R.id.image_shadow);
		newman_img = (ImageView) findViewById(R.id.newman_img);
		view = findViewById(R.id.view);
		img_head_decoration = (ImageView) findViewById(R.id.img_head_decoration);
		broadcast_voice_ll = (LinearLayout) findViewById(R.id.broadcast_voice_ll);
		broadcast_voice_box_ll = (LinearLayout) findViewById(R.id.broadcast_voice_box_ll);
		broadcast_voice_playing_img = (ImageView) findViewById(R.id.broadcast_voice_playing_img);
		broadcast_voice_time_tv = (TextView) findViewById(R.id.broadcast_voice_time_tv);
		broadcast_voice_unread_img = (ImageView) findViewById(R.id.broadcast_voice_unread_img);
		broadcast_voice_progress = (ProgressBar) findViewById(R.id.broadcast_voice_progress);
		broadcast_voice_state_img = (ImageView) findViewById(R.id.broadcast_voice_state_img);
		
		// Voice boxes are 40dp high and range from 60dp wide up to extralWidth, converted to
		// pixels once here.
		voice_height = Commtool.dip2px(context, 40);
		voice_min_width = Commtool.dip2px(context, 60);
		init = true;

	}

	/**
	 * Binds one item: it resets the optional views, sets shadows and send state, runs a branch
	 * chosen by the type code, then loads the head, applies the content colour, time and skin
	 * alpha. postion and top are only handed back to the hosts through the resend and voice
	 * callbacks.
	 */
	public void setContent(final int postion, final boolean top,
			final FriendDinamicInfo info, final boolean showHead,
			final boolean mode_day, int screenWidth)
	{
		// Available width is the screen width minus 130dp; for example, if dip2px gives 260 for
		// 130dp, a 720-pixel screen gives 460.
		extralWidth = screenWidth - Commtool.dip2px(context, 130);
		friendDinamicInfo = info;
		final int type = friendDinamicInfo.getType();
		// Hiding the optional badges and content areas first means a second call for a different
		// item starts from the same state instead of keeping views shown for the previous item.
		auth_img.setVisibility(View.GONE);
		ic_viptype.setVisibility(View.GONE);
		title_tv.setVisibility(View.GONE);
		img_replay.setVisibility(View.GONE);
		img_quanzhan.setVisibility(View.GONE);
		broadcast_conatent_tv.setVisibility(View.VISIBLE);
		broadcast_image_ll.setVisibility(View.GONE);
		broadcast_voice_ll.setVisibility(View.GONE);

		// Pinned items always show img_quanzhan and use a different pair of shadow drawables; each
		// pair still depends on mode_day.
		if (top) {
			img_quanzhan.setVisibility(View.VISIBLE);
			head_shadow
					.setImageResource(mode_day ? R.drawable.bg_avatar_mask_white_80
							: R.drawable.bg_square_head_shadow_night_top_round);
			image_shadow
					.setImageResource(mode_day ? R.drawable.bg_chat_picture_shadow_white
							: R.drawable.bg_square_head_shadow_night_top);
		} else {
			head_shadow
					.setImageResource(mode_day ? R.drawable.bg_square_head_shadow_round
							: R.drawable.bg_square_head_shadow_night_round);
			image_shadow
					.setImageResource(mode_day ? R.drawable.bg_square_head_shadow
							: R.drawable.bg_square_head_shadow_night);

		}

		// 发送状态：0 已发送，1 发送中，2 发送失败（点击重发）
		if (info.getBroadcastState() == 0) {
			broadcast_progress.setVisibility(View.GONE);
			broadcast_state_img.setVisibility(View.GONE);
		} else if (info.getBroadcastState() == 1) {
			broadcast_progress.setVisibility(View.VISIBLE);
			broadcast_state_img.setVisibility(View.GONE);
		} else if (info.getBroadcastState() == 2) {
			broadcast_progress.setVisibility(View.GONE);
			broadcast_state_img.setVisibility(View.VISIBLE);
			// The listener is set only in the failed state; in states 0 and 1 the icon is hidden,
			// so a listener left over from an earlier item cannot be tapped.
			broadcast_state_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (squareActivity != null) {
						squareActivity.resend(postion, top, friendDinamicInfo);
					}
					if (squareFragment != null) {
						// This cast requires the bound item to really be a FriendDinamic whenever
						// a fragment host is set, otherwise the tap throws ClassCastException.
						squareFragment.showResendDialog(postion, top, (FriendDinamic) friendDinamicInfo);
					}
					if (channelActivity != null) {
						channelActivity.resend(postion, top, friendDinamicInfo);
					}
				}
			});
		}
		// img_quanzhan can be turned on by top, by getIsSuper() above 0 or by type 20, and type 14
		// later hides it again regardless of these.
		if (friendDinamicInfo.getIsSuper() > 0) {
			img_quanzhan.setVisibility(View.VISIBLE);
		}

		// Types 1 to 5 have no sender row by default: the name and head listeners are cleared,
		// except that type 4 reattaches them through setComm.
		if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5) 
		{
			name_ll.setOnClickListener(null);
			head_framelayout.setOnClickListener(null);
			if (type == 4) {
				setComm(showHead);
			} else {
				name_tv.setText("系统广播");
				name_tv.setTextColor(rs.getColor(R.color.broadcast_fonts_color5));
			}

			// This colour is set first for all five types, but setContentTextColor at the end of
			// setContent sets the text colour again from getColor().
			broadcast_conatent_tv.setTextColor(COLOR_SYSTEM);
			if (type == 2)
			{
				// A non-empty detail string from the item is shown as is; only when it is empty is
				// the gift sentence built locally.
				String gift_tipString = friendDinamicInfo.getDetail();
				if (StringUtils.isEmpty(gift_tipString)) {
					gift_tipString = getGiftTip(friendDinamicInfo);
				}
				setHtmlTextview(broadcast_conatent_tv, gift_tipString,
						friendDinamicInfo, mode_day);
			}
			else if (type == 5)
			{
				setHtmlTextview(
						broadcast_conatent_tv,
						friendDinamicInfo.getBody() == null ? ""
								: friendDinamicInfo.getBody(), null, mode_day);
			} 
			else if(type == 1) 
			{
				setHtmlTextview(broadcast_conatent_tv, friendDinamicInfo.getBody() == null ? "" : friendDinamicInfo.getBody(), null,mode_day);
				// Type 1 shows an optional picture; tapping it opens SquareImageActivity with the
				// remote URLs and local set to false.
				if (Commtool.stringValid(friendDinamicInfo.getImage())) 
				{
					broadcast_image_ll.setVisibility(View.VISIBLE);
					imageDownloader.download(friendDinamicInfo.getImage(),broacast_image, R.drawable.img_default);
					broacast_image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v)
						{
							Intent it = new Intent(context,SquareImageActivity.class);
							if (Commtool.stringValid(friendDinamicInfo.getImageBig())) {
								it.putExtra("url",friendDinamicInfo.getImageBig());
							} else {
								// Without a big image URL, the small URL with every "_s" removed
								// is used, so "a_s.jpg" becomes "a.jpg".
								it.putExtra("url",friendDinamicInfo.getImage().replace("_s", ""));
							}
							it.putExtra("small_url",friendDinamicInfo.getImage());
							it.putExtra("local", false);
							context.startActivity(it);
						}
					});
				}
			}
			else 
			{
				// Types 3 and 4 reach this branch; getPropTip adds the returned amount for type 3
				// and the gift name for type 4.
				String prop_tipString = friendDinamicInfo.getDetail();
				if (StringUtils.isEmpty(prop_tipString)) {
					prop_tipString = getPropTip(friendDinamicInfo, type);
				}
				setHtmlTextview(broadcast_conatent_tv, prop_tipString, null,
						mode_day);

			}

		}
		else if (type == 10 || type == 11
				|| type == 12 || type == 13
				|| type == 14 || type == 15
				|| type == 20) 
		{
			// Types 10 to 15 and 20 show a sender row through setComm and pick their text from the
			// uids, the body or nothing, in that order.
			setComm(showHead);
			setTextColor(broadcast_conatent_tv, friendDinamicInfo);
			// When uids are present, Commtool.buildHtml combines them with the body and the result
			// goes through setHtmlTextview, so links become clickable spans.
			if (Commtool.stringValid(friendDinamicInfo.getUids())) {
				setHtmlTextview(broadcast_conatent_tv, Commtool.buildHtml(
						friendDinamicInfo.getBody(), friendDinamicInfo.getUids()), null, mode_day);
			} else if (Commtool.stringValid(friendDinamicInfo.getBody())) {
				// Only types 15 and 20 treat a plain body as HTML; the other types in this group
				// render the body with smiley spans alone, so any markup in it is not parsed.
				if (type == 15 || type == 20) {
					if (type == 20) {
						img_quanzhan.setVisibility(View.VISIBLE);
					}
					setHtmlTextview(broadcast_conatent_tv,
							friendDinamicInfo.getBody(), null, mode_day);
				} else {
					broadcast_conatent_tv
							.setText(faceUtil.addSmileySpans(friendDinamicInfo
									.getBody()));
				}
			} else {
				broadcast_conatent_tv.setText("");
			}

			// A picture is shown when either a remote small image or a local big image path is
			// present.
			if (Commtool.stringValid(friendDinamicInfo.getImage())
					|| Commtool.stringValid(friendDinamicInfo.getImageLocalBig())) {
				broadcast_image_ll.setVisibility(View.VISIBLE);
				// A local big image takes priority over the remote one, so an item still shown
				// from local files uses them rather than downloading.
				if (Commtool.stringValid(friendDinamicInfo.getImageLocalBig())) 
				{
					// The thumbnail comes from the local small path; if FileUtil.getImage returns
					// null, img_default is shown instead.
					Bitmap bitmap = FileUtil.getImage(friendDinamicInfo.getImageLocalsmall());
					if (bitmap != null) 
					{
						broacast_image.setImageBitmap(bitmap);
					} 
					else
					{
						broacast_image.setImageResource(R.drawable.img_default);
					}
					broacast_image.setOnClickListener(new OnClickListener() 
					{

						@Override
						public void onClick(View v) 
						{
							Intent it = new Intent(context,
									SquareImageActivity.class);
							it.putExtra("url",
									friendDinamicInfo.getImageLocalBig());
							it.putExtra("small_url",
									friendDinamicInfo.getImageLocalsmall());
							it.putExtra("local", true);
							context.startActivity(it);
						}
					});

				} 
				else 
				{
					// Remote pictures are requested through the shared ImageLoader with
					// img_default as the default resource argument.
					imageDownloader.download(friendDinamicInfo.getImage(),
							broacast_image, R.drawable.img_default);
					broacast_image.setOnClickListener(new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							Intent it = new Intent(context,	SquareImageActivity.class);
							// The extra set here is overwritten by the if or else below, so the
							// big image URL wins whenever it is valid.
							it.putExtra("url", friendDinamicInfo.getImage().replace("_s", ""));
							if (Commtool.stringValid(friendDinamicInfo.getImageBig())) 
							{
								it.putExtra("url", friendDinamicInfo.getImageBig());
							}
							else
							{
								it.putExtra("url",
										friendDinamicInfo.getImage().replace("_s", ""));
							}
							it.putExtra("small_url",
									friendDinamicInfo.getImage());
							it.putExtra("local", false);
							context.startActivity(it);
						}
					});
				}
			}
			// Type 14 swaps the img_quanzhan badge for the replay button, even when the item is
			// pinned or marked super.
			if (type == 14) {
				img_quanzhan.setVisibility(View.GONE);
				img_replay.setVisibility(View.VISIBLE);
				img_replay.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v) 
					{
						// The replay broadcast is sent only for items in send state 0; taps on
						// items still sending or failed do nothing.
						if (friendDinamicInfo.getBroadcastState() == 0) 
						{
							Intent itIntent = new Intent(
									"com.xiehou.broadcast.show_animation");
							itIntent.putExtra("friendDinamicInfo",
									friendDinamicInfo);
							context.sendBroadcast(itIntent);
						}

					}
				});
			}
		} else if (type == 17) {
			// Type 17 text is built locally by getBallTip and gets its links through
			// setHtmlTextview with the item attached to each span.
			setComm(showHead);
			setTextColor(broadcast_conatent_tv, friendDinamicInfo);
			setHtmlTextview(broadcast_conatent_tv,
					getBallTip(friendDinamicInfo), friendDinamicInfo, mode_day);
		} else if (type == 18) {
			setComm(showHead);
			setTextColor(broadcast_conatent_tv, friendDinamicInfo);
			// Unlike types 10 to 15, type 18 always goes through buildHtml and does not check
			// first that the uids are valid.
			setHtmlTextview(broadcast_conatent_tv,
					Commtool.buildHtml(friendDinamicInfo.getBody(), friendDinamicInfo.getUids()), friendDinamicInfo, mode_day);
		} else if (type == 16) {
			// Voice items hide the text view and the main send-state views inside setSound and
			// show the voice box with its own progress and failure icons.
			setSound(postion, top, mode_day);
			setComm(showHead);
		} else {
			// Unknown type codes show only the name, with no listeners and none of the badges set
			// by setComm.
			name_ll.setOnClickListener(null);
			head_framelayout.setOnClickListener(null);
			name_tv.setText(friendDinamicInfo.getName() == null ? ""
					: friendDinamicInfo.getName());
		}

		// When showHead is false, non-system items get the placeholder commhead; the head listener
		// in setComm loads the real head on the first tap.
		if (!showHead && type != 1 && type != 2 && type != 3 && type != 4
				&& type != 5) {
			head_img.setImageResource(R.drawable.commhead);
		} else {
			// Type 17 uses getFromHead() for the avatar, while every other type uses getHead().
			imageDownloader.download(
					friendDinamicInfo.getType() == 17 ? friendDinamicInfo
							.getFromHead() : friendDinamicInfo.getHead(),
					head_img, R.drawable.commhead);
		}

		// Type 4 ran setComm above, which can show these badges, so they are hidden again here for
		// all five system types.
		if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5) {
			ic_viptype.setVisibility(View.GONE);
			auth_img.setVisibility(View.GONE);
			title_tv.setVisibility(View.GONE);
		}

		Commtool.setChannelHeadFrame(friendDinamicInfo.getAbox(), context,
				img_head_decoration);
		// Runs for every item after the type branches, so the colour chosen by the item's
		// getColor() code is the one that ends up on the content text.
		setContentTextColor(friendDinamicInfo.getColor(), broadcast_conatent_tv,
				mode_day);

		time_tv.setText(Commtool.formatDate_min(friendDinamicInfo.getTime()));

		// Day mode draws the visible badges fully opaque and night mode at alpha 120; an exception
		// here, such as a badge with no background drawable, is swallowed and the remaining steps
		// in the block are skipped.
		try {
			// 换肤
			if (mode_day) {
				if (ic_viptype.getVisibility() == View.VISIBLE) {
					ic_viptype.getBackground().setAlpha(255);
				}
				if (title_tv.getVisibility() == View.VISIBLE) {
					title_tv.getBackground().setAlpha(255);
					title_tv.setTextColor(rs.getColor(R.color.white));
				}
				if (img_replay.getVisibility() == View.VISIBLE) {
					img_replay.getBackground().setAlpha(255);
				}
			} else {
				if (ic_viptype.getVisibility() == View.VISIBLE) {
					ic_viptype.getBackground().setAlpha(120);
				}
				if (title_tv.getVisibility() == View.VISIBLE) {
					title_tv.getBackground().setAlpha(120);
					title_tv.setTextColor(rs
							.getColor(R.color.square_trans_white));
				}
				if (img_replay.getVisibility() == View.VISIBLE) {
					img_replay.getBackground().setAlpha(120);
				}
			}

		} catch (Exception e) {
		}
		time_tv.setVisibility(View.VISIBLE);

	}

	/**
	 * Sets up the sender row shared by most non-system types: newbie marker, title background,
	 * auth and VIP badges, the coloured name, and the name and head listeners.
	 */
	private void setComm(final boolean showHead) {

		newman_img.setVisibility(friendDinamicInfo.getNewbie() == 1 ? VISIBLE
				: GONE);
		Commtool.setTitleBg(title_tv, friendDinamicInfo.getTitle());
		name_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getUid() must be non-null for this tap; tapping your own name does nothing,
				// while any other name is passed to each set host as a new UserInfo.
				if (friendDinamicInfo.getUid().equals(
						SharedPreEditor.getUserInfo(context, "Uid"))) {

				} else {
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(friendDinamicInfo.getUid());
					userInfo.setName(friendDinamicInfo.getName());
					userInfo.setHead(friendDinamicInfo.getHead());
					if (squareActivity != null) {
						squareActivity.addContacts(userInfo);
					}
					if (squareFragment != null) {
						squareFragment.addMention(userInfo);
					}
					if (channelActivity != null) {
						channelActivity.addContacts(userInfo);
					}
				}
			}
		});
		head_framelayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because showHead false leaves the placeholder in head_img, the first head tap
				// also starts loading the real avatar, using the same type 17 rule as setContent.
				if (!showHead) {
					imageDownloader.download(
							friendDinamicInfo.getType() == 17 ? friendDinamicInfo
									.getFromHead() : friendDinamicInfo
									.getHead(), head_img, R.drawable.commhead);
				}
				// Tapping your own head opens UserInfoSelfActivity; anyone else's opens the host's
				// menu, and the channel host receives only the uid.
				if (friendDinamicInfo.getUid().equals(
						SharedPreEditor.getUserInfo(context, "Uid"))) {
					Intent itIntent = new Intent(context,
							UserInfoSelfActivity.class);
					context.startActivity(itIntent);
				} else {
					if (squareActivity != null) {
						squareActivity.showOperationDialog(friendDinamicInfo);
					}
					if (squareFragment != null) {
						squareFragment.showItemMenu((FriendDinamic) friendDinamicInfo);
					}
					if (channelActivity != null) {
						channelActivity.showOperationDialog(friendDinamicInfo
								.getUid());
					}
				}

			}
		});
		// Any getIsAuth() value of 0 or below hides the auth badge.
		auth_img.setVisibility(friendDinamicInfo.getIsAuth() <= 0 ? GONE
				: VISIBLE);
		Commtool.setVipBg(friendDinamicInfo.getVipLevel(), ic_viptype);
		
		name_tv.setBroadcastText(friendDinamicInfo.getName(), friendDinamicInfo.getVipLevel());
	}

	/**
	 * Picks the content colour from the item's colour code: 4 and 7 have their own colours and
	 * every other code gets COLOR_NOMAR.
	 */
	private void setTextColor(TextView textView, FriendDinamicInfo info)
	{
		if (info.getColor() == 4) {
			textView.setTextColor(COLOR_MEILI);
		} else if (info.getColor() == 7) {
			textView.setTextColor(COLOR_CAISHENG);
		} else {
			textView.setTextColor(COLOR_NOMAR);
		}
	}

	/**
	 * 设置语音
	 * 
	 * @param postion
	 * @param top
	 * @param mode_day
	 */
	private void setSound(final int postion, final boolean top,
			final boolean mode_day) {
		// Everything up to the play animation sits in one try block, so a failure such as a
		// background that is not an AnimationDrawable is printed, and the box background and click
		// listener below are still set.
		try {
			broadcast_voice_ll.setVisibility(View.VISIBLE);
			broadcast_conatent_tv.setVisibility(View.GONE);
			broadcast_voice_unread_img.setVisibility(View.GONE);
			broadcast_voice_progress.setVisibility(View.GONE);
			broadcast_voice_state_img.setVisibility(View.GONE);
			broadcast_progress.setVisibility(View.GONE);
			broadcast_state_img.setVisibility(View.GONE);

			broadcast_voice_time_tv
					.setText(friendDinamicInfo.getSoundTime() + "''");
			// The box width grows with the clip length: under 4 seconds it stays at the minimum,
			// 60 seconds or more fills extralWidth, and lengths in between are scaled linearly.
			LayoutParams layoutParam = null;
			if (friendDinamicInfo.getSoundTime() < 4) {
				layoutParam = new LayoutParams(voice_min_width, voice_height);
			} else if (friendDinamicInfo.getSoundTime() >= 60) {
				layoutParam = new LayoutParams(extralWidth, voice_height);
			} else {
				// Clamping at 0 keeps mid-length boxes from shrinking below the minimum when the
				// screen leaves less room than voice_min_width.
				int e_width = extralWidth - voice_min_width;
				if (e_width < 0) {
					e_width = 0;
				}
				// Integer arithmetic: if the minimum is 120 and extralWidth is 460, e_width is
				// 340, so 30 seconds gives 120 + 27 * 340 / 57 = 281, and 59 seconds gives 454,
				// just short of the 460 used at 60.
				layoutParam = new LayoutParams(voice_min_width
						+ (friendDinamicInfo.getSoundTime() - 3) * e_width / 57,
						voice_height);
			}
			layoutParam.gravity = Gravity.CENTER_VERTICAL;
			broadcast_voice_box_ll.setLayoutParams(layoutParam);
			// The unread marker is shown when getHasRead() is above 0 and hidden otherwise.
			broadcast_voice_unread_img
					.setVisibility(friendDinamicInfo.getHasRead() <= 0 ? GONE
							: VISIBLE);
			// Same three send states as the main progress views, shown on the voice box's own
			// progress bar and failure icon.
			if (friendDinamicInfo.getBroadcastState() == 0) {
				broadcast_voice_progress.setVisibility(View.GONE);
				broadcast_voice_state_img.setVisibility(View.GONE);

			} else if (friendDinamicInfo.getBroadcastState() == 1) {
				broadcast_voice_progress.setVisibility(View.VISIBLE);
				broadcast_voice_state_img.setVisibility(View.GONE);
			} else if (friendDinamicInfo.getBroadcastState() == 2) {
				broadcast_voice_progress.setVisibility(View.GONE);
				broadcast_voice_state_img.setVisibility(View.VISIBLE);
				broadcast_voice_state_img
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v)
							{
								if (squareActivity != null) {
									squareActivity.resend(postion, top,
											friendDinamicInfo);
								}
								if (squareFragment != null) {
									squareFragment.showResendDialog(postion, top, (FriendDinamic) friendDinamicInfo);
								}
								if (channelActivity != null) {
									channelActivity.resend(postion, top,
											friendDinamicInfo);
								}
							}
						});
			}
			// 动画

			if (friendDinamicInfo.getPlaying() == 0) {

				// A clip that is not playing gets a still drawable; a playing clip gets the
				// animated drawable for the current mode.
				if (mode_day) {
					broadcast_voice_playing_img
							.setBackgroundResource(R.drawable.ic_voice_playing_grey4);
				} else {
					broadcast_voice_playing_img
							.setBackgroundResource(R.drawable.ic_voice_playing_smalt4);
				}
			} else {
				if (mode_day) {
					broadcast_voice_playing_img
							.setBackgroundResource(R.drawable.ic_voice_playing_grey);
				} else {
					broadcast_voice_playing_img
							.setBackgroundResource(R.drawable.ic_voice_playing_smalt);
				}
				AnimationDrawable anim = (AnimationDrawable) 
						broadcast_voice_playing_img.getBackground();
				// Stopping first makes start() run the frames again from the start, since start()
				// leaves an AnimationDrawable that is already running unchanged.
				anim.stop();
				anim.start();
			}

		} catch (Exception e) {
			System.out.println(Commtool.getErrorStack(e, -1));
		}

		// Background and click handling are set outside the try block, so every voice item gets
		// them even if the steps above threw.
		broadcast_voice_box_ll
				.setBackgroundResource(mode_day ? R.drawable.bg_chat_grey
						: R.drawable.bg_chat_smalt);

		// Only the square activity host handles voice taps: pinned items call soundOperationTop()
		// and other items pass their position and data to soundOperation().
		broadcast_voice_box_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (top) {
					if (squareActivity != null) {
						squareActivity.soundOperationTop();
					}
				} else {
					if (squareActivity != null) {
						squareActivity.soundOperation(postion,
								friendDinamicInfo);
					}
				}
			}
		});
	}

	/**
	 * Maps the item's colour code to a colour resource; only code 0 depends on mode_day.
	 */
	private void setContentTextColor(int colorCode, TextView textView,
			boolean mode_day) {
		switch (colorCode)
		{
			case 0:
				textView.setTextColor(mode_day ? rs
						.getColor(R.color.broadcast_fonts_color1) : rs
						.getColor(R.color.square_night_text_color));
				break;
			case 1:
				textView.setTextColor(rs
						.getColor(R.color.broadcast_fonts_color3));
				break;
			case 2:
				textView.setTextColor(rs
						.getColor(R.color.broadcast_fonts_color5));
				break;
			case 3:
				textView.setTextColor(rs
						.getColor(R.color.broadcast_fonts_color6));
				break;
			case 4:
				textView.setTextColor(rs
						.getColor(R.color.broadcast_fonts_color7));
				break;
			case 5:
				textView.setTextColor(rs
						.getColor(R.color.broadcast_fonts_color2));
				break;
			case 6:
				textView.setTextColor(rs
						.getColor(R.color.broadcast_fonts_color8));
				break;
			case 7:
				textView.setTextColor(rs
						.getColor(R.color.broadcast_fonts_color4));
				break;
			// Negative codes and codes above 7 fall back to the same resource as day-mode code 0.
			default:
				textView.setTextColor(rs
						.getColor(R.color.broadcast_fonts_color1));
				break;
		}

	}

	/**
	 * 普通提示
	 * 
	 * @param friendDinamicInfo
	 * @param type
	 * @return
	 */
	private String getPropTip(FriendDinamicInfo friendDinamicInfo, int type) {
		// Builds a sentence in HTML with the sender link, price and cost type, the gift name and
		// two links to the receiver; a null id or name becomes an empty string, so the markup
		// keeps its shape.
		StringBuffer st = new StringBuffer();
		st.append("<a href='");
		st.append(friendDinamicInfo.getFromUid() == null ? "" : friendDinamicInfo
				.getFromUid());// 赠送者ID
		st.append("' ><u>");
		st.append(friendDinamicInfo.getFromName() == null ? "" : friendDinamicInfo
				.getFromName());
		st.append("</u></a>");
		st.append("怒砸");
		st.append(friendDinamicInfo.getPrice());
		st.append(Commtool.getCostType(friendDinamicInfo.getCostType()));
		st.append("，购买了<u>");
		st.append(friendDinamicInfo.getGiftName() == null ? "" : friendDinamicInfo
				.getGiftName());
		st.append("</u>赠送给");
		st.append("<a href='");
		st.append(friendDinamicInfo.getToUid() == null ? "" : friendDinamicInfo
				.getToUid());// 接收者ID
		st.append("' ><u>");
		st.append(friendDinamicInfo.getToName() == null ? "" : friendDinamicInfo
				.getToName());
		st.append("</u></a>，");
		st.append("<a href='");
		st.append(friendDinamicInfo.getToUid() == null ? "" : friendDinamicInfo
				.getToUid());// 接收者ID
		st.append("' ><u>");
		st.append(friendDinamicInfo.getToName() == null ? "" : friendDinamicInfo
				.getToName());
		st.append("</u></a>");
		st.append("获得");
		// For type 3 the tail shows getBackBeans() with one of two currency words, chosen by
		// whether the gift name contains the first word; other types end with the gift name.
		if (type == 3) {
			st.append(friendDinamicInfo.getBackBeans());// 返还钻石、魔豆
			st.append(friendDinamicInfo.getGiftName() != null
					&& friendDinamicInfo.getGiftName().contains("魔豆") ? "魔豆 "
					: "钻石");
		} else {
			st.append("道具： ");
			st.append(friendDinamicInfo.getGiftName() == null ? ""
					: friendDinamicInfo.getGiftName());
		}
		return st.toString();
	}

	/**
	 * 抛绣球提示
	 * 
	 * @param friendDinamicInfo
	 * @return
	 */
	private String getBallTip(FriendDinamicInfo friendDinamicInfo) {
		// Builds a short HTML sentence with a count, a linked gift name and a fixed suffix.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("抛出");
		// Counts below 1 are shown as 1, so a giftNum of 0 or -2 reads as 1.
		stringBuffer
				.append(friendDinamicInfo.getGiftNum() < 1 ? 1 : friendDinamicInfo
						.getGiftNum());// 至少显示1个
		stringBuffer.append("个<a href='4@#1'><u>");
		stringBuffer.append(friendDinamicInfo.getGiftName() == null ? ""
				: friendDinamicInfo.getGiftName());
		stringBuffer.append("</u></a>");
		stringBuffer.append("绣球");
		return stringBuffer.toString();
	}

	/**
	 * 礼物赠送
	 * 
	 * @param friendDinamicInfo
	 * @return
	 */
	private String getGiftTip(FriendDinamicInfo friendDinamicInfo) {
		// Builds the gift sentence shown for type 2 when the item has no detail text; the wording
		// depends on gift type and price.
		String cost = Commtool.getCostType(friendDinamicInfo.getCostType());
		String s = "";
		try {

			int giftprice = friendDinamicInfo.getPrice();
			StringBuffer sBuffer = new StringBuffer();
			// Gift type 2 is checked before any price threshold, so it gets its own wording with
			// no price and no getMobileCoin() amount, whatever the price is.
			if (friendDinamicInfo.getGiftType() == 2)
			{
				sBuffer.append("<a href='");
				sBuffer.append(friendDinamicInfo.getFromUid() == null ? ""
						: friendDinamicInfo.getFromUid());
				sBuffer.append("' ><u>");
				sBuffer.append(friendDinamicInfo.getFromName() == null ? ""
						: friendDinamicInfo.getFromName());
				sBuffer.append("</u></a>");
				sBuffer.append("心仪<a href='");
				sBuffer.append(friendDinamicInfo.getToUid() == null ? ""
						: friendDinamicInfo.getToUid());
				sBuffer.append("' ><u>");
				sBuffer.append(friendDinamicInfo.getToName() == null ? ""
						: friendDinamicInfo.getToName());
				sBuffer.append("</u></a>");
				sBuffer.append("已久，拿出珍藏的");
				sBuffer.append("<a href='4@#1'><u>");
				sBuffer.append(friendDinamicInfo.getGiftName() == null ? ""
						: friendDinamicInfo.getGiftName());
				sBuffer.append("</u></a>");
				sBuffer.append("超级礼物送给 ");
				sBuffer.append("<a href='");
				sBuffer.append(friendDinamicInfo.getToUid() == null ? ""
						: friendDinamicInfo.getToUid());
				sBuffer.append("' ><u>");
				sBuffer.append(friendDinamicInfo.getToName() == null ? ""
						: friendDinamicInfo.getToName());
				sBuffer.append("</u></a>,");
				sBuffer.append("<a href='");
				sBuffer.append(friendDinamicInfo.getToUid() == null ? ""
						: friendDinamicInfo.getToUid());
				sBuffer.append("' ><u>");
				sBuffer.append(friendDinamicInfo.getToName() == null ? ""
						: friendDinamicInfo.getToName());
				sBuffer.append("</u></a>");
				sBuffer.append("魅力+");
				sBuffer.append(friendDinamicInfo.getGlamour());
				sBuffer.append("，两人亲密+");
				sBuffer.append(friendDinamicInfo.getMarryValue());
				s = sBuffer.toString();
			} else if (giftprice > 50000) {
				sBuffer.append("<a href='");
				sBuffer.append(friendDinamicInfo.getFromUid() == null ? ""
						: friendDinamicInfo.getFromUid());
				sBuffer.append("' ><u>");
				sBuffer.append(friendDinamicInfo.getFromName() == null ? ""
						: friendDinamicInfo.getFromName());
				sBuffer.append("</u></a>");
				sBuffer.append("豪气冲天，狂砸");
				sBuffer.append(giftprice + cost);
				sBuffer.append("购得");
				sBuffer.append("<a href='4@#1'><u> ");
				sBuffer.append(friendDinamicInfo.getGiftName() == null ? ""
						: friendDinamicInfo.getGiftName());
				sBuffer.append("</u></a>");
				sBuffer.append("送给 ");
				sBuffer.append("<a href='");
				sBuffer.append(friendDinamicInfo.getToUid() == null ? ""
						: friendDinamicInfo.getToUid());// 接收者ID
				sBuffer.append("' ><u>");
				sBuffer.append(friendDinamicInfo.getToName() == null ? ""
						: friendDinamicInfo.getToName());
				sBuffer.append("</u></a>");
				sBuffer.append(",");
				sBuffer.append("<a href='");
				sBuffer.append(friendDinamicInfo.getToUid() == null ? ""
						: friendDinamicInfo.getToUid());
				sBuffer.append("' ><u>");
				sBuffer.append(friendDinamicInfo.getToName() == null ? ""
						: friendDinamicInfo.getToName());
				sBuffer.append("</u></a>");
				sBuffer.append("魅力+");
				sBuffer.append(friendDinamicInfo.getGlamour());
				sBuffer.append("，魅点+");
				sBuffer.append(friendDinamicInfo.getMobileCoin());
				sBuffer.append("，两人亲密+");
				sBuffer.append(friendDinamicInfo.getMarryValue());
				s = sBuffer.toString();
			} else if (giftprice >= 10000) {
				sBuffer.append("<a href='");
				sBuffer.append(friendDinamicInfo.getFromUid() == null ? ""
						: friendDinamicInfo.getFromUid());// 赠送者ID
				sBuffer.append("' ><u>");
				sBuffer.append(friendDinamicInfo.getFromName() == null ? ""
						: friendDinamicInfo.getFromName());
				sBuffer.append("</u></a>");
				sBuffer.append("不惜重金，精挑细选，花费");
				sBuffer.append(giftprice + cost);
				sBuffer.append("购得");
				sBuffer.append("<a href='4@#1'><u>");
				sBuffer.append(friendDinamicInfo.getGiftName() == null ? ""
						: friendDinamicInfo.getGiftName());
				sBuffer.append("</u></a>");
				sBuffer.append("送给");
				sBuffer.append("<a href='");
				sBuffer.append(friendDinamicInfo.getToUid() == null ? ""
						: friendDinamicInfo.getToUid());// 接收者ID
				sBuffer.append("' ><u>");
				sBuffer.append(friendDinamicInfo.getToName() == null ? ""
						: friendDinamicInfo.getToName());
				sBuffer.append("</u></a>");
				sBuffer.append(",");
				sBuffer.append("<a href='");
				sBuffer.append(friendDinamicInfo.getToUid() == null ? ""
						: friendDinamicInfo.getToUid());// 接收者ID
				sBuffer.append("' ><u>");
				sBuffer.append(friendDinamicInfo.getToName() == null ? ""
						: friendDinamicInfo.getToName());
				sBuffer.append("</u></a>");
				sBuffer.append("魅力+");
				sBuffer.append(friendDinamicInfo.getGlamour());
				sBuffer.append("，魅点+ ");
				sBuffer.append(friendDinamicInfo.getMobileCoin());
				sBuffer.append("，两人亲密+");
				sBuffer.append(friendDinamicInfo.getMarryValue());
				s = sBuffer.toString();
			} else if (giftprice >= 1000) {
				sBuffer.append("<a href='");
				sBuffer.append(friendDinamicInfo.getFromUid() == null ? ""
						: friendDinamicInfo.getFromUid());
				sBuffer.append("' ><u>");
				sBuffer.append(friendDinamicInfo.getFromName() == null ? ""
						: friendDinamicInfo.getFromName());
				sBuffer.append("</u></a>");
				sBuffer.append("怒砸");
				sBuffer.append(giftprice + cost);
				sBuffer.append("购得");
				sBuffer.append("<a href='4@#1'><u>");
				sBuffer.append(friendDinamicInfo.getGiftName() == null ? ""
						: friendDinamicInfo.getGiftName());
				sBuffer.append("</u></a>");
				sBuffer.append("送给");
				sBuffer.append("<a href='");
				sBuffer.append(friendDinamicInfo.getToUid() == null ? ""
						: friendDinamicInfo.getToUid());// 接收者ID
				sBuffer.append("' ><u>");
				sBuffer.append(friendDinamicInfo.getToName() == null ? ""
						: friendDinamicInfo.getToName());
				sBuffer.append("</u></a>");
				sBuffer.append("，");
				sBuffer.append("<a href='");
				sBuffer.append(friendDinamicInfo.getToUid() == null ? ""
						: friendDinamicInfo.getToUid());
				sBuffer.append("' ><u>");
				sBuffer.append(friendDinamicInfo.getToName() == null ? ""
						: friendDinamicInfo.getToName());
				sBuffer.append("</u></a>");
				sBuffer.append("魅力+");
				sBuffer.append(friendDinamicInfo.getGlamour());
				sBuffer.append("，魅点+ ");
				sBuffer.append(friendDinamicInfo.getMobileCoin());
				sBuffer.append("，两人亲密+");
				sBuffer.append(friendDinamicInfo.getMarryValue());
				s = sBuffer.toString();
			} else {
				sBuffer.append("<a href='");
				sBuffer.append(friendDinamicInfo.getFromUid() == null ? ""
						: friendDinamicInfo.getFromUid());
				sBuffer.append("' ><u>");
				sBuffer.append(friendDinamicInfo.getFromName() == null ? ""
						: friendDinamicInfo.getFromName());
				sBuffer.append("</u></a>");
				sBuffer.append("花费");
				sBuffer.append(giftprice);
				sBuffer.append(cost);
				sBuffer.append("购买");
				sBuffer.append("<a href='4@#1'><u>");
				sBuffer.append(friendDinamicInfo.getGiftName() == null ? ""
						: friendDinamicInfo.getGiftName());
				sBuffer.append("</u></a>");
				sBuffer.append("送给");
				sBuffer.append("<a href='");
				sBuffer.append(friendDinamicInfo.getToUid() == null ? ""
						: friendDinamicInfo.getToUid());// 接收者ID

				sBuffer.append("' ><u>");
				sBuffer.append(friendDinamicInfo.getToName() == null ? ""
						: friendDinamicInfo.getToName());
				sBuffer.append("</u></a>");
				sBuffer.append("，");
				sBuffer.append("<a href='");
				sBuffer.append(friendDinamicInfo.getToUid() == null ? ""
						: friendDinamicInfo.getToUid());// 接收者ID
				sBuffer.append("' ><u>");
				sBuffer.append(friendDinamicInfo.getToName() == null ? ""
						: friendDinamicInfo.getToName());
				sBuffer.append("</u></a>");
				sBuffer.append("魅力+");
				sBuffer.append(friendDinamicInfo.getGlamour());
				sBuffer.append("，魅点+ ");
				sBuffer.append(friendDinamicInfo.getMobileCoin());
				sBuffer.append("，两人亲密+");
				sBuffer.append(friendDinamicInfo.getMarryValue());
				s = sBuffer.toString();
			}
		} catch (Exception e)
		{
		}
		// Returns the empty string if any step above throws, because s is only assigned after a
		// branch completes.
		return s;
	}

	/**
	 * @param textView
	 * @param content
	 * @param friendDinamicInfo
	 * @param mode_day
	 */
	public void setHtmlTextview(TextView textView, String content,
			FriendDinamicInfo friendDinamicInfo, boolean mode_day) {
		// Parses the HTML content, then rebuilds its spans so every link becomes a MyURLSpan
		// carrying the item and mode_day, and finally adds smiley spans.
		textView.setText(Html.fromHtml(content));
		//设置可点击
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		// Setting the movement method before reading the text back lets the TextView hold it as a
		// Spannable, which the check below needs; otherwise the links stay as the parser left
		// them.
		CharSequence text = textView.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// clearSpans drops every span copied from the parsed HTML, so only the MyURLSpan
			// objects added below remain before smileys are added.
			style.clearSpans();
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), context);
				myURLSpan.setFriendDinamicInfo(friendDinamicInfo);
				myURLSpan.setMode_day(mode_day);
				if (channelActivity != null) {

				}
				// The copy has the same characters as the parsed text, so each original span's
				// start and end can be reused directly.
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(faceUtil.addSmileySpans(style));
		}

	}

	/**
	 * Reports the current laid-out height of the content container, which is 0 until the view has
	 * been laid out.
	 */
	public int getSquareHeight() {
		return square_ll.getHeight();
	}

	/**
	 * The argument is passed straight to setVisibility, so callers pass View.VISIBLE, INVISIBLE or
	 * GONE.
	 */
	public void setFirstVisit(int visit) {
		view.setVisibility(visit);

	}

	/**
	 * Gives the content container 12dp of bottom padding and sets its other three paddings to 0.
	 */
	public void setLayoutPay() {
		int pading = Commtool.dip2px(context, 12);
		square_ll.setPadding(0, 0, 0, pading);
	}
}
