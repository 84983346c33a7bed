/*
 * Renders one entry of the channel message list: init inflates the item layout and caches its
 * child views, then setContent fills them from a FriendDinamicInfo and picks, by message type, the
 * text, colours, badges and click handlers. The send state switches between the progress spinner
 * and the retry icon. Retry taps, name and avatar taps, and long presses are passed to the
 * ChannelActivity given through setChannelActivity. setHtmlTextview turns an HTML body into
 * clickable text with MyURLSpan links and smileys. init must run before setContent, because the
 * view fields are only assigned there. setIsTopMsg should also come before setContent, since
 * setComm reads isTopMsg while binding.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.MyURLSpan;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class ChannelItemView extends LinearLayout {

	/**
	 * Set to true at the end of init(); setInit lets the caller reset it so it can tell whether
	 * the views still need inflating.
	 */
	private boolean init;
	private ImageView head_img;//头像
	private ImageView img_head_decoration;  // 头像框
	private ImageView auth_img;  // 加V

	private ImageView ic_viptype; // vip
	private UserNameTextView name_tv;//昵称
	private TextView title_tv;//麦力称号
	private ImageView img_quanzhan; // 群展
	private ImageView newman_img;//新人标签
	private TextView broadcast_conatent_tv;
	private FrameLayout head_framelayout;
	private ProgressBar broadcast_progress;//进度
	private ImageView broadcast_state_img;//发送失败 可以点击进行重试连接	
	private View view;
	private Resources rs; //资源对象
	/**
	 * Body text colours: setContent applies COLOR_SYSTEM for types 1 to 5, and setTextColor
	 * chooses among the other three.
	 */
	private int COLOR_MEILI = Color.parseColor("#A71BEA");
	private int COLOR_CAISHENG = Color.parseColor("#E25E00");
	private int COLOR_NOMAR = Color.parseColor("#666666");
	private int COLOR_SYSTEM = Color.parseColor("#666666");

	private FriendDinamicInfo friendDinamicInfo;
	private Context context;
	private ChannelActivity channelActivity;
	private FaceUtil faceUtil;

	/**
	 * When true, a tap on the avatar opens the user page, a long press on the avatar does nothing,
	 * and setComm shows no master or admin badge.
	 */
	private boolean isTopMsg = false;  // 是否是第一条消息

	public ChannelItemView(Context context) {
		super(context);
		this.context = context;
	}

	public ChannelItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * @return --是否进行了初始化
	 */
	public boolean isInit() {
		return init;
	}

	/**
	 * 设置初始化的状态 --false为没有执行初始化 --true为执行完成初始化
	 * 
	 * @param --其中的值为true或者false
	 */
	public void setInit(boolean init) {
		this.init = init;
	}

	public void setChannelActivity(final ChannelActivity channel) {
		this.channelActivity = channel;
	}

	/**
	 * @param isTop
	 *            是否是第一条消息
	 */
	public void setIsTopMsg(boolean isTop) {
		isTopMsg = isTop;

	}

	/**
	 * Inflates list_item_channel_item as children of this view and looks up every child the binder
	 * touches; until this runs those fields are null and setContent would throw. It also creates
	 * the FaceUtil and Resources used while binding.
	 */
	public void init() {
		faceUtil = new FaceUtil(context);
		rs = context.getResources();
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layoutInflater.inflate(R.layout.list_item_channel_item, this);

		head_img = (ImageView) findViewById(R.id.head_img);
		auth_img = (ImageView) findViewById(R.id.auth_img);
		ic_viptype = (ImageView) findViewById(R.id.ic_viptype);
		name_tv = (UserNameTextView) findViewById(R.id.name_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		img_quanzhan = (ImageView) findViewById(R.id.img_quanzhan);
		newman_img = (ImageView) findViewById(R.id.newman_img);
		broadcast_conatent_tv = (TextView) findViewById(R.id.broadcast_conatent_tv);
		head_framelayout = (FrameLayout) findViewById(R.id.head_framelayout);
		broadcast_progress = (ProgressBar) findViewById(R.id.broadcast_progress);
		broadcast_state_img = (ImageView) findViewById(R.id.broadcast_state_img);
		view = findViewById(R.id.view);
		img_head_decoration = (ImageView) findViewById(R.id.img_head_decoration);
		init = true;
	}

	/**
	 * Badges are hidden first so a reused item drops those of its previous message; setComm can
	 * turn them back on. postion and top are only used to hand them back to resend.
	 */
	public void setContent(final int postion, final boolean top,
			final FriendDinamicInfo info) {
		friendDinamicInfo = info;
		final int type = friendDinamicInfo.getType();
		auth_img.setVisibility(View.GONE);
		ic_viptype.setVisibility(View.GONE);
		title_tv.setVisibility(View.GONE);
		img_quanzhan.setVisibility(View.GONE);
		broadcast_conatent_tv.setVisibility(View.VISIBLE);
		// Send state 0 means sent, 1 sending and 2 failed; any other value leaves the spinner and
		// retry icon as the previous binding left them.
		if (info.getBroadcastState() == 0) {// 成功

			broadcast_progress.setVisibility(View.GONE);
			broadcast_state_img.setVisibility(View.GONE);
		} else if (info.getBroadcastState() == 1) {// 正在发送中，显示进度
			broadcast_progress.setVisibility(View.VISIBLE);
			broadcast_state_img.setVisibility(View.GONE);
		} else if (info.getBroadcastState() == 2) {// 发送失败
			broadcast_progress.setVisibility(View.GONE);
			broadcast_state_img.setVisibility(View.VISIBLE);

			// The listener reads the friendDinamicInfo field at tap time, so it resends the
			// message bound then, together with the postion and top of this call.
			broadcast_state_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (channelActivity != null) {
						channelActivity.resend(postion, top,friendDinamicInfo);
					}
				}
			});
		}
		// Types 1 to 5 are system messages: the name and avatar get no click handler, and the name
		// uses the channel name colour.
		if (type == 1
				|| type == 2
				|| type == 3
				|| type == 4
				|| type == 5) {
			
			// 系统消息
			name_tv.setOnClickListener(null);
			head_framelayout.setOnClickListener(null);
			name_tv.setText(friendDinamicInfo.getName());
			broadcast_conatent_tv.setTextColor(COLOR_SYSTEM);
			name_tv.setTextColor(rs.getColor(R.color.color_channel_name));
			// Types 5 and 1 show the body with null replaced by "" and give the link spans no
			// message. Type 2 shows the detail, and types 3 and 4 the body; both pass the message
			// on to each MyURLSpan.
			if (type == 5) {
				// 可包含系统消息(超链接)
				setHtmlTextview(broadcast_conatent_tv,
						friendDinamicInfo.getBody() == null ? "" : friendDinamicInfo.getBody(), null);
			} else if (type == 2) {
				setHtmlTextview(broadcast_conatent_tv,
						friendDinamicInfo.getDetail(), friendDinamicInfo);
			} else if (type == 1){
				setHtmlTextview(broadcast_conatent_tv,
						friendDinamicInfo.getBody() == null ? "" : friendDinamicInfo.getBody(), null);
			}else {
				setHtmlTextview(broadcast_conatent_tv,
						friendDinamicInfo.getBody(), friendDinamicInfo);
			}
			// Of the system types, only 2, 4 and 5 get setComm, which replaces the null click
			// handlers set above with the user handlers.
			if (type == 2
					|| type == 4
					|| type == 5) {
				setComm();
			}

		} else if (type == 10
				|| type == 12
				|| type == 20) {
			// Types 10, 12 and 20 are user messages. When uids are present, the body is turned
			// into HTML by Commtool.buildHtml; otherwise the plain body is used, and an empty body
			// clears the text.
			setComm();
			setTextColor(broadcast_conatent_tv, friendDinamicInfo);
			if (Commtool.stringValid(friendDinamicInfo.getUids())) {
				setHtmlTextview(broadcast_conatent_tv, Commtool.buildHtml(
						friendDinamicInfo.getBody(),
						friendDinamicInfo.getUids()), null);
			} else {
				if (Commtool.stringValid(friendDinamicInfo.getBody())) {
					if (type == 20) {
						// The group-show icon appears only for type 20 with a non-empty body and
						// no uids.
						img_quanzhan.setVisibility(View.VISIBLE); // 显示群展
					}
					setHtmlTextview(broadcast_conatent_tv,
							friendDinamicInfo.getBody(), null);
				} else {
					broadcast_conatent_tv.setText("");
				}
			}
		} else {
			// Any other type only sets the name, shown as "" when null, and clears the click
			// handlers.
			name_tv.setOnClickListener(null);
			head_framelayout.setOnClickListener(null);
			name_tv.setText(friendDinamicInfo.getName() == null ? ""
					: friendDinamicInfo.getName());
		}
		// Glide loads the avatar with the application as lifecycle owner, crops it round through
		// CircleTransform, and shows the default avatar until it arrives.
		Glide.with(XiehouApplication.getInstance())
		.load(friendDinamicInfo.getHead())
		.transform(new CircleTransform(channelActivity))
		.placeholder(R.drawable.avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(head_img);
		
		// For types 1 to 5 this hides the VIP, auth and title views again, even after setComm
		// showed them, so system messages never display them.
		if (type == 2
				|| type == 4
				|| type == 1
				|| type == 3
				|| type == 5) {

			ic_viptype.setVisibility(View.GONE);
			auth_img.setVisibility(View.GONE);
			title_tv.setVisibility(View.GONE);
		}

		// 设置头像框
		Commtool.setChannelHeadFrame(friendDinamicInfo.getAbox(), context,
				img_head_decoration);

		// This runs for every type, so the body's final colour comes from info.getColor() as
		// mapped in setTextColor.
		setTextColor(broadcast_conatent_tv, friendDinamicInfo);

		// A long press opens the report dialog for the message passed to this call and returns
		// true to consume the event.
		broadcast_conatent_tv.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				channelActivity.showReportDialog(info);
				return true;
			}
		});

		// ic_viptype is hidden at the start of each bind and only setVipBg can show it; any
		// exception is ignored, such as one raised when no background is set.
		try {
			if (ic_viptype.getVisibility() == View.VISIBLE) {
				ic_viptype.getBackground().setAlpha(255);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fills the user parts of a message: newbie tag, title background, name and avatar handlers,
	 * auth or admin badge, VIP badge and the styled name.
	 */
	private void setComm() {

		// 新人标签
		if (friendDinamicInfo.getNewbie() == 1) {
			newman_img.setVisibility(View.VISIBLE);
		} else {
			newman_img.setVisibility(View.GONE);
		}
		Commtool.setChannelTitleBg(title_tv, friendDinamicInfo.getTitle());
		name_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on someone other than the logged-in user (compared with the "Uid" stored
				// by SharedPreEditor) builds a UserInfo and adds it as a contact, except for uid
				// "10000".
				if (!friendDinamicInfo.getUid().equals(
						SharedPreEditor.getUserInfo(context, "Uid"))) {
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(friendDinamicInfo.getUid());
					userInfo.setName(friendDinamicInfo.getName());
					userInfo.setHead(friendDinamicInfo.getHead());
					if (channelActivity != null && !"10000".equals(userInfo.getUid())) {
						channelActivity.addContacts(userInfo);
					}
				}
			}
		});

		head_framelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (channelActivity != null) {
					// On the top message an avatar tap opens the profile; on any other message it
					// shows the normal operation menu for that uid.
					if (isTopMsg) {
						channelActivity.goUserInfoPage(friendDinamicInfo);
					} else {
						channelActivity.showNormalOperation(friendDinamicInfo
								.getUid());
					}
				}
			}
		});

		head_framelayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The long press asks for the user's state only on messages that are not the top
				// one, and always consumes the event.
				if (channelActivity != null && !isTopMsg) {
					channelActivity.sendGetUserState(friendDinamicInfo.getUid());
				}
				return true;
			}
		});

		// A positive idType on a non-top message shows the master icon for 2 and the admin icon
		// for any other positive value; otherwise the generic auth icon shows only when isAuth is
		// above 0.
		if (friendDinamicInfo.getIdType() > 0 && !isTopMsg) {
			auth_img.setVisibility(View.VISIBLE);
			auth_img
					.setImageResource((friendDinamicInfo.getIdType() == 2 ? R.drawable.ic_channel_master
							: R.drawable.ic_channel_admin));
		} else {
			auth_img.setImageResource(R.drawable.ic_useritem_auth);
			auth_img
					.setVisibility(friendDinamicInfo.getIsAuth() > 0 ? View.VISIBLE
							: View.GONE);
		}
		Commtool.setVipBg(friendDinamicInfo.getVipLevel(), ic_viptype);

		name_tv.setChannelBroadcastText(friendDinamicInfo.getName(),
				friendDinamicInfo.getVipLevel());
	}

	/**
	 * The colour code sets the text colour: 4 gives purple #A71BEA, 1 gives orange #E25E00, and
	 * any other value gives grey #666666.
	 */
	private void setTextColor(TextView textView, FriendDinamicInfo info) {
		if (info.getColor() == 4) { // 魅力值
			textView.setTextColor(COLOR_MEILI);
		} else if (info.getColor() == 1) { // 财圣
			textView.setTextColor(COLOR_CAISHENG);
		} else {// 默认普通色
			textView.setTextColor(COLOR_NOMAR);
		}
	}

	public void setHtmlTextview(TextView textView, String content,
			FriendDinamicInfo friendDinamicInfo) {
		// Parses the HTML and enables link clicks. If the result is Spannable, each URLSpan is
		// rebuilt as a MyURLSpan over the same range; otherwise the parsed text stays as it is.
		textView.setText(Html.fromHtml(content));
		textView.setMovementMethod(LinkMovementMethod.getInstance());// 开启超链接支持点击
		CharSequence text = textView.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// clearSpans removes every span from the copy, so HTML styling other than links is
			// dropped and the original URLSpans do not remain beside the new ones.
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				// Each link gets its URL, the context, the message (which may be null), day mode
				// and the channel flag.
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), context);
				myURLSpan.setFriendDinamicInfo(friendDinamicInfo);
				myURLSpan.setMode_day(true);
				myURLSpan.setChannel(true);
				if (channelActivity != null) {
				}
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Smiley spans are added last, on top of the rebuilt link text.
			textView.setText(faceUtil.addSmileySpans(style));
		}
	}

	/**
	 * 设置分隔视图的可见性
	 * 
	 * @param visit
	 */
	public void setFirstVisit(int visit) {
		// visit is a View visibility constant such as View.VISIBLE or View.GONE, applied to the
		// separator view.
		view.setVisibility(visit);
	}

}
