/*
 * Base activity for chat screens that manages the shared input bar: it finds the text field, send
 * and voice buttons, face panel and operation grid, and switches which of them are visible in
 * response to typing, touches, the back key and button clicks. It also shows network and XMPP
 * connection state in the title, inserts face text at the cursor and turns @nickname mentions into
 * uid links. findCommWidget must run before initCommWidget (initViews does both in that order),
 * and handler must be assigned before commClick posts its delayed panel messages. The second group
 * of fields gives the same widgets and helpers other names, set up by initBase and initViews.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.elderen.client.NotificationService;

import java.util.HashMap;
import java.util.Iterator;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.chatroom.ChatRoomNotifier;
import os.xiehou360.im.mei.activity.chatroom.ChatRoomVoiceRecorder;
import os.xiehou360.im.mei.util.CallbackHolder;
import os.xiehou360.im.mei.util.VoiceUploader;
import os.xiehou360.im.mei.voice.VoiceManager;
import com.cn.nortenex.andengine.model.RoomInfo;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.media.VoiceBroadcastOperation;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.utils.FileCacheUtil;
import os.xiehou360.im.mei.utils.PlaySoundUtil;
import os.xiehou360.im.mei.utils.UploadMultiMedia;
import os.xiehou360.im.mei.widget.ChatListView;
import os.xiehou360.im.mei.widget.ChatRoomRecordVoiceView;
import os.xiehou360.im.mei.widget.ScrollFaceOperationChat;

public class ChatBaseActivity extends BaseActivity {

	public EditText message_et;
	public Button btn_send_msg;
	public GridView operation_gridview;
	public ScrollFaceOperationChat scrollface_operation;
	public ImageButton img_chat_more;
	public ImageButton img_chat_face;
	public ImageButton img_chat_voice;
	public ImageButton img_chat_hide;

    public ChatRoomRecordVoiceView chat_record_voice_view;

	public ImageButton img_chat_keyboard;

	public ChatListView chatting_lv;
	public RelativeLayout face_operation_rl;

	public Button btn_send_voice_msg;

	public FaceUtil faceUtil;

	public FileCacheUtil fileCacheUtil;

	/**
	 * Not assigned in this class; commClick posts messages 1 and 2 to it, so it must be set before
	 * any click reaches commClick.
	 */
	public Handler handler;
	public PlaySoundUtil playSoundUtil1;
	public PlaySoundUtil playSoundUtil2;
	public UserconfigShareprefence userconfigShareprefence;
	public UploadMultiMedia uploadMultiMedia;

	public BaseReceiver baseReceiver;
	public VoiceBroadcastOperation voiceBroadcastOperation;
	// 是否出错
	public boolean recordError = false;
	public String CALLBACK_DATA1 = "call_back_data1";
	public String CALLBACK_DATA2 = "call_back_data2";
	public static final int UPLOAD_ERROR = 13;
	public static final int UPLOAD_SUCCESS = 14;
	
	public void init() {

		faceUtil = new FaceUtil(this);
		fileCacheUtil = XiehouApplication.getInstance().getFileCacheUtil();
		userconfigShareprefence = new UserconfigShareprefence(this);
	}
	public void setVoiceButtonText(int resId){
		btn_send_voice_msg.setText(resId);
	}
	
	public void setVoiceButtonbg(int resId){
		btn_send_voice_msg.setBackgroundResource(resId);
	}
	public void sendVoiceMessage(){
		
	}
	/**
	 * Maps the connection broadcast actions to a title: connecting or reconnecting shows the
	 * progress spinner, a disconnect shows no network, and success shows typeName; any other
	 * action leaves the title unchanged.
	 */
	public void setNetState(String from, String typeName) {
		if ("cn.elderen.client.CONNECT_NETWORK".equals(from)) {
			title_tv.setText("连接中...");
			progress_title.setVisibility(View.VISIBLE);
		} else if ("cn.elderen.client.DISCONNECT_NETWORK".equals(from)) {
			title_tv.setText("无网络");
			progress_title.setVisibility(View.GONE);
		} else if ("cn.elderen.client.CONNECT_SUCCESS".equals(from)) {
			title_tv.setText(typeName);
			progress_title.setVisibility(View.GONE);
		} else if ("cn.elderen.client.RECONNECTION".equals(from)) {
			title_tv.setText("连接中...");
			progress_title.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Computes the same title from the current state rather than from an action: a missing network
	 * is checked first, then a missing or disconnected XMPP connection counts as connecting, and
	 * only a live connection shows typeName.
	 */
	public void netWorkState(String typeName) {
		if (!Commtool.isNetworkConnected(this)) {
			title_tv.setText("无网络");
			progress_title.setVisibility(View.GONE);
		} else {
			if (NotificationService.getXmpp() == null) {
				title_tv.setText("连接中...");
				progress_title.setVisibility(View.VISIBLE);
			} else {
				if (NotificationService.getXmpp() != null
						&& !NotificationService.getXmpp().isConnected()) {
					title_tv.setText("连接中...");
					progress_title.setVisibility(View.VISIBLE);
				} else {
					title_tv.setText(typeName);
					progress_title.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public void findCommWidget(){
		findTitleView();
		chatting_lv = (ChatListView) findViewById(R.id.chatting_lv);
		img_chat_more = (ImageButton) findViewById(R.id.img_chat_more);
		img_chat_face = (ImageButton) findViewById(R.id.img_chat_face);
		img_chat_voice = (ImageButton) findViewById(R.id.img_chat_voice);
		img_chat_keyboard = (ImageButton) findViewById(R.id.img_chat_keyboard);
		message_et = (EditText) findViewById(R.id.message_et);
		btn_send_voice_msg = (Button) findViewById(R.id.btn_send_voice_msg);
		btn_send_msg = (Button) findViewById(R.id.btn_send_msg);
		operation_gridview = (GridView) findViewById(R.id.operation_gridview);
		scrollface_operation = (ScrollFaceOperationChat) findViewById(R.id.scrollface_operation);
		chat_record_voice_view = (ChatRoomRecordVoiceView) findViewById(R.id.chat_record_voice_view);
		face_operation_rl = (RelativeLayout) findViewById(R.id.face_operation_rl);
		img_chat_hide = (ImageButton) findViewById(R.id.img_chat_hide);
	}
	/**
	 * Requires findCommWidget to have run, since every listener here dereferences the widgets it
	 * looks up.
	 */
	public void initCommWidget(){
		message_et.addTextChangedListener(new TextWatcher() {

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

				// Any edit closes the operation grid; the shared container is hidden only when the
				// face panel is not open, so typing with faces open keeps them shown.
				operation_gridview.setVisibility(View.GONE);
				img_chat_hide.setVisibility(View.GONE);
				img_chat_more.setVisibility(View.VISIBLE);

				if (scrollface_operation.getVisibility() == View.GONE) {

					face_operation_rl.setVisibility(View.GONE);

				}

				// Whitespace-only input counts as empty: the voice button replaces the send button
				// and the face panel's send button is disabled.
				if (message_et.getText().toString().trim().length() == 0) {
					btn_send_msg.setVisibility(View.GONE);
					img_chat_keyboard.setVisibility(View.GONE);
					img_chat_voice.setVisibility(View.VISIBLE);
                    if(scrollface_operation.sent_btn != null){
                        scrollface_operation.sent_btn.setEnabled(false);
                    }

				} else {
                    if(scrollface_operation.sent_btn != null){
                        scrollface_operation.sent_btn.setEnabled(true);
                    }

					btn_send_msg.setVisibility(View.VISIBLE);
					img_chat_keyboard.setVisibility(View.GONE);
					img_chat_voice.setVisibility(View.GONE);

				}
			}
		});
		chatting_lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touching the message list closes the keyboard and every panel; returning false
				// below lets the list still handle the touch and scroll.
				Commtool.closeKeybord(ChatBaseActivity.this, message_et);
				operation_gridview.setVisibility(View.GONE);

				scrollface_operation.setVisibility(View.GONE);
				face_operation_rl.setVisibility(View.GONE);
				if (img_chat_hide != null) {
					img_chat_hide.setVisibility(View.GONE);
				}
				img_chat_more.setVisibility(View.VISIBLE);

				return false;
			}
		});

		message_et.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is handled, and false is returned so the field still takes
				// focus and raises the keyboard; the send or voice button is chosen from the
				// trimmed text as in afterTextChanged.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					operation_gridview.setVisibility(View.GONE);
					face_operation_rl.setVisibility(View.GONE);

					scrollface_operation.setVisibility(View.GONE);
					if (img_chat_hide != null) {
						img_chat_hide.setVisibility(View.GONE);
					}
					img_chat_more.setVisibility(View.VISIBLE);
					if (!message_et.getText().toString().trim().equals("")) {
						btn_send_msg.setVisibility(View.VISIBLE);
						img_chat_voice.setVisibility(View.GONE);
						img_chat_keyboard.setVisibility(View.GONE);
						message_et.setVisibility(View.VISIBLE);
					} else {
						btn_send_msg.setVisibility(View.GONE);
						img_chat_voice.setVisibility(View.VISIBLE);
						img_chat_keyboard.setVisibility(View.GONE);
						message_et.setVisibility(View.VISIBLE);
					}
					break;
				}

				return false;
			}
		});
	}

	public void changeFace(Intent intent) {
	
		// A face change resets the panel's faces if it is built, and falls back to the default
		// face when the changed id, greater than 0, is the one currently selected. A face load
		// resets only when its type extra is 1.
		if ("com.xiehou.face_change".equals(intent.getAction())) {

			if (scrollface_operation.isInit()) {

				scrollface_operation.resetFace();

				if (intent.getExtras().getInt("id", -1) > 0) {

					if (scrollface_operation.getFaceCode() == intent
							.getExtras().getInt("id", -1)) {

						scrollface_operation.setDefaultFace();

					}

				}

			}

		} else if ("com.xiehou.face_load".equals(intent.getAction())) {

			if (scrollface_operation.isInit()) {

				if (intent.getExtras().getInt("type", -1) == 1) {

					scrollface_operation.resetFace();

				}

			}

		}
	}
	/**
	 * Shows the face panel and its container, building the panel with screenWidth only on first
	 * use, and picks the voice or send button from the trimmed text.
	 */
	public void InitFace() {
		if (message_et.getText().toString().trim().length() == 0) {

			img_chat_voice.setVisibility(View.VISIBLE);
			btn_send_msg.setVisibility(View.GONE);

		} else {

			img_chat_voice.setVisibility(View.GONE);
			btn_send_msg.setVisibility(View.VISIBLE);

		}

		if (!scrollface_operation.isInit()) {

			scrollface_operation.init(this, screenWidth);

		}

		scrollface_operation.setVisibility(View.VISIBLE);

		face_operation_rl.setVisibility(View.VISIBLE);
	}

	/**
	 * True only when the device has a network and the XMPP connection exists and reports
	 * connected.
	 */
	public boolean checkConnectState() {
		boolean connect_state = false;
		if (!Commtool.isNetworkConnected(this)) {
			connect_state = false;
		} else if (NotificationService.getXmpp() == null) {
			connect_state = false;

		} else if (!NotificationService.getXmpp().isConnected()) {
			connect_state = false;
		} else {
			connect_state = true;
		}
		return connect_state;
	}

	public void backAction() {

	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {										  	
		boolean isKeyDown = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			switch (event.getKeyCode()) {
			// A back key press closes the operation grid first, then the face panel, and calls
			// backAction only when both are closed; isKeyDown stays false and super is not called,
			// so the default back handling does not run on key down.
			case KeyEvent.KEYCODE_BACK:
                if (operation_gridview.getVisibility() == View.VISIBLE) {
					img_chat_hide.setVisibility(View.GONE);
					img_chat_more.setVisibility(View.VISIBLE);
					operation_gridview.setVisibility(View.GONE);
					face_operation_rl.setVisibility(View.GONE);

                } else if (scrollface_operation.getVisibility() == View.VISIBLE) {
					scrollface_operation.setVisibility(View.GONE);
	
					face_operation_rl.setVisibility(View.GONE);

				} else {

					// backAction does nothing in this class, so what back does with both panels
					// closed is up to subclasses.
					backAction();
				}

				break;

			default:
				isKeyDown = super.dispatchKeyEvent(event);
				break;
			}

		} else {
			isKeyDown = super.dispatchKeyEvent(event);
		}
		return isKeyDown;
	}

	public void commClick(View v) {
		
		switch (v.getId()) {
		case R.id.img_chat_more:
			
			// With the shared container already open and showing faces, the grid replaces them at
			// once; otherwise the keyboard is closed and opening the grid is left to message 2 on
			// handler, 100 ms later.
			if (face_operation_rl.getVisibility() == View.VISIBLE) {
				scrollface_operation.setVisibility(View.GONE);
				operation_gridview.setVisibility(View.VISIBLE);
				img_chat_more.setVisibility(View.GONE);
				img_chat_hide.setVisibility(View.VISIBLE);

			} else {

				Commtool.closeKeybord(ChatBaseActivity.this, message_et);
				scrollface_operation.setVisibility(View.GONE);
				handler.sendEmptyMessageDelayed(2, 100);
			
			}

			break;
		case R.id.img_chat_face:
		
			// Mirrors the more button: if the container is already open with the grid, InitFace
			// swaps to the faces directly; if not, the keyboard is closed and message 1 is posted
			// 100 ms later. Pressing it while faces are shown closes them.
			if (scrollface_operation.getVisibility() == View.GONE) {

				if (face_operation_rl.getVisibility() == View.VISIBLE) {

					message_et.setVisibility(View.VISIBLE);
					operation_gridview.setVisibility(View.GONE);
					btn_send_voice_msg.setVisibility(View.GONE);
					img_chat_keyboard.setVisibility(View.GONE);
					img_chat_hide.setVisibility(View.GONE);
					img_chat_more.setVisibility(View.VISIBLE);
	
					InitFace();

				} else {

					Commtool.closeKeybord(ChatBaseActivity.this, message_et);
					message_et.setVisibility(View.VISIBLE);
					operation_gridview.setVisibility(View.GONE);
					btn_send_voice_msg.setVisibility(View.GONE);
					img_chat_keyboard.setVisibility(View.GONE);
					img_chat_hide.setVisibility(View.GONE);
					img_chat_more.setVisibility(View.VISIBLE);
			
					handler.sendEmptyMessageDelayed(1, 100);

					

				}
			} else {
				scrollface_operation.setVisibility(View.GONE);
			
				face_operation_rl.setVisibility(View.GONE);

			}

			break;
		case R.id.img_chat_voice:
			// Accounts that need binding get the bind dialog, and the layout is left unchanged.
			if (checkNeedBind()) {
				showBindDialog();
				return;
			}
			Commtool.closeKeybord(ChatBaseActivity.this, message_et);
			message_et.setVisibility(View.GONE);
			btn_send_voice_msg.setVisibility(View.VISIBLE);
			img_chat_keyboard.setVisibility(View.VISIBLE);
			img_chat_voice.setVisibility(View.GONE);
			operation_gridview.setVisibility(View.GONE);
			face_operation_rl.setVisibility(View.GONE);
			scrollface_operation.setVisibility(View.GONE);
			img_chat_hide.setVisibility(View.GONE);
			img_chat_more.setVisibility(View.VISIBLE);

			break;
		case R.id.img_chat_hide:
			operation_gridview.setVisibility(View.GONE);
			face_operation_rl.setVisibility(View.GONE);
			img_chat_hide.setVisibility(View.GONE);
			img_chat_more.setVisibility(View.VISIBLE);
			break;
		case R.id.img_chat_keyboard:
			message_et.setVisibility(View.VISIBLE);
			btn_send_voice_msg.setVisibility(View.GONE);
			img_chat_keyboard.setVisibility(View.GONE);

			// Returning to the keyboard restores the send button only when trimmed text remains,
			// matching afterTextChanged.
			if (message_et.getText().toString().trim().length() == 0) {
				img_chat_voice.setVisibility(View.VISIBLE);
				btn_send_msg.setVisibility(View.GONE);
			} else {
				img_chat_voice.setVisibility(View.GONE);
				btn_send_msg.setVisibility(View.VISIBLE);
			}
			break;

		}

	}

	/*************************** 表情处理 *****************************/
	@Override
	public void deleteFaceImage() {
		super.deleteFaceImage();
		
		// A synthetic DEL key down makes the field delete the character before the cursor as if it
		// were typed.
		message_et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DEL));
	}

	@Override
	public void setFace(int faceTitle, int flag) {

		super.setFace(faceTitle, flag);
		
		// faceUtil turns the face index and flag into its text code, which setFaceContent inserts.
		setFaceContent(faceUtil.getFaceText(faceTitle, flag));

	}

	/**
	 * Keyed by uid with the nickname as value. atUsers below refers to this same map, so
	 * contactsMap must stay declared above it: field initializers run in order, and atUsers would
	 * otherwise be null.
	 */
	public HashMap<String, String> contactsMap = new HashMap<String, String>();

	@Override
	public void setFaceContent(String text) {
		super.setFaceContent(text);
		
		// Three cases: a blank or whitespace-only field is replaced by the face text with the
		// cursor at the end; a missing cursor or one at the end gets the text appended and its
		// spans rebuilt; otherwise the text is inserted at the cursor. For example, "ab" with the
		// cursor at 1 and "[x]" gives "a[x]b" with the cursor at 4.
		if (message_et.getText().toString().trim().equals("")) {
			message_et.setText(faceUtil.addSmileySpans(text));

			Editable ea = message_et.getText();

			Selection.setSelection(ea, ea.length());
		} else {

			int index = message_et.getSelectionStart();
			
			Editable edit = message_et.getEditableText();

			if (index < 0 || index >= edit.length()) {

				message_et.setText(faceUtil.addSmileySpans(message_et.getText()
						.toString() + text));

				Editable ea = message_et.getText();

				Selection.setSelection(ea, ea.length());
			} else {

				edit.insert(index, text);
				// setText resets the cursor, so it is set again just after the inserted text.
				message_et.setText(faceUtil.addSmileySpans(message_et.getText()));
				Editable ea = message_et.getText();
				Selection.setSelection(ea, index + text.length());
			}

		}

	}

	public String buildHtmlContent(String content) {
		Iterator<String> iter = contactsMap.keySet().iterator();
		String sdString = content;
		while (iter.hasNext()) {
			String uid = iter.next();
			Object val = contactsMap.get(uid);
			if (Commtool.isNumeric(uid) && val != null) {
				String name = (String) val;
				if (sdString.contains("@" + name)) {
					StringBuffer sBuffer = new StringBuffer();
					sBuffer.append("<a href='");
					sBuffer.append(uid);
					sBuffer.append("'><u>");
					sBuffer.append("@" + name);
					sBuffer.append("</u></a>");
					sdString = new String(sdString.replace("@" + name,
							sBuffer.toString()));
				}
			}

		}

		return sdString;
	}

	/*
	 * 聊吧页（ChatRoomMainActivity）用的名字：输入框、消息列表、语音按钮即上面的公共控件，
	 * 礼物/魔法/骰子/上麦按钮和聊吧成员列表在聊吧布局里。
	 */
	public static final String KEY_ARG1 = "key_arg1";
	public static final String KEY_ARG2 = "key_arg2";
	public UserconfigShareprefence prefs;
	public BaseReceiver receiver;
	public VoiceManager voiceManager;
	public VoiceUploader voiceUploader;
	public ChatRoomVoiceRecorder voiceRecorder;
	public CallbackHolder callbackHolder;
	/** 输入中 @ 的用户：uid -> 昵称 */
	public HashMap<String, String> atUsers = contactsMap;
	public FaceUtil faceHelper;
	public EditText inputText;
	public ChatListView refreshList;
	public GridView memberListView;
	public View inputBar, titleLeftSpace, messageButton, giftButton, magicButton, diceButton, seatButton;
	public Button voiceButton;
	public boolean isMessageMode;
	public boolean voiceFailed;
	public ChatRoomNotifier sessionState, stateNotifier;

	/**
	 * Must run before anything reads prefs or faceHelper, since these copy references that init
	 * creates.
	 */
	public void initBase() {
		init();
		prefs = userconfigShareprefence;
		faceHelper = faceUtil;
		// One notifier object serves under both names.
		sessionState = stateNotifier = new ChatRoomNotifier(this);
		voiceRecorder = new ChatRoomVoiceRecorder();
	}

	/**
	 * The aliases are taken after findCommWidget, so they point at the same view objects; the
	 * chat-room widgets are looked up by id and are null if the layout lacks them.
	 */
	public void initViews() {
		findCommWidget();
		initCommWidget();
		inputText = message_et;
		refreshList = chatting_lv;
		voiceButton = btn_send_voice_msg;
		messageButton = btn_send_msg;
		inputBar = findViewById(R.id.chatroom_input_ll);
		memberListView = (GridView) findViewById(R.id.chatroom_member_gv);
		titleLeftSpace = findViewById(R.id.title_left_space);
		giftButton = findViewById(R.id.btn_chatroom_gift);
		magicButton = findViewById(R.id.btn_chatroom_magic);
		diceButton = findViewById(R.id.btn_chatroom_dice);
		seatButton = findViewById(R.id.btn_chatroom_seat);
	}

	/** 连接状态变化时标题显示的名字 */
	public void setChatName(String name) {
		netWorkState(name);
	}

	public void handleAction(String action, String name) {
		setNetState(action, name);
	}

	public void handleFaceIntent(Intent intent) {
		changeFace(intent);
	}

	public boolean isNetworkReady() {
		return checkConnectState();
	}

	/** 把输入里 @ 的昵称换成带 uid 的链接 */
	public String convertAtText(String text) {
		return buildHtmlContent(text);
	}

	public void onSendClick() {
	}

	/** 表情面板的发送（ScrollFaceOperationChat 的 sent_btn）交给聊吧的 onSendClick */
	@Override
	public void sendOperation() {
		onSendClick();
	}

	public void onRoomInfo(RoomInfo roomInfo) {
	}

	public void onRecordFinished() {
		// voiceManager is not set by this class, so nothing is stopped until a subclass assigns
		// it.
		if (voiceManager != null) {
			voiceManager.stopRecord();
		}
	}

	public void goBack() {
		// goBack finishes at once, without the panel checks that the back key makes.
		finish();
	}

	public void showMoreMenu() {
	}
}
