/*
 * Renders one row of a channel broadcast list from a FriendDinamicInfo item. init() inflates the
 * row layout into this view and caches its children. It has to run before setContent or
 * setFirstVisit, because both use those fields. setContent keeps the item and chooses by message
 * type which text to render, what colour to use and whether setComm adds sender badges and tap
 * handlers. setHtmlTextview turns the HTML text into link and smiley spans. The click listeners
 * read the friendDinamicInfo field when tapped, so they act on whatever item was bound most
 * recently.
 */
package os.xiehou360.im.mei.newincrease.widget.channel;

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
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class NewChannelItemView extends LinearLayout{

	/**
	 * Current item, replaced on every setContent; listeners installed by setComm read it at click
	 * time rather than capturing it.
	 */
	private FriendDinamicInfo friendDinamicInfo;

	private ImageView head_img;
	private ImageView auth_img;
	private ImageView ic_viptype;
	private ImageView img_quanzhan, 
			newman_img;
	private TextView title_tv;
	private UserNameTextView name_tv;
	private FrameLayout head_framelayout;

	private ProgressBar broadcast_progress;
	private ImageView broadcast_state_img;
	
	private TextView broadcast_conatent_tv;
    /**
     * Picked by setTextColor from the item's colour code; COLOR_SYSTEM and COLOR_NOMAR hold the
     * same value.
     */
    private int COLOR_MEILI = Color.parseColor("#A71BEA");
	private int COLOR_CAISHENG = Color.parseColor("#E25E00");
	private int COLOR_NOMAR = Color.parseColor("#666666");
	private int COLOR_SYSTEM  = Color.parseColor("#666666");
	private Context context;
	 
	private NewChannelActivity channelActivity;
	private View view;
	private ImageView img_head_decoration;
	/**
	 * Set true only by init() or setInit; isInit() lets a caller avoid inflating the layout into
	 * this view a second time.
	 */
	private boolean init;
	/**
	 * Read only in setComm, where true skips the master/admin badge branch and falls through to
	 * the plain auth badge.
	 */
	private boolean isTopMsg =false;// 置顶消息不显示身份图标
	private FaceUtil faceUtil;
	private Resources rs;

	public NewChannelItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public NewChannelItemView(Context context) {
		super(context);
		this.context=context;
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}
 
	public void setChannelActivity(NewChannelActivity channel) {
		this.channelActivity = channel;
	}
	
	public void setIsTopMsg(boolean isTop) {
		isTopMsg = isTop;
	}

	/**
	 * Inflating with this view as root attaches the layout, so a second call would add a duplicate
	 * set of children.
	 */
	public void init() {
		faceUtil = new FaceUtil(context);
		rs = context.getResources();
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_item_channel_item, this);
		head_img = (ImageView) findViewById(R.id.head_img);
		auth_img = (ImageView) findViewById(R.id.auth_img);
		ic_viptype = (ImageView) findViewById(R.id.ic_viptype);

		name_tv = (UserNameTextView) findViewById(R.id.name_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		img_quanzhan =(ImageView) findViewById(R.id.img_quanzhan);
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
	 * Example: type 20 with an empty uids string and body "hi" runs setComm, shows img_quanzhan
	 * and renders "hi". Its colour then comes from setTextColor.
	 */
	public void setContent(int postion,boolean top,FriendDinamicInfo info) {
		friendDinamicInfo = info;
		int type = friendDinamicInfo.getType();
		// A recycled row may still show badges from its previous item, so they are hidden first
		// and the later branches re-show only what applies.
		auth_img.setVisibility(View.GONE);
		ic_viptype.setVisibility(View.GONE);
		title_tv.setVisibility(View.GONE);
		img_quanzhan.setVisibility(View.GONE);
		
		
		broadcast_conatent_tv.setVisibility(View.VISIBLE);

		// State 1 shows the sending spinner and state 2 shows the failure icon. Any other value
		// leaves both indicators as they were.
		if (info.getBroadcastState() == 0) {// 0来源：别人
			broadcast_progress.setVisibility(View.GONE);
			broadcast_state_img.setVisibility(View.GONE);
		} else if (info.getBroadcastState() == 1) {// 1发送    
			broadcast_progress.setVisibility(View.VISIBLE);
			broadcast_state_img.setVisibility(View.GONE);
		} else if (info.getBroadcastState() == 2) {// 2发送失败
			broadcast_progress.setVisibility(View.GONE);
			broadcast_state_img.setVisibility(View.VISIBLE);
			broadcast_state_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                  if (channelActivity != null) {
				  }
				}
			});
		}
		 
		// Types 1 to 5 drop any tap handlers left from a previous binding and show the name in the
		// channel name colour.
		if (type == 1
				|| type == 2
				|| type == 3
				|| type == 4
				|| type == 5) {
			name_tv.setOnClickListener(null);
			head_framelayout.setOnClickListener(null);
			
			name_tv.setText(friendDinamicInfo.getName());// 用户名称
			broadcast_conatent_tv.setTextColor(COLOR_SYSTEM);
			name_tv.setTextColor(rs.getColor(R.color.color_channel_name));

			// Type 2 renders getDetail instead of getBody. Types 2, 3 and 4 pass the item to the
			// link spans, while 1 and 5 pass null. Null text becomes "" before it reaches
			// Html.fromHtml.
			if (type == 5) {
				setHtmlTextview(broadcast_conatent_tv,
						friendDinamicInfo.getBody() == null ? "":friendDinamicInfo.getBody(),null);
			} else if (type == 2) {
				setHtmlTextview(broadcast_conatent_tv,
						 friendDinamicInfo.getDetail() == null ? "":friendDinamicInfo.getDetail(),friendDinamicInfo);
			} else if (type == 1) {
				setHtmlTextview(broadcast_conatent_tv,
						friendDinamicInfo.getBody() == null ? "":friendDinamicInfo.getBody(),null);
			} else {// 其他操作
				setHtmlTextview(broadcast_conatent_tv,
						friendDinamicInfo.getBody() == null ? "":friendDinamicInfo.getBody(),friendDinamicInfo);
			}
			// Only types 2, 4 and 5 get setComm's badges, title and tap handlers.
			if (type == 2 || type == 4 || type == 5) {
			    setComm();	
			}
		} else {
			// When getUids is non-empty, Commtool.buildHtml merges the uids into the body before
			// rendering. Otherwise the body is rendered as is, and type 20 additionally shows
			// img_quanzhan.
			if (type == 10 || type == 12 || type == 20) {
				setComm();
				setTextColor(broadcast_conatent_tv, friendDinamicInfo);
				if (Commtool.stringValid(friendDinamicInfo.getUids())) {// UID不为空，有@人
					setHtmlTextview(broadcast_conatent_tv, Commtool.buildHtml(friendDinamicInfo.getBody(), friendDinamicInfo.getUids()), null);
				} else {
					if (Commtool.stringValid(friendDinamicInfo.getBody())) {
						if (type == 20) {
							img_quanzhan.setVisibility(View.VISIBLE);
						}
						setHtmlTextview(broadcast_conatent_tv, friendDinamicInfo.getBody(), null);
					} else {
						// Clears the text so a recycled row does not keep the previous item's
						// content.
						broadcast_conatent_tv.setText("");
					}
				}
			} else {
				
				name_tv.setOnClickListener(null);
				head_framelayout.setOnClickListener(null);
				name_tv.setText(friendDinamicInfo.getName() == null ? "":friendDinamicInfo.getName());// 用户名称
			}
		}

		// The avatar is cropped to a circle, shows a placeholder while loading and is cached on
		// disk in every form Glide supports.
		Glide.with(XiehouApplication.getInstance())
				.load(friendDinamicInfo.getHead())
				.transform(new CircleTransform(channelActivity))
				.placeholder(R.drawable.avatar)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(head_img);
		// setComm may have made auth_img visible for types 2, 4 and 5, so types 1 to 5 end with
		// the VIP icon, the auth badge and the title hidden.
		if (type == 1
				|| type == 2
				|| type == 3
				|| type == 4
				|| type == 5) {
            ic_viptype.setVisibility(View.GONE);
            auth_img.setVisibility(View.GONE);
            title_tv.setVisibility(View.GONE);
		}
        Commtool.setChannelHeadFrame(friendDinamicInfo.getAbox(), context, img_head_decoration);

		// Runs after the type branches, so it overrides COLOR_SYSTEM set for types 1 to 5. Colour
		// code 4 gives purple, 1 gives orange and anything else gives gray.
		setTextColor(broadcast_conatent_tv, friendDinamicInfo);	 
		
		// Returning true marks every long press on the content as handled.
		broadcast_conatent_tv.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				   return true;
			}
		});
		
		// Restores the VIP background to full opacity when it is shown; any exception here, such
		// as a missing background, is ignored.
		try {
			if (ic_viptype.getVisibility() == View.VISIBLE)
				ic_viptype.getBackground().setAlpha(255);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the newbie badge only when getNewbie() is 1, lets Commtool style the title, installs
	 * tap handlers, picks the identity badge and finally styles the VIP icon and name by VIP
	 * level.
	 */
	private void setComm() {
		newman_img.setVisibility(friendDinamicInfo.getNewbie() == 1 ? View.VISIBLE:View.GONE);
 
		Commtool.setChannelTitleBg(title_tv, friendDinamicInfo.getTitle());
		name_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check compares the sender's uid with the logged-in Uid kept in shared
				// preferences.
				if (!friendDinamicInfo.getUid().equals(SharedPreEditor.getUserInfo(context, "Uid"))) {// 进入别人头像
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(friendDinamicInfo.getUid());
					userInfo.setName(friendDinamicInfo.getName());
					userInfo.setHead(friendDinamicInfo.getHead());

					if (channelActivity != null && !"10000".equals(userInfo.getUid())) {
					}
				}
			}
		});

		head_framelayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (channelActivity == null) {
				}
			}
		});
		// Returning true consumes long presses on the avatar.
		head_framelayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
			    return true;
			}
		});

		// idType 2 shows the master icon and idType 1 the admin icon. idType 0, or any top
		// message, shows the generic auth icon, and only when getIsAuth() is at least 1.
		if (friendDinamicInfo.getIdType() >0 && !isTopMsg ) {
			auth_img.setVisibility(View.VISIBLE);
			auth_img.setImageResource(friendDinamicInfo.getIdType() == 2?R.drawable.ic_channel_master:R.drawable.ic_channel_admin);
		}else{
			auth_img.setImageResource(R.drawable.ic_useritem_auth);
			auth_img.setVisibility(friendDinamicInfo.getIsAuth()<=0?View.GONE:View.VISIBLE);
		}
		Commtool.setVipBg(friendDinamicInfo.getVipLevel(),ic_viptype);
		name_tv.setChannelBroadcastText(friendDinamicInfo.getName(),friendDinamicInfo.getVipLevel());
	}

	private void setTextColor(TextView tv, FriendDinamicInfo item) {
		if (item.getColor() == 4) { 
			tv.setTextColor(COLOR_MEILI);
		} else if (item.getColor() == 1) {
			tv.setTextColor(COLOR_CAISHENG);
		} else {
			tv.setTextColor(COLOR_NOMAR);
		}

	}
	/**
	 * Renders textStr as HTML and enables link taps. It then copies the text, strips every span
	 * from the copy and puts each URLSpan back as a MyURLSpan over the same range, set up for
	 * channel use. Smiley spans from FaceUtil are added last. friendDinamicInfo may be null.
	 */
	public void setHtmlTextview(TextView tevt, String textStr,FriendDinamicInfo friendDinamicInfo) {
		tevt.setText(Html.fromHtml(textStr));
		tevt.setMovementMethod(LinkMovementMethod.getInstance());
	    CharSequence text = tevt.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tevt.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// clearSpans also removes the styling spans that Html.fromHtml produced, so only the
			// link spans and the smiley spans survive.
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL(),context);
				myURLSpan.setFriendDinamicInfo(friendDinamicInfo);
				myURLSpan.setMode_day(true);
				myURLSpan.setChannel(true);// 群内聊天内容内URL设置
				if (channelActivity != null) {
				}
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tevt.setText(faceUtil.addSmileySpans(style));
		}

	}

	/**
	 * Uses the view cached by init(), so init() must have run first.
	 */
	public void setFirstVisit(int visibility) {
		view.setVisibility(visibility);
	}
 

}
