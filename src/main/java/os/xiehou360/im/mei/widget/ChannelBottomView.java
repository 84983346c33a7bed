/*
 * Drives the bottom input bar of a channel screen, where the user types text, inserts faces,
 * @-mentions users and sends either a plain channel message or a paid broadcast. The bar slides
 * between two layouts: a gift/queue mode and a typing mode with the face and send buttons. Touch
 * events, keyboard resizes and handler messages move it from one mode to the other. Broadcast
 * types come from the local database, or from the server through BroadcastOperation. Operation
 * callbacks (despatch, handleErrorInfo, sendErrorInfo) only post Messages, so initHandler's
 * handler does all UI work on the main thread. setActivity must run before touches, clicks or
 * sends, because nearly every path dereferences channelActivity.
 */
package os.xiehou360.im.mei.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationService;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.BroadcastOperation;
import com.cn.nortenex.andengine.entity.ChannelOperation;
import com.cn.nortenex.andengine.factory.HttpMsg_Broadcast;
import com.cn.nortenex.andengine.factory.RequestTypeCode;
import com.cn.nortenex.andengine.model.BroadcastTypeInfo;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.ChannelActivity;
import os.xiehou360.im.mei.activity.channel.ChatMessageActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.BroadcastTypeDao;
import os.xiehou360.im.mei.db.RecentContactsDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.BroadcastType;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;

public class ChannelBottomView extends LinearLayout implements
		View.OnClickListener, BroadcastType,HttpMsg_Broadcast,RequestTypeCode {
	// 是否是置顶状态，置顶状态下输入长度受限，且置顶按钮为红色
	private boolean istop;
	/**
	 * Message input; its length filter is 200 chars in ordinary mode and 50 in top mode, switched
	 * by onClick, resetType and initState.
	 */
	public EditText broadcast_et;
	/**
	 * Broadcast type used by send() and buildBroadcast(); it stays null until broadcastHashMap has
	 * an entry for current_type, and send() refuses to proceed while it is null.
	 */
	private BroadcastTypeInfo currentTypeInfo;
	private ImageButton img_broadcast_top, img_broadcast_face,img_broadcast_gift,
			img_broadcast_send,img_broadcast_list_queue,img_broadcast_msg;
	private BroadcastTypeDao broadcastTypeDao;
	private FaceUtil faceUtil;
	private FrameLayout send_msg_ll,fl_channel_msg;
	private TextView text_limit_tv,msg_unread_tv;

	/**
	 * Raw type list, loaded from BroadcastTypeDao or from the server result in handler case 1701;
	 * setHashmap indexes it.
	 */
	private List<BroadcastTypeInfo> broadcastTypeInfos;
	/**
	 * Type lookup table: entries of type 14 are keyed by their code, all others by their type, so
	 * showBroadcastType(14, code) and showBroadcastType(type, 0) share one map.
	 */
	private HashMap<Integer, BroadcastTypeInfo> broadcastHashMap;

	/**
	 * 10 for an ordinary message, 15 for a top broadcast (see getBroadcastType); afterTextChanged
	 * and send() choose their length limits from it.
	 */
	private int current_type = 10;
	private ChannelActivity channelActivity;
	private String defaulttext;
	public List<UserInfo> userInfos = new ArrayList<UserInfo>();
	private Handler handler;
	/**
	 * Only the first successful server type list in handler case 1701 re-selects the current type;
	 * later reloads just refresh the map.
	 */
	private boolean first = true;
	private int screenWidth;

	public RelativeLayout face_operation_rl;
	public ScrollFaceOperation scrollface_operation;

	private RecentContactsDao recentContactsDao;
	/**
	 * Message.what for publish failures reported through sendErrorInfo.
	 */
	private final int PUBLISH_ERROR = 100001;
	private FrameLayout conferenceNotifyFl;
	private ImageView conferenceNotifyIv, gift_msg_unread_iv;

	public boolean recordError;
	/**
	 * Selects which price colour showBroadcastType writes into its label markup.
	 */
	private boolean mode_day = true;
	/**
	 * Set by setForbid; disables typing and sending, and makes the face button do nothing.
	 */
	private boolean mIsForbid = false;
	
	public ChannelBottomView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The input and the send button are disabled together and the hint is refreshed; send() also
	 * checks mIsForbid, so a send that still gets called is refused.
	 */
	public void setForbid(boolean isForbid){
		mIsForbid = isForbid;
		broadcast_et.setEnabled(!mIsForbid);
		setInputHint();
		img_broadcast_send.setEnabled(!mIsForbid);
	}
	
	/**
	 * Hint priority is forbid, then top mode, then the ordinary prompt, so a muted user sees the
	 * muted hint even while istop is true.
	 */
	private void setInputHint() {
		if (mIsForbid){
			broadcast_et.setHint("您已处于禁言状态");
		} else if (istop) {
			broadcast_et.setHint(Html
					.fromHtml("全站广播: <font color='#E2434A'>60</font> 钻石/条"));
		} else {
			broadcast_et.setHint("和大家说点什么吧…");
		}
	}

	public ChannelBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The layout must be inflated before findWidget, because findViewById searches this view's
	 * inflated children. Both DAOs share the application's SQLite instance. The handler is created
	 * last, but before any network request can call back.
	 */
	public void init(Context context) {
		LayoutInflater.from(getContext()).inflate(R.layout.include_channel_bottom, this);
		faceUtil = new FaceUtil(context);
		broadcastTypeInfos = new ArrayList<BroadcastTypeInfo>();
		broadcastTypeDao = new BroadcastTypeDao((XiehouApplication.getInstance().getSqliteInstance()));
		recentContactsDao = new RecentContactsDao((XiehouApplication.getInstance().getSqliteInstance()));

		userconfigShareprefence = new UserconfigShareprefence(context);

		findWidget(context);
		initWidget();

		initHandler();
	}

	/**
	 * A liver sees the down-wheat icon with the unread badge hidden; everyone else sees the gift
	 * icon, with the badge decided by showGiftMsgLabel.
	 */
	public void setIsLiver(boolean isLiver) {
		if (isLiver) {
			gift_msg_unread_iv.setVisibility(View.INVISIBLE);
			img_broadcast_gift
					.setImageResource(R.drawable.ic_channel_down_wheat);
		} else {
			showGiftMsgLabel();
			img_broadcast_gift
					.setImageResource(R.drawable.ic_channel_sendgift_bottom);
		}
	}

	/**
	 * The "broast_color" preference picks the input colour: 4 gives purple, 1 gives orange, and
	 * any other value, including the default 0, gives grey.
	 */
	public void setTextColor() {

		int COLOR_MEILI = Color.parseColor("#A71BEA");
		int COLOR_CAISHENG = Color.parseColor("#E25E00");
		int COLOR_NOMOR = Color.parseColor("#666666");

		int color = userconfigShareprefence.getIntValue("broast_color",0);
		if (color == 4) {
			broadcast_et.setTextColor(COLOR_MEILI);
		} else if (color == 1) {
			broadcast_et.setTextColor(COLOR_CAISHENG);
		} else {
			broadcast_et.setTextColor(COLOR_NOMOR);
		}
	}

	public void setDefaultinfo(Intent intent) {
		if (intent.getExtras() != null) {
			if (intent.getExtras().get("userInfos") != null) {
				userInfos = (List<UserInfo>) intent.getExtras().get("userInfos");
			} else {
				userInfos = new ArrayList<UserInfo>();
			}
			if (userInfos.size() > 0) {
				StringBuffer stringBuffer = new StringBuffer();
				for (UserInfo u : userInfos) {
					stringBuffer.append(u.getName() == null ? ""
							: "@" + u.getName());

				}
				 broadcast_et.setText(stringBuffer.toString());
				 Editable ea = broadcast_et.getText();
				 Selection.setSelection(ea, ea.length());
			}
		}
		defaulttext = intent.getStringExtra("text");
		if (defaulttext != null) {
			broadcast_et.setText(defaulttext);
			Editable ea = broadcast_et.getText();
			Selection.setSelection(ea, ea.length());
		}
	}

	/**
	 * Preference wrapper created in init; buildBroadcast recreates it only if it is null.
	 */
	UserconfigShareprefence userconfigShareprefence;

	/**
	 * Restores top mode, the text (re-rendered with smiley spans), the mention list and the chosen
	 * type. Any exception during the restore is swallowed, which can leave the state only partly
	 * restored. It then loads the type list, and opens the keyboard if the restored text is not
	 * blank.
	 */
	public void getDataFromSavedInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			istop = savedInstanceState.getBoolean("istop");
			try {
				if (savedInstanceState.getString("text") != null) {
					broadcast_et.setText(faceUtil.addSmileySpans(savedInstanceState.getString("text")));
				}

				userInfos = (List<UserInfo>) savedInstanceState.get("userInfos");
				if (userInfos == null) {
					userInfos = new ArrayList<UserInfo>();
				}
				currentTypeInfo = (BroadcastTypeInfo) savedInstanceState.get("currentTypeInfo");
			} catch (Exception e) {

			}
		}
		broadcastTypeInfos = broadcastTypeDao.getBroadcastTypeList();
		// The cached list is used only when it is non-empty and the "broadcast_type_new" flag is
		// at least 1; otherwise the list is fetched again.
		if (broadcastTypeInfos.size() != 0 && userconfigShareprefence.getIntConfig("broadcast_type_new", 0) >= 1) {
			setHashmap();
			getBroadcastType();
		} else {
			// The flag is set before the request, so later restores read the database; the server
			// result arrives in handler case 1701.
			userconfigShareprefence.setIntConfig("broadcast_type_new", 2);
			getBroadTypefromserver();
		}

		if (!broadcast_et.getText().toString().trim().equals("")) {
			Commtool.openKeybord(channelActivity, broadcast_et);
		}
	}
	
	/**
	 * Returns to ordinary mode: top off, 200-char filter, grey top icon, type 10 looked up again.
	 */
	private void resetType(){
		istop = false;
		broadcast_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
		setBroadcastTopImage(istop);
		getBroadcastType();
	}

	/**
	 * Request tag 1701 makes despatch post a Message with what 1701, which the handler treats as a
	 * fresh type list; the uid is read through channelActivity, so setActivity must already have
	 * run.
	 */
	private void getBroadTypefromserver() {

		BroadcastOperation broadcastOperation = new BroadcastOperation(
				XiehouApplication.getInstance(), this,
				1701);
		broadcastOperation.getPayList(SharedPreEditor.getUserInfo(
				channelActivity, "Uid"));
	}

	@SuppressLint("UseSparseArrays")
	private void setHashmap() {
		broadcastHashMap = new HashMap<Integer, BroadcastTypeInfo>();
		for (BroadcastTypeInfo broadcastTypeInfo : broadcastTypeInfos) {
			if (broadcastTypeInfo.getType() == 14) {
				broadcastHashMap.put(broadcastTypeInfo.getCode(),
						broadcastTypeInfo);
			} else {
				broadcastHashMap.put(broadcastTypeInfo.getType(),
						broadcastTypeInfo);
			}
		}
	}


	/**
	 * Maps top mode to type 15 and ordinary mode to type 10, records it in current_type, then
	 * resolves currentTypeInfo.
	 */
	private void getBroadcastType() {
		int type;
		if (istop) {// 置顶
			type = 15;
		} else {
			type = 10;
		}
		
		current_type = type;
		showBroadcastType(type, 0);
	}

	/**
	 * 设置广播类型
	 * 
	 * @param type
	 *            广播类型
	 * @param code
	 *            类型14时对应的code
	 */
	private void showBroadcastType(int type, int code) {
		// Nothing happens until setHashmap has built the map; the type-14 branch looks up by code
		// instead of type.
		if (broadcastHashMap != null) {
			if (type == 14) {
				currentTypeInfo = broadcastHashMap.get(code);
			} else {
				currentTypeInfo = broadcastHashMap.get(type);
			}

			// The label is price markup, e.g. name, " : ", coloured price, then "魔豆/条" when
			// costType is 1 or "钻石/条" otherwise; type 10 gets an empty label.
			if (currentTypeInfo != null) {
				StringBuffer sBuffer = new StringBuffer();
				if (type == 10) {
					sBuffer.append("");
				} else {
					sBuffer.append(currentTypeInfo.getName() == null ? ""
							: currentTypeInfo.getName());
					sBuffer.append(" : ");
					sBuffer.append(mode_day ? "<font color='#e43123'>" : "<font color='#b2d7cd'>");
					sBuffer.append(currentTypeInfo.getPrice() + "</font>");
					sBuffer.append(currentTypeInfo.getCostType() == 1 ? "魔豆/条"
							: "钻石/条");
				}
			} else {
				// A type missing from the map triggers a server reload; case 1701 then rebuilds
				// the map.
				getBroadTypefromserver();
			}
		}
	}

	/**
	 * screenHeight is accepted but not stored; screenWidth is used later to size the face panel in
	 * InitFace.
	 */
	public void setActivity(ChannelActivity squareActivity,
			int screenWidth, int screenHeight) {
		this.channelActivity = squareActivity;
		this.screenWidth = screenWidth;
	}

	
	/**
	 * The badge caps at "99+", e.g. 150 shows "99+" and 42 shows "42"; zero or negative counts
	 * hide it.
	 */
	public void setUnReadMsgCnt(int unread){
		if (unread > 0){
			msg_unread_tv.setVisibility(View.VISIBLE);
			if (unread > 99){
				msg_unread_tv.setText("99+");
			} else {
				msg_unread_tv.setText(""+unread);
			}
		} else {
			msg_unread_tv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads isQueueChannel from the activity, so setActivity must have run first.
	 */
	public void setListQueueView(){
		if (channelActivity.isQueueChannel){
			img_broadcast_list_queue.setVisibility(View.VISIBLE);
		} else {
			img_broadcast_list_queue.setVisibility(View.GONE);
		}
	}
	
	public void showConferenceNotification() {
		conferenceNotifyIv.setVisibility(View.VISIBLE);
	}

	public void hideConferenceNotification() {
		conferenceNotifyIv.setVisibility(View.GONE);
	}

	/**
	 * Binds every widget from the inflated layout; the top button starts hidden and appears only
	 * once the user touches the input.
	 */
	private void findWidget(Context context) {
		img_broadcast_face = (ImageButton) findViewById(R.id.img_broadcast_face);
		img_broadcast_top = (ImageButton) findViewById(R.id.img_broadcast_top);
		img_broadcast_gift = (ImageButton) findViewById(R.id.img_broadcast_gift);
		img_broadcast_send = (ImageButton) findViewById(R.id.img_broadcast_send);
		img_broadcast_list_queue = (ImageButton) findViewById(R.id.img_broadcast_list_queue);
		text_limit_tv = (TextView) findViewById(R.id.text_limit_tv);
		broadcast_et = (EditText) findViewById(R.id.broadcast_et);
		send_msg_ll = (FrameLayout) findViewById(R.id.send_msg_ll);
		scrollface_operation = (ScrollFaceOperation) findViewById(R.id.scrollface_operation);
		face_operation_rl = (RelativeLayout) findViewById(R.id.face_operation_rl);
		
		img_broadcast_top.setVisibility(View.GONE);
		
		fl_channel_msg = (FrameLayout) findViewById(R.id.fl_channel_msg);
		img_broadcast_msg = (ImageButton) findViewById(R.id.img_broadcast_msg);
		msg_unread_tv = (TextView) findViewById(R.id.msg_unread_tv);
		gift_msg_unread_iv = (ImageView) findViewById(R.id.gift_msg_unread_img); 
		
		conferenceNotifyFl = (FrameLayout) findViewById(R.id.conference_notify_fl);
		conferenceNotifyIv = (ImageView) findViewById(R.id.conference_notify_iv);
	}

	/**
	 * One click listener (this.onClick) serves all buttons and dispatches on view id.
	 */
	private void initWidget() {
		img_broadcast_face.setOnClickListener(this);
		img_broadcast_top.setOnClickListener(this);
		img_broadcast_gift.setOnClickListener(this);
		img_broadcast_send.setOnClickListener(this);
		img_broadcast_list_queue.setOnClickListener(this);
		img_broadcast_msg.setOnClickListener(this);
		
		conferenceNotifyFl.setOnClickListener(this);
		broadcast_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing closes the face container whenever the face scroller itself is hidden.
				if (scrollface_operation.getVisibility() == View.GONE) {
					face_operation_rl.setVisibility(View.GONE);
				}
				// Top mode shows a countdown from 40 chars against a limit of 50, e.g. 45 chars
				// shows "5". Ordinary mode counts from 190 against 200, e.g. 195 shows "5".
				if (current_type == 15) {
					if (broadcast_et.getText().toString().length() >= 40) {

						text_limit_tv.setVisibility(View.VISIBLE);
						text_limit_tv.setText(String.valueOf(50
								- broadcast_et.getText().toString().length()));
					} else {
						text_limit_tv.setVisibility(View.GONE);
					}
				} else {
					if (broadcast_et.getText().toString().length() >= 190) {
						text_limit_tv.setVisibility(View.VISIBLE);
						text_limit_tv.setText(String.valueOf(200
								- broadcast_et.getText().toString().length()));
					} else {
						text_limit_tv.setVisibility(View.GONE);
					}

				}

			}
		});

		// On ACTION_DOWN the bar switches into typing mode: scroll down, open the keyboard, reset
		// colour and hint, hide the message frame, show the top button and close the face panel.
		// Returning false lets the EditText still handle focus and cursor placement.
		broadcast_et.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					channelActivity.scroToBottom();
					channelActivity.hideEventImg();
					Commtool.openKeybord(channelActivity, broadcast_et);
					setTextColor();
					setInputHint();
					fl_channel_msg.setVisibility(View.GONE);
					img_broadcast_top.setVisibility(View.VISIBLE);
					img_broadcast_face.setImageResource(R.drawable.ic_channel_face);
					scrollface_operation.setVisibility(View.GONE);
					face_operation_rl.setVisibility(View.GONE);
					
					gift_msg_unread_iv.setVisibility(View.GONE);
					
					hideSendGiftView();
				}
				return false;
			}
		});

		// Same switch as the touch handler, except that the gift badge is not hidden; returning
		// false keeps the default long-press selection behaviour.
		broadcast_et.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Commtool.openKeybord(channelActivity, broadcast_et);
				channelActivity.scroToBottom();
				channelActivity.hideEventImg();
				setTextColor();
				setInputHint();
				fl_channel_msg.setVisibility(View.GONE);
				img_broadcast_top.setVisibility(View.VISIBLE);
				img_broadcast_face.setImageResource(R.drawable.ic_channel_face);
				scrollface_operation.setVisibility(View.GONE);
				face_operation_rl.setVisibility(View.GONE);
				
				hideSendGiftView();
				
				return false;
			}

		});
	}

	/**
	 * One params object is shared by hideSendGiftView and showSendGiftView; each sets its own
	 * margins in px converted from dp before applying it to send_msg_ll.
	 */
	private LinearLayout.LayoutParams mSendParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	
	
	/**
	 * Runs only when the face button is not visible, i.e. from gift mode. Gift (and queue, in
	 * queue channels) slide 74dp right over 200ms. When the gift animation ends, gift is hidden
	 * and the face and send views slide in from 74dp.
	 */
	private void hideSendGiftView(){
		if (img_broadcast_face.getVisibility() != View.VISIBLE){
			img_broadcast_face.setVisibility(View.VISIBLE);
			send_msg_ll.setVisibility(View.VISIBLE);
			mSendParams.rightMargin = Commtool.dip2px(channelActivity, 12);
			mSendParams.topMargin = Commtool.dip2px(channelActivity, 12);
			send_msg_ll.setLayoutParams(mSendParams);
			if (channelActivity.isQueueChannel){
				ObjectAnimator transAnimator1 = ObjectAnimator.ofFloat(img_broadcast_list_queue, "translationX", Commtool.dip2px(channelActivity, 74));
				transAnimator1.setDuration(200);
				transAnimator1.start();
				transAnimator1.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						img_broadcast_list_queue.setVisibility(View.GONE);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
			}
			
			ObjectAnimator transAnimator = ObjectAnimator.ofFloat(img_broadcast_gift, "translationX", Commtool.dip2px(channelActivity, 74));
			transAnimator.setDuration(200);
			transAnimator.start();
			transAnimator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					img_broadcast_gift.setVisibility(View.GONE);
					
					showViewAnim(img_broadcast_face);
					showViewAnim(send_msg_ll);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		}
	}
	
	
	/**
	 * Slides a view from +74dp back to 0 over 200ms and marks it visible at the end.
	 */
	private void showViewAnim(final View view) {
		ObjectAnimator transAnimator = ObjectAnimator.ofFloat(view, "translationX", Commtool.dip2px(channelActivity, 74), 0);
		transAnimator.setDuration(200);
		transAnimator.start();
		transAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}
	
	
	/**
	 * Reverse of hideSendGiftView: the send margin narrows to 6dp, the top button and message
	 * frame switch, and face and send slide out. Only the send animation chains into showGiftView,
	 * so the gift slides in after the send view has left.
	 */
	private void showSendGiftView(){
		mSendParams.rightMargin = Commtool.dip2px(channelActivity, 6);
		mSendParams.topMargin = Commtool.dip2px(channelActivity, 12);
		send_msg_ll.setLayoutParams(mSendParams);
		if(img_broadcast_top.getVisibility() == View.VISIBLE){
			img_broadcast_top.setVisibility(View.GONE);
		}
		
		fl_channel_msg.setVisibility(View.VISIBLE);
		
		
		hideViewAnim(img_broadcast_face, false);
		hideViewAnim(send_msg_ll, true);
	}
	
	/**
	 * Guarded by the gift button's visibility, so repeated calls while it is shown do nothing. It
	 * refreshes the badge, then slides gift (and queue, in queue channels) back from 74dp to 0.
	 */
	private void showGiftView(){
		if (img_broadcast_gift.getVisibility() != View.VISIBLE){
			img_broadcast_gift.setVisibility(View.VISIBLE);
			
			showGiftMsgLabel();
			
			if (channelActivity.isQueueChannel){
				ObjectAnimator transAnimator1 = ObjectAnimator.ofFloat(img_broadcast_list_queue, "translationX", Commtool.dip2px(channelActivity, 74), 0);
				transAnimator1.setDuration(200);
				transAnimator1.start();
				transAnimator1.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {	
						img_broadcast_list_queue.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
			}
			
			ObjectAnimator transAnimator = ObjectAnimator.ofFloat(img_broadcast_gift, "translationX", Commtool.dip2px(channelActivity, 74), 0);
			transAnimator.setDuration(200);
			transAnimator.start();
			transAnimator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					img_broadcast_gift.setVisibility(View.VISIBLE);
					
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		}
	}
	
	/**
	 * Slides a view out to +74dp, then hides it; with next true, showGiftView starts only after
	 * this animation ends.
	 */
	private void hideViewAnim(final View view,final boolean next) {
		ObjectAnimator transAnimator = ObjectAnimator.ofFloat(view, "translationX", 0, Commtool.dip2px(channelActivity, 74));
		transAnimator.setDuration(200);
		transAnimator.start();
		transAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.GONE);
				if(next){
					showGiftView();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}
	
	
	/**
	 * True between a face-button press and handler case 3, so the keyboard-close resize does not
	 * switch the bar back to gift mode while the face panel is opening.
	 */
	private boolean clickFace = false;

	/**
	 * The first resize (count 1) scrolls at once and again after 100ms. A shrinking height means
	 * the keyboard is up, so it scrolls down. A growing height without a face press posts case 4,
	 * which returns the bar to gift mode.
	 */
	public void setResizeLinearLayout(ResizeLinerLayout resizeLayout) {
		resizeLayout.setOnResizeListener(new ResizeLinerLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh, int count) {
				if (count == 1) {
					channelActivity.scroToBottom();
					handler.sendEmptyMessageDelayed(1, 100);// 上滑到最底部
				} else if (h < oldh) {
					// 键盘弹出来，滑动到最底
					handler.sendEmptyMessageDelayed(1, 100);// 上滑到最底部
				} else if (!clickFace) {
					// 键盘收起后，切回礼物按钮
					handler.sendEmptyMessageDelayed(4, 100);
				}
			}
		});
	}

	/**
	 * 发送消息时重新计算uid和name的对应关系
	 **/
	public void buidUserinfos() {
		// Drops mentions whose "@name" is missing from the text, e.g. [A, B] with text "@A hi"
		// becomes [A]. The field is replaced only when something was removed.
		if (userInfos != null && userInfos.size() > 0) {
			List<UserInfo> myuInfos = new ArrayList<UserInfo>();
			myuInfos.addAll(userInfos);
			int size = userInfos.size();
			String text = broadcast_et.getText().toString();
			for (int i = 0; i < size; i++) {
				if (!text.contains("@" + userInfos.get(i).getName())) {
					myuInfos.remove(userInfos.get(i));
				}
			}
			if (myuInfos.size() != userInfos.size()) {
				userInfos = myuInfos;
			}
		}
	}

	/**
	 * Used after a paid broadcast: it clears the text and mentions, returns to ordinary mode with
	 * the 200 filter, and re-selects type 10.
	 */
	private void initState() {
		broadcast_et.setText("");
		istop = false;
		broadcast_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
		if (userInfos != null) {
			userInfos.clear();
		}
		setBroadcastTopImage(istop);
		getBroadcastType();
	}

	@SuppressLint("HandlerLeak")
	public void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:
						channelActivity.scroToBottom();
						break;
					case 2:
						channelActivity.scroToBottom();
						face_operation_rl.setVisibility(View.VISIBLE);
						break;
					case 3:
						channelActivity.scroToBottom();
						InitFace();
						clickFace = false;
						break;
					case 4:
						setBroadcast_type_llVisit();
						break;
					// Records the app version code and closes the loading state. An empty list
					// only shows a toast and leaves the map untouched; otherwise the database rows
					// are replaced with the new list and the map is rebuilt.
					case 1701: // 初始化类型数据
						userconfigShareprefence.setIntConfig(
								"versionCode",
								Integer.valueOf(Commtool.getVersionCode(channelActivity)));
						channelActivity.setUnloading();
						
						broadcastTypeInfos = (List<BroadcastTypeInfo>) msg.obj;
						if (broadcastTypeInfos.size() == 0) {
							XiehouApplication.getInstance().showToast("查询结果为空");
						} else {

							broadcastTypeDao.deleteBlacks();
							broadcastTypeDao.insertDataList(broadcastTypeInfos);
							setHashmap();
							if (first == true) {
								first = false;
								getBroadcastType();
							}
						}

						break;
					// Publish success: the bar returns to ordinary mode and the list item at arg1
					// is updated with state 0.
					case 6050:
						resetType();
						FriendDinamicInfo friendDinamicInfo1 = (FriendDinamicInfo)msg.obj;
						int position1 = msg.arg1;
						channelActivity.updateMessageList(friendDinamicInfo1, position1,0);
						break;
					// arg2 holds the request code from handleErrorInfo; 1702 also closes the
					// loading dialog, codes 600 and 601 open the account dialog, and any other
					// code toasts the error text.
					case 100000:
						if (msg.arg2 == 1702) {
							CommLoadingDialog.closeDialog();
						}
						if (msg.arg2 == 601 || msg.arg2 == 600){
							channelActivity.showAccountDialog(msg.arg2);
						} else {
							XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
						}						
						break;
					// The item at arg2 is marked with state 2. For action 601, a non-negative
					// costJewel offers a resend through the bean dialog, while the -1 default
					// falls back to the account dialog; 605 reloads the price list behind a
					// loading message.
					case PUBLISH_ERROR:
						int position = msg.arg2;
						FriendDinamicInfo friendDinamicInfo = (FriendDinamicInfo)msg.obj;
						channelActivity.updateMessageList(friendDinamicInfo,position,2);
						if (msg.arg1 == 600){
							channelActivity.showAccountDialog(msg.arg1);
						} else if (msg.arg1 == 601){
							int costJewel = msg.getData().getInt("costJewel",-1);
							int costBean = msg.getData().getInt("costBean",-1);
							if (costJewel < 0){
								channelActivity.showAccountDialog(msg.arg1);
							} else {
								channelActivity.showBeanDialog(costJewel,costBean,getResendClickListener(position, false, friendDinamicInfo, costJewel));
							}
						} else if (msg.arg1 == 605){
							channelActivity.setLoading(R.string.loading_data,"正在重新获取价格列表");
							getBroadTypefromserver();
						} else {
							XiehouApplication.getInstance().showToast(msg.getData().getString("msg"));
						}					
						break;
					default:
						break;
					}
			}

		};

	}
	
	/**
	 * Returns the type-15 entry, or null while the map is missing or empty.
	 */
	public BroadcastTypeInfo getWordSuperType(){
		if(broadcastHashMap!=null&&!broadcastHashMap.isEmpty()){
			return broadcastHashMap.get(15);
		}
		return null;
	}
	
	/**
	 * The returned listener closes any open bean dialog first, then resends the same item at the
	 * same position with the given jewel cost.
	 */
	public View.OnClickListener getResendClickListener( 	final int position,final boolean top,final FriendDinamicInfo friendDinamicInfo,final int costJewel){
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (channelActivity.beanDialog != null){
					channelActivity.beanDialog.dismiss();
				}
				resend(position,top,friendDinamicInfo,costJewel);
			}
		};
	}
	
	/**
	 * Offline, it only shows a toast. Otherwise the item is marked state 1, then a type-10 item
	 * goes out again over XMPP and any other type is republished through ChannelOperation with
	 * costJewel.
	 */
	public void resend(int position ,boolean top,FriendDinamicInfo friendDinamicInfo,int costJewel){
		if (!Commtool.NetWorkStatus(channelActivity)){
			XiehouApplication.getInstance().showToast("无网络，请先连接网络");
		} else {
			if (friendDinamicInfo.getType() == 10){
				channelActivity.updateMessageList(friendDinamicInfo, position,1);
				sendMessage(friendDinamicInfo);
			} else {
				channelActivity.updateMessageList(friendDinamicInfo, position,1);
				ChannelOperation channelOperation = new ChannelOperation(channelActivity,this,6050);
				channelOperation.publishBroadcast(SharedPreEditor.getUserInfo(channelActivity, "Uid"),SharedPreEditor.getUserInfo(channelActivity,"loginCode"),channelActivity.mChannelId,friendDinamicInfo,position,costJewel);
			}
		}
	}
	
	/**
	 * Same as buildBroadcast plus the channel id, which the XMPP channel message needs.
	 */
	private FriendDinamicInfo buildMessage(){
		FriendDinamicInfo channelInfo = buildBroadcast();
		channelInfo.setChannelId(channelActivity.mChannelId);
		return channelInfo;
	}
	
	/**
	 * The input is cleared in both cases; without a connection the message is marked state 2 and
	 * not sent, otherwise it is marked state 1 and handed to the XMPP service.
	 */
	private void sendMessage(FriendDinamicInfo channelInfo){
		boolean connect_state = channelActivity.checkConnectState();
		broadcast_et.setText("");
		if (!connect_state){
			channelInfo.setBroadcastState(2);
		} else {
			channelInfo.setBroadcastState(1);
			NotificationService.getXmpp().sendChannelMessage(channelInfo);
		}
	}
	
	/**
	 * Checks run in order: bind, network, blank text, missing type, top length over 50, mute; the
	 * first failing check shows its toast and stops. Type 10 is stored through the application,
	 * shown locally and sent over XMPP. Any other type is published through ChannelOperation, with
	 * the current list size as its position.
	 */
	public void send() {
		if (channelActivity != null){
			if (channelActivity.checkNeedBind()){
				channelActivity.showBindDialog();
			} else if (!Commtool.NetWorkStatus(channelActivity)){
				XiehouApplication.getInstance().showToast("网络连接失败，请检查网络设置");
			} else if (broadcast_et.getText().toString().trim().equals("")) {
				XiehouApplication.getInstance().showToast("广播内容不能为空");
			} else if (currentTypeInfo == null) {
				XiehouApplication.getInstance().showToast("没有相应广播类型");
			} else if (current_type == 15&& broadcast_et.getEditableText().toString().length()> 50) {
				XiehouApplication.getInstance().showToast("亲，置顶广播可输入最大长度限制为50字");
			} else {
				if (mIsForbid){
					XiehouApplication.getInstance().showToast("您已处于禁言状态");
				} else {
					buidUserinfos();
					if (current_type == 10){
						FriendDinamicInfo channelMsg = buildMessage();
						
						XiehouApplication.getInstance().inputChannelMessage(channelMsg);
						channelActivity.addMyBroadcast(channelMsg);
						sendMessage(channelMsg);
					} else {
						ChannelOperation channelOperation = new ChannelOperation(channelActivity.getApplicationContext(),this,6050);
						FriendDinamicInfo friendDinamicInfo = buildBroadcast();
						friendDinamicInfo.setBroadcastState(1);
						// Rebuilds the mention string and overwrites the uids that buildBroadcast
						// already set.
						String uids = buildUids();
						friendDinamicInfo.setUids(uids);
						channelOperation.publishBroadcast(SharedPreEditor.getUserInfo(channelActivity, "Uid"),SharedPreEditor.getUserInfo(channelActivity,"loginCode"),channelActivity.mChannelId,friendDinamicInfo,channelActivity.friendDinamicInfos.size(),-1);
						
						// 本地显示时附上来源频道和进入链接
						friendDinamicInfo.setType(20);
						// Besides type 20, the local copy gets a grey source-channel suffix and an
						// entry link made from the channel id.
						String body = friendDinamicInfo.getBody();
						friendDinamicInfo.setBody(body+"<font color='#cccccc'>(来自："+channelActivity.mChannelName+"频道)</font><a href='16@#"+channelActivity.mChannelId+"'><u>立即进入</u></a>");
						
						channelActivity.addMyBroadcast(friendDinamicInfo);
						// Mentioned users are saved as recent contacts before initState clears the
						// list.
						if (userInfos != null) {
							for (UserInfo contactuserInfo : userInfos) {
								recentContactsDao.insertData(contactuserInfo);
							}

						}
						initState();
					}
				}
			}
		}
	}

	public String buildUids() {
		String s = null;
		if (userInfos != null && userInfos.size() > 0) {
			StringBuffer uids = new StringBuffer();
			// 发送消息后重新计算userInfos，对应上@name和uid
			List<UserInfo> myuInfos = new ArrayList<UserInfo>();
			myuInfos.addAll(userInfos);
			int size = userInfos.size();

			if (size == 1) {
				if (!broadcast_et.getText().toString()
						.contains("@" + userInfos.get(0).getName())) {
					userInfos = new ArrayList<UserInfo>();
					return null;
				}
				uids.append("@");
				uids.append(userInfos.get(0).getName());
				uids.append("^#");
				uids.append(userInfos.get(0).getUid());
			} else {
				for (int i = 0; i < size - 1; i++) {
					if (broadcast_et.getText().toString()
							.contains("@" + userInfos.get(i).getName())) {
						uids.append("@");
						uids.append(userInfos.get(i).getName());
						uids.append("^#");
						uids.append(userInfos.get(i).getUid());
						uids.append("^@#");
					} else {
						myuInfos.remove(userInfos.get(i));
					}

				}
				if (broadcast_et.getText().toString()
						.contains("@" + userInfos.get(size - 1).getName())) {
					uids.append("@");
					uids.append(userInfos.get(size - 1).getName());
					uids.append("^#");
					uids.append(userInfos.get(size - 1).getUid());
				} else {
					myuInfos.remove(userInfos.get(size - 1));
				}
			}
			if (myuInfos.size() != userInfos.size()) {
				userInfos = myuInfos;
			}
			s = uids.toString();
		}
		return s;
	}

	/**
	 * 输入框删除表情
	 */
	public void deleteFaceImage() {
		// Sends a DEL key-down to the input, so it deletes as a backspace press would at the
		// cursor.
		broadcast_et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DEL));
	}

	/**
	 * 输入框插入表情
	 */
	public void setFace(int faceTitle, int type) {
		// Converts the face id and type to its text token and inserts it like typed content.
		setFaceContent(faceUtil.getFaceText(faceTitle, type));
	}

	/**
	 * Blank or whitespace-only text is replaced by the token; a cursor at the end or invalid
	 * appends it. Otherwise the token is inserted at the cursor, the whole text is re-spanned and
	 * the cursor placed after the token, e.g. index 3 with a 4-char token gives cursor 7.
	 */
	public void setFaceContent(String content) {
		if (broadcast_et.getText().toString().trim().equals("")) {
			broadcast_et.setText(faceUtil.addSmileySpans(content));
			Editable ea = broadcast_et.getText();
			// 将光标移至文字尾处
			Selection.setSelection(ea, ea.length());

		} else {
			int index = broadcast_et.getSelectionStart();// 获取光标所在位置
			Editable edit = broadcast_et.getEditableText();// 获取EditText的文字
			if (index < 0 || index >= edit.length()) {
				broadcast_et.setText(faceUtil.addSmileySpans(broadcast_et
						.getText().toString() + content));
				Editable ea = broadcast_et.getText();
				Selection.setSelection(ea, ea.length());
			} else {
				edit.insert(index, content); // 光标所在位置插入文字
				broadcast_et.setText(faceUtil.addSmileySpans(broadcast_et
						.getText()));
				Editable ea = broadcast_et.getText();
				// 将光标移至插入内容之后
				Selection.setSelection(ea, content.length() + index);

			}
		}
	}

	/**
	 * 显示输入框话表情
	 */
	private void InitFace() {
		// The face scroller is initialised once, on first use, with the stored screen width; later
		// calls only show it.
		if (!scrollface_operation.isInit()) {
			scrollface_operation.init(channelActivity, screenWidth);
		}
		scrollface_operation.setVisibility(View.VISIBLE);
		face_operation_rl.setVisibility(View.VISIBLE);
	}

	/**
	 * Handler case 4 after the keyboard closes: it restores the face icon and hint, shows the
	 * event image and animates the bar back to gift mode.
	 */
	public void setBroadcast_type_llVisit() {
		img_broadcast_face.setImageResource(R.drawable.ic_channel_face);
		setInputHint();
		channelActivity.showEventImg();
		showSendGiftView();
	}

	private void setBroadcastTopImage(boolean isTop) {
		if (isTop) {
			img_broadcast_top.setImageResource(R.drawable.ic_channel_top_red_normal);
		} else {
			img_broadcast_top.setImageResource(R.drawable.ic_channel_top_grey_normal);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_broadcast_msg:
			Intent intent = new Intent(channelActivity,ChatMessageActivity.class);
			intent.putExtra("other_msg", channelActivity.mIsLiver);
			channelActivity.startActivity(intent);
			channelActivity.overridePendingTransition(R.anim.slide_in_from_bottom, 0);
			break;
		case R.id.img_broadcast_top:
			if (istop) {
				istop = false;
				setBroadcastTopImage(istop);
				// Leaving top mode widens the filter back to 200 chars.
				broadcast_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
			} else {
				istop = true;
				setBroadcastTopImage(istop);
				
				broadcast_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
				// LengthFilter only limits new input, so existing text longer than 50 chars stays;
				// the toast warns about it, and send() still rejects it.
				if (broadcast_et.getEditableText().toString().length() > 50) {
					XiehouApplication.getInstance().showToast("亲，置顶广播可输入最大长度限制为50字");
				}
			}
			setInputHint();
			// Refreshing the type keeps current_type, the countdown limits and the price in step
			// with the toggle.
			getBroadcastType();
			break;
		case R.id.img_broadcast_face:
			channelActivity.scroToBottom();
			// While muted, the face button only scrolls the list.
			if(mIsForbid){
				
			} else {
				if (scrollface_operation.getVisibility() == View.GONE) {
					img_broadcast_face.setImageResource(R.drawable.ic_channel_keyboarde);
					clickFace = true;
					if (face_operation_rl.getVisibility() == View.VISIBLE) {
						InitFace();
					} else {
						// The keyboard is closed first and the panel opens 300ms later via case 3,
						// after the resize has settled; clickFace keeps that resize from returning
						// the bar to gift mode.
						Commtool.closeKeybord(channelActivity, broadcast_et);
						handler.sendEmptyMessageDelayed(3, 300);
					}
				} else {
					img_broadcast_face
							.setImageResource(R.drawable.ic_channel_face);
					scrollface_operation.setVisibility(View.GONE);
					face_operation_rl.setVisibility(View.GONE);
					Commtool.openKeybord(channelActivity, broadcast_et);
				}
			}
			break;
		case R.id.img_broadcast_send:
			send();
			break;
		case R.id.img_broadcast_list_queue:
			channelActivity.showQueueList();
			break;
		case R.id.conference_notify_fl:
			channelActivity.showConferenceApplyView();
			break;
		case R.id.img_broadcast_gift:
			// A liver's gift button is the step-down action for the musician's uid; others need a
			// user on the mic to send a gift to.
			if (channelActivity.mIsLiver){
				channelActivity.showDownConfirmLive(channelActivity.mUserInfoMusicer.getUid());
			} else if (channelActivity.mUserInfoMusicer != null){
				channelActivity.showGiftPop(channelActivity.mUserInfoMusicer);
			} else {
				XiehouApplication.getInstance().showToast("还没有小伙伴上麦哦，找不到送礼对象");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the conference notification frame with its click target; hideConferenceNotification
	 * hides only the inner icon.
	 */
	public void hideConnectedMicro() {
		conferenceNotifyFl.setVisibility(View.GONE);
	}

	/**
	 * The badge is reset to hidden, then shown only for newbie == 1 non-livers: the one-shot
	 * "channel_HasBeginnerGift" flag shows it once and is cleared, otherwise a positive tick time
	 * keeps it shown.
	 */
	public void showGiftMsgLabel() {
		gift_msg_unread_iv.setVisibility(View.INVISIBLE);
		if (userconfigShareprefence.getIntValue("newbie",0) == 1 && !channelActivity.mIsLiver) {
			int time = userconfigShareprefence.getIntValue("channel_gift_tick_time", 0);
			boolean hasBeginnerGift = userconfigShareprefence.getBooleanConfig("channel_HasBeginnerGift",false);
			if (hasBeginnerGift) {
				gift_msg_unread_iv.setVisibility(View.VISIBLE);
				userconfigShareprefence.setBooleanConfig("channel_HasBeginnerGift",false);
			} else if (time > 0) {
				gift_msg_unread_iv.setVisibility(View.VISIBLE);
			} else {
				gift_msg_unread_iv.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Sender profile, loaded from preferences on the first buildBroadcast and reused afterwards.
	 */
	UserInfo myUserInfo;

	/**
	 * Requires a non-null currentTypeInfo, which send() checks first. The body is trimmed with
	 * newlines removed; profile flags come from preferences and identity from myUserInfo.
	 */
	private FriendDinamicInfo buildBroadcast() {
		if (myUserInfo == null) {
			if (userconfigShareprefence == null) {
				userconfigShareprefence = new UserconfigShareprefence(channelActivity);
			}
			myUserInfo = userconfigShareprefence.getUserinfo();
		}
		FriendDinamicInfo friendDinamicInfo = new FriendDinamicInfo();
		friendDinamicInfo.setBody(broadcast_et.getText().toString().trim().replace("\n", ""));
		friendDinamicInfo.setGreat_icon(userconfigShareprefence.getIntValue(
				"great_icon", 0));
		friendDinamicInfo.setMingren(userconfigShareprefence.getIntValue(
				"famous", 0));
		friendDinamicInfo.setBigman(userconfigShareprefence.getIntValue(
				"bigman", 0));
		friendDinamicInfo.setNewbie(userconfigShareprefence.getIntValue(
				"newbie", 0));
		friendDinamicInfo.setAbox(userconfigShareprefence.getIntValue(
				"abox", 0));
		friendDinamicInfo.setRandowId(Commtool.getRanUUID());
		friendDinamicInfo.setType(currentTypeInfo.getMyType());
		
		friendDinamicInfo.setIsSuper(currentTypeInfo.getIsSuper());
		friendDinamicInfo.setColor(userconfigShareprefence.getIntValue("broast_color",0));
		friendDinamicInfo.setHead(myUserInfo.getHead());
		friendDinamicInfo.setUids(buildUids());
		friendDinamicInfo.setVipLevel(myUserInfo.getVipLevel());
		friendDinamicInfo.setIsAuth(myUserInfo.getIsAuth());
		friendDinamicInfo.setLevel(myUserInfo.getLevel());
		friendDinamicInfo.setTime(Commtool.getCurrentdate());
		friendDinamicInfo.setUid(SharedPreEditor.getUserInfo(channelActivity,"Uid"));
		friendDinamicInfo.setSex(myUserInfo.getGender());
		friendDinamicInfo.setName(myUserInfo.getName());
		friendDinamicInfo.setTitle(myUserInfo.getTitle());
		friendDinamicInfo.setCode(currentTypeInfo.getCode());
		friendDinamicInfo.setAge(myUserInfo.getAge());
		friendDinamicInfo.setIdType(channelActivity.mIdType);
		// The higher of rich and glamour level is used, e.g. rich 5 and glamour 8 give 8.
		friendDinamicInfo.setUserLevelMax(myUserInfo.getRichLevel() >= myUserInfo.getGlamourLevel() ? myUserInfo.getRichLevel():myUserInfo.getGlamourLevel());
		return friendDinamicInfo;
	}

	/**
	 * Paged results are not used by this view.
	 */
	@Override
	public void despatchCount(int currentPage, int totalPage,
			Object broadcastInfos, Object appInfos) {
		
	}

	@Override
	public void despatch(Object broadcastInfos, Object broadcastInfos2,
			Object broadcastInfos3, int code, int errorCode, int vipLevel) {
		Message message = new Message();
		if (code == 1702){
			message.obj = broadcastInfos2;
			message.arg1 = errorCode;
		} else {
			message.obj = broadcastInfos;
		}
		message.what = code;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String str, int strState, int code) {
		Message message = new Message();
		message.what = 100000;
		message.obj = str;
		message.arg1 = strState;
		message.arg2 = code;
		handler.sendMessage(message);
	}

	/**
	 * 输入框插入好友姓名
	 */
	public void addContact(List<UserInfo> list, String relationship){
		for (int i =0;i<list.size();i++){
			int index = broadcast_et.getSelectionStart();// 获取光标所在位置
			Editable edit = broadcast_et.getEditableText();// 获取EditText的文字
			UserInfo userInfo = list.get(i);
			userInfos.add(userInfo);
			if (index >= 0 && index < edit.length()) {
				edit.insert(index,"@"+ userInfo.getName());
				broadcast_et.setText(faceUtil.addSmileySpans(
						broadcast_et.getText()));
				Editable ea = broadcast_et.getText();
				// 将光标移至插入内容之后
				Selection.setSelection(ea, ("@"+ userInfo.getName())
						.length() + index);

			} else {
				broadcast_et
						.setText(faceUtil.addSmileySpans(broadcast_et
								.getText().toString() + "@"
								+ userInfo.getName()));
				Editable ea = broadcast_et.getText();
				Selection.setSelection(ea, ea.length());
			}
		}
	}
	
	/**
	 * Closes the keyboard and the face container, but not the scroller's own visibility.
	 */
	public void setEditViewGone(){
		Commtool.closeKeybord(channelActivity,
				broadcast_et);
		face_operation_rl.setVisibility(View.GONE);
	}

	@Override
	public void sendErrorInfo(FriendDinamicInfo dinamicInfo, int action,String msg, int level, int costJewel, int costBean) {
		Message message = new Message();
		message.what = PUBLISH_ERROR;
		message.obj = dinamicInfo;
		message.getData().putString("msg",msg);
		message.arg1 = action;
		message.arg2 = level;
		message.getData().putInt("costJewel",costJewel);
		message.getData().putInt("costBean",costBean);
		handler.sendMessage(message);
	}
	
	/**
	 * Shows the loading dialog only while the activity exists and is not finishing.
	 */
	public void setLoading(String message,int textId) {
		if (channelActivity != null) {
			if (!channelActivity.isFinishing()) {
				CommLoadingDialog.showDialog(channelActivity, message, textId);
			}
		}
	}
	
	/**
	 * Closes the shared loading dialog unconditionally.
	 */
	public void setUnloading(){
		CommLoadingDialog.closeDialog();
	}

}
