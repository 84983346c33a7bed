/*
 * Inflates the bottom bar layout, hides the controls the new channel does not use, and routes the
 * face, send, gift and message buttons to onClick. Nothing acts until setActivity supplies the
 * NewChannelActivity: before that, onClick and send return early and keyboard calls are skipped.
 * Text such as @names and face codes is inserted through setFaceContent, which re-applies smiley
 * spans each time. On send, the @user list is pruned against the text and packed with the message
 * into a request, then both the input and the list are cleared.
 */
package os.xiehou360.im.mei.newincrease.widget.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.ChatMessageActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.newincrease.entity.LiveEntity;
import os.xiehou360.im.mei.newincrease.entity.SpeakPriceEntity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.widget.ResizeLinerLayout;
import os.xiehou360.im.mei.widget.ScrollFaceOperation;

/**
 * 新频道房间底部栏：聊天输入（表情、@用户）、送礼（自己在麦上时为下麦）、私信入口与未读数。
 * 聊天内容经 ChannelRequest 6120（channel_v3.pubMessage）发出，服务器再经 MQTT 广播给频道里的人。
 */
public class NewChannelBottomView extends LinearLayout implements View.OnClickListener {

	/**
	 * Drives only the remaining-characters label; nothing in this class stops input beyond it.
	 */
	private static final int MAX_LENGTH = 200;

	public EditText et_chat_input_msg; // 聊天输入框
	/**
	 * Filled by addContact and by restore, pruned by buidUserinfos, and cleared after each send.
	 */
	public List<UserInfo> userInfos = new ArrayList<UserInfo>(); // 输入框里@的用户

	/**
	 * Null until setActivity is called. onClick, send, isMyLive and the keyboard calls all check
	 * it.
	 */
	private NewChannelActivity channelActivity;
	/**
	 * Passed to the face panel's init the first time the panel is shown.
	 */
	private int screenWidth;
	private ImageButton img_face, img_gift, img_send, img_msg;
	private TextView msg_unread_tv, text_limit_tv;
	private ScrollFaceOperation scrollface_operation;
	private RelativeLayout face_operation_rl;
	private FaceUtil faceUtil;
	/**
	 * Runs the delayed showFace after the keyboard has been told to close.
	 */
	private Handler handler = new Handler();

	private LiveEntity mLive;
	private SpeakPriceEntity mSpeakPrice;
	private boolean mIsForbid = false;
	private boolean mSpeaking = false; // 输入框或表情面板打开着
	/**
	 * Set when the face button opens the panel and cleared by hideFace. While it is set, the
	 * resize listener leaves the panel open.
	 */
	private boolean clickFace = false;

	public NewChannelBottomView(Context context) {
		super(context);
		init(context);
	}

	public NewChannelBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.include_channel_bottom, this);
		faceUtil = new FaceUtil(context);
		et_chat_input_msg = (EditText) findViewById(R.id.broadcast_et);
		img_face = (ImageButton) findViewById(R.id.img_broadcast_face);
		img_gift = (ImageButton) findViewById(R.id.img_broadcast_gift);
		img_send = (ImageButton) findViewById(R.id.img_broadcast_send);
		img_msg = (ImageButton) findViewById(R.id.img_broadcast_msg);
		msg_unread_tv = (TextView) findViewById(R.id.msg_unread_tv);
		text_limit_tv = (TextView) findViewById(R.id.text_limit_tv);
		scrollface_operation = (ScrollFaceOperation) findViewById(R.id.scrollface_operation);
		face_operation_rl = (RelativeLayout) findViewById(R.id.face_operation_rl);
		// 旧频道底栏的置顶、排麦、连麦提示在新频道里不用
		findViewById(R.id.img_broadcast_top).setVisibility(View.GONE);
		findViewById(R.id.img_broadcast_list_queue).setVisibility(View.GONE);
		findViewById(R.id.conference_notify_fl).setVisibility(View.GONE);
		findViewById(R.id.conference_notify_iv).setVisibility(View.GONE);
		findViewById(R.id.gift_msg_unread_img).setVisibility(View.GONE);
		scrollface_operation.setVisibility(View.GONE);
		face_operation_rl.setVisibility(View.GONE);
		text_limit_tv.setVisibility(View.GONE);

		img_face.setOnClickListener(this);
		img_gift.setOnClickListener(this);
		img_send.setOnClickListener(this);
		img_msg.setOnClickListener(this);
		// Returning false leaves the touch to the EditText, so focus and cursor placement still
		// work.
		et_chat_input_msg.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showSpeakLayout();
				}
				return false;
			}
		});
		et_chat_input_msg.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 离上限10个字以内时显示还能输入的字数
				int length = s.toString().length();
				// With MAX_LENGTH 200, a length of 190 shows 10 and a length of 189 hides the
				// label. Face codes count by their text length.
				if (length >= MAX_LENGTH - 10) {
					text_limit_tv.setVisibility(View.VISIBLE);
					text_limit_tv.setText(String.valueOf(MAX_LENGTH - length));
				} else {
					text_limit_tv.setVisibility(View.GONE);
				}
			}
		});
		// Sets the first hint; later changes to the forbid state or the price call this again.
		setInputHint();
	}

	/**
	 * Must be called before the bar does anything. screenWidth is stored for the face panel.
	 */
	public void setActivity(NewChannelActivity activity, int screenWidth, int screenHeight) {
		this.channelActivity = activity;
		this.screenWidth = screenWidth;
	}

	/** 键盘弹出时收起表情面板 */
	public void setResizeLinearLayout(ResizeLinerLayout resizeLayout) {
		resizeLayout.setOnResizeListener(new ResizeLinerLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh, int count) {
				// Hides the face panel only when the layout got shorter, count is above 1, and the
				// face button was not just tapped.
				if (count > 1 && h < oldh && !clickFace) {
					hideFace();
				}
			}
		});
	}

	public void getDataFromSavedInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.getString("text") != null) {
				// Restored text goes through addSmileySpans so face codes show as images again.
				et_chat_input_msg.setText(faceUtil.addSmileySpans(savedInstanceState.getString("text")));
			}
			if (savedInstanceState.get("userInfos") != null) {
				// Replaces the current list with the saved one; the cast is unchecked.
				userInfos = (List<UserInfo>) savedInstanceState.get("userInfos");
			}
		}
	}

	/** 进入时带来的@用户（userInfos）和默认文字（text） */
	public void setDefaultinfo(Intent intent) {
		if (intent.getExtras() != null && intent.getExtras().get("userInfos") != null) {
			List<UserInfo> list = (List<UserInfo>) intent.getExtras().get("userInfos");
			// Goes through addContact, so each user is both recorded and written into the input as
			// an @name.
			addContact(list, null);
		}
		String text = intent.getStringExtra("text");
		if (text != null) {
			setFaceContent(text);
		}
	}

	public void setUnReadMsgCnt(int unread) {
		if (unread > 0) {
			msg_unread_tv.setVisibility(View.VISIBLE);
			// Counts above 99 show as 99+; zero or a negative count hides the badge.
			msg_unread_tv.setText(unread > 99 ? "99+" : String.valueOf(unread));
		} else {
			msg_unread_tv.setVisibility(View.GONE);
		}
	}

	public void setForbid(boolean isForbid) {
		mIsForbid = isForbid;
		// Disables typing and the send button. send also checks the flag and shows a toast.
		et_chat_input_msg.setEnabled(!mIsForbid);
		img_send.setEnabled(!mIsForbid);
		setInputHint();
	}

	public void setSpeakPrice(SpeakPriceEntity speakPrice) {
		mSpeakPrice = speakPrice;
		setInputHint();
	}

	/** 自己在麦上直播时，送礼按钮换成下麦 */
	public void setLiveInfo(LiveEntity live) {
		mLive = live;
		if (isMyLive()) {
			img_gift.setImageResource(R.drawable.ic_channel_down_wheat);
		} else {
			img_gift.setImageResource(R.drawable.ic_channel_sendgift_bottom);
		}
	}

	private boolean isMyLive() {
		// False when either the live info or the activity is missing; otherwise compares the live
		// uid with the activity's uid.
		return mLive != null && channelActivity != null && mLive.getUid() == channelActivity.getUid();
	}

	private void setInputHint() {
		// The forbid state takes priority over the price. A price of "5" shows the per-message
		// diamond hint, while an invalid price or "0" falls through to the default hint.
		if (mIsForbid) {
			et_chat_input_msg.setHint("您已处于禁言状态");
		} else if (mSpeakPrice != null && Commtool.stringValid(mSpeakPrice.getNormal())
				&& !"0".equals(mSpeakPrice.getNormal())) {
			et_chat_input_msg.setHint("发言: " + mSpeakPrice.getNormal() + " 钻石/条");
		} else {
			et_chat_input_msg.setHint("和大家说点什么吧…");
		}
	}

	/** 打开输入：弹出键盘，收起右侧横幅 */
	public void showSpeakLayout() {
		mSpeaking = true;
		// The face panel is hidden before the keyboard opens, so the two are not shown together.
		hideFace();
		et_chat_input_msg.requestFocus();
		if (channelActivity != null) {
			channelActivity.showBottomChat();
			Commtool.openKeybord(channelActivity, et_chat_input_msg);
		}
	}

	/**
	 * 回到底部操作栏：收起键盘和表情面板。
	 * @return 原来打开着输入或表情面板时为 true
	 */
	public boolean showBottomOperation() {
		// Counts as open when the speaking flag is set or the face panel is visible. The right
		// banner is restored only in that case, and the return value tells the caller whether
		// anything was closed.
		boolean wasSpeaking = mSpeaking || face_operation_rl.getVisibility() == View.VISIBLE;
		mSpeaking = false;
		hideFace();
		if (channelActivity != null) {
			Commtool.closeKeybord(channelActivity, et_chat_input_msg);
			if (wasSpeaking) {
				channelActivity.showRightBannerView();
			}
		}
		return wasSpeaking;
	}

	private void hideFace() {
		// Also clears clickFace, so later keyboard resizes can hide the panel again.
		clickFace = false;
		img_face.setImageResource(R.drawable.ic_channel_face);
		scrollface_operation.setVisibility(View.GONE);
		face_operation_rl.setVisibility(View.GONE);
	}

	private void showFace() {
		// Initialised once, on first show, with the activity and screen width from setActivity.
		if (!scrollface_operation.isInit()) {
			scrollface_operation.init(channelActivity, screenWidth);
		}
		img_face.setImageResource(R.drawable.ic_channel_keyboarde);
		scrollface_operation.setVisibility(View.VISIBLE);
		face_operation_rl.setVisibility(View.VISIBLE);
	}

	/** 发送时按输入框里还在的“@名字”重算@用户 */
	public void buidUserinfos() {
		// Keeps only users whose "@name" is still in the text. After adding @A and @B and then
		// deleting "@B", only A remains. A user added twice stays in the list twice.
		if (userInfos != null && userInfos.size() > 0) {
			String text = et_chat_input_msg.getText().toString();
			List<UserInfo> still = new ArrayList<UserInfo>();
			for (UserInfo u : userInfos) {
				if (text.contains("@" + u.getName())) {
					still.add(u);
				}
			}
			userInfos = still;
		}
	}

	/** 输入框插入“@名字” */
	public void addContact(List<UserInfo> list, String relationship) {
		// Each user is appended to the list, and "@name " plus a space is inserted at the cursor.
		for (UserInfo userInfo : list) {
			userInfos.add(userInfo);
			setFaceContent("@" + userInfo.getName() + " ");
		}
	}

	public void send() {
		if (channelActivity == null) {
			return;
		}
		// Trimmed, with line breaks removed. The checks run in the order forbid, network, empty,
		// each with its own toast.
		String content = et_chat_input_msg.getText().toString().trim().replace("\n", "");
		if (mIsForbid) {
			XiehouApplication.getInstance().showToast("您已处于禁言状态");
		} else if (!Commtool.NetWorkStatus(channelActivity)) {
			XiehouApplication.getInstance().showToast("网络连接失败，请检查网络设置");
		} else if (content.equals("")) {
			XiehouApplication.getInstance().showToast("内容不能为空");
		} else {
			// Pruned first so users whose @name was deleted are not sent.
			buidUserinfos();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", channelActivity.getUid());
			map.put("loginKey", channelActivity.getLoginKey());
			map.put("channelId", Long.valueOf(channelActivity.mChannelId));
			map.put("content", content);
			// Maps uid to name, so a user listed twice collapses into one key. If a put throws,
			// the users added before it are still sent.
			JSONObject atUserIds = new JSONObject();
			try {
				for (UserInfo u : userInfos) {
					atUserIds.put(u.getUid(), u.getName());
				}
			} catch (Exception e) {
			}
			map.put("atUserIds", atUserIds);
			// Request code 6120, with the activity serving as both context and result target.
			ChannelRequest channelRequest = new ChannelRequest(channelActivity, channelActivity, 6120);
			channelRequest.sendRequest(map, 0, null);
			// The input and the @ list are cleared as soon as sendRequest returns.
			et_chat_input_msg.setText("");
			userInfos.clear();
		}
	}

	public void deleteFaceImage() {
		// Sends only a DEL key-down, which the EditText handles like a backspace at the cursor.
		et_chat_input_msg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}

	public void setFace(int faceTitle, int type) {
		// FaceUtil turns the face id and type into its text code, which is then inserted like any
		// other text.
		setFaceContent(faceUtil.getFaceText(faceTitle, type));
	}

	/** 在光标处插入文字（光标不在文字中间时接在末尾），光标移到插入内容之后 */
	public void setFaceContent(String content) {
		Editable edit = et_chat_input_msg.getEditableText();
		int index = et_chat_input_msg.getSelectionStart();
		// A missing cursor or one at the end takes the append path: with "hi" and the cursor at 2,
		// the content goes after "hi" and the cursor moves to the end.
		if (index < 0 || index >= edit.length()) {
			et_chat_input_msg.setText(faceUtil.addSmileySpans(edit.toString() + content));
			Editable ea = et_chat_input_msg.getText();
			Selection.setSelection(ea, ea.length());
		} else {
			edit.insert(index, content);
			// The whole text is re-spanned after the insert. setText resets the selection, so it
			// is set again: inserting "ab" at 1 in "xyz" gives "xabyz" with the cursor at 3.
			et_chat_input_msg.setText(faceUtil.addSmileySpans(et_chat_input_msg.getText()));
			Selection.setSelection(et_chat_input_msg.getText(), index + content.length());
		}
	}

	@Override
	public void onClick(View v) {
		if (channelActivity == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.img_broadcast_face:
			if (mIsForbid) {
				break;
			}
			// If the panel is closed, the keyboard is closed now and the panel opens 300 ms later,
			// so it appears after the keyboard is gone. If the panel is open, input switches back
			// to the keyboard.
			if (face_operation_rl.getVisibility() == View.GONE) {
				// 先收键盘，稍后再打开表情面板
				mSpeaking = true;
				clickFace = true;
				channelActivity.showBottomChat();
				Commtool.closeKeybord(channelActivity, et_chat_input_msg);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showFace();
					}
				}, 300);
			} else {
				showSpeakLayout();
			}
			break;
		case R.id.img_broadcast_send:
			send();
			break;
		case R.id.img_broadcast_gift:
			// The same button stops the live when the user is the one on the mic; otherwise it
			// opens the gift panel.
			if (isMyLive()) {
				channelActivity.showDownLiving();
			} else {
				channelActivity.showGiftPop(0);
			}
			break;
		case R.id.img_broadcast_msg:
			Intent intent = new Intent(channelActivity, ChatMessageActivity.class);
			// Tells the message page whether the current user is a liver.
			intent.putExtra("other_msg", channelActivity.isLiver());
			channelActivity.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
