/*
 * Runs a chat room screen that keeps three lists in step with the UI: chatList (shown by
 * chatAdapter), seatList (shown by seatView) and memberList (shown through memberAdapter). Room
 * traffic arrives as broadcasts that BaseReceiver passes to onReceive. HTTP replies arrive in
 * onResult, which wraps them in a Message for handler so the ChatRoomHandler does the follow-up
 * work; handler is therefore created before the first request is sent. Outgoing messages are built
 * by buildSelfMessage, appended to chatList and sent through NotificationService, and their send
 * state is later matched back by mobileId. Voice messages use voiceManager for recording and
 * playback, and a fresh VoiceUploader for each upload.
 */
package os.xiehou360.im.mei.activity.chatroom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationService;

import com.cn.nortenex.andengine.entity.NetworkCallback;
import com.cn.nortenex.andengine.entity.HttpRequest;
import com.cn.nortenex.andengine.model.ChanceItem;
import com.cn.nortenex.andengine.model.ChatMessage;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.RoomInfo;
import com.cn.nortenex.andengine.model.UserProfile;
import com.cn.nortenex.andengine.model.VoiceType;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import com.branevia.imageview.loader.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.ChatBaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.AvatarLoader;
import os.xiehou360.im.mei.activity.chatroom.ChatAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.ReceiverListener;
import os.xiehou360.im.mei.db.MessageSender;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.gifview.GifView;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.util.CallbackHolder;
import os.xiehou360.im.mei.utils.AnalysisTool;
import os.xiehou360.im.mei.util.Constants;
import os.xiehou360.im.mei.util.LocalCache;
import os.xiehou360.im.mei.util.MessageTypes;
import os.xiehou360.im.mei.util.VoiceUploader;
import os.xiehou360.im.mei.voice.MessageListener;
import os.xiehou360.im.mei.voice.VoiceManager;
import os.xiehou360.im.mei.widget.ChatRoomDiceView;
import os.xiehou360.im.mei.widget.ChatRoomSeatView;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;

import pl.droidsonroids.gif.GifImageView;

/**
 * 该类用于聊天
 *
 */
public class ChatRoomMainActivity extends ChatBaseActivity implements View.OnClickListener, NetworkCallback,
		ChatRoomEventListener, ChatRoomPopupListener, ReceiverListener, MessageListener{

	/**
	 * Created on first use by the kick handling, saveGiftMessage and sendRoomNotice; it clears the
	 * room's stored messages and saves private messages and room notices.
	 */
	MessageSender messageManager;
	/**
	 * Created on first use, and only in saveGiftMessage, where it inserts the gift message before
	 * messageManager saves it.
	 */
	MessageDao messageStore;

	//头部包含用户进入信息
	LinearLayout enterLayout;
	private ImageView headImage;
	private TextView enterText;

	/**
	 * Countdown mask shown when the intent carries isbegin; while it is visible, atUser does
	 * nothing.
	 */
	TextView maskView;

	private ChatRoomSeatView seatView;
	/**
	 * Created by the first showDice call and added to topFrame once, then reused.
	 */
	ChatRoomDiceView diceView;

	private FrameLayout topFrame;

	/**
	 * Anchor coordinates passed to showUserList when onSeatAction receives flag 3.
	 */
	int popupX;
	int popupY;

	/**
	 * Read from the fromMessage intent extra; when true, onDestroy skips the userinfo_change_label
	 * broadcast.
	 */
	private boolean fromMessage;

	/**
	 * Both animators are created on first use and started only while not already running, so an
	 * animation that arrives during a running one is dropped.
	 */
	private GiftAnimator giftAnimator;
	private MagicAnimator magicAnimator;
	private RelativeLayout giftLayout;
	private ImageView giftImage;
	private RelativeLayout giftCountLayout;
	private ImageView giftCountImage;		
	private GifView magicGif;
	private GifImageView magicImage;
	private ImageView magicNormalImage;
	private RelativeLayout magicNormalLayout;
	
	/**
	 * Bound to chatList; every change to chatList is followed by setData and notifyDataSetChanged
	 * so the list view redraws.
	 */
	ChatAdapter chatAdapter;
	/**
	 * Built over memberList in bindViews and rebuilt by loadCostData when it is not called during
	 * init.
	 */
	private AvatarLoader memberAdapter;

	private ImageLoader imageLoader;//图片加载器

	String roomId;

	/**
	 * Index in chatList of the voice message being uploaded; onVoiceUploaded uses it to mark that
	 * row done.
	 */
	int uploadPosition;

	/**
	 * One dialog serves both the title menu and the per-message menu; its items and listener are
	 * replaced on every use.
	 */
	CommListviewDialog listDialog;
	/**
	 * From the isbegin intent extra; when true, onCreate records the room entry and starts a
	 * 10-second mask countdown.
	 */
	private boolean isBegin;

	CommDialog commDialog;

	private GiftPopup giftPopup;
	private UserListPopup userListPopup;
	private MenuPopup menuPopup;

	/**
	 * Holds ChatMessage objects in display order, with new ones appended at the end. Positions in
	 * this list are what voiceManager, resend and upload callbacks refer to, and
	 * requestRoomData(true, …) reads the serverId of element 0.
	 */
	List chatList = new ArrayList();//聊天记录
	/**
	 * Filled with ChanceItem objects parsed from the cached cost JSON in loadCostData.
	 */
	List memberList = new ArrayList();

	/**
	 * Seat entries as ChatMessage; a uid of "0" or "-1" marks seat states that onSeatAction flags
	 * 4 and 5 switch between. updateSeats and showDice do nothing unless it has at least 6
	 * entries.
	 */
	List seatList = new ArrayList();
	/**
	 * The seat whose hostFlag is above zero, as found by updateSeats; until then it is an empty
	 * ChatMessage. Outgoing messages copy their hostFlag and roleType from it.
	 */
	ChatMessage activeSeatUser = new ChatMessage();

	private String[] resendItems = {"重发"};
	private String[] copyItems = {"复制"};
	String[] menuItems = {"换一个聊吧","退出该聊吧"};

	/**
	 * Source list for UserListPopup; onSeatAction flag 3 shows the popup when this has entries,
	 * otherwise it requests the gift panel.
	 */
	List friendList = new ArrayList();

	/**
	 * Maps a uid string to a UserProfile; onUserClick opens the gift popup straight from it on a
	 * hit and otherwise asks the server.
	 */
	HashMap contactMap = new HashMap();

	AdapterView.OnItemClickListener itemClickListener = new PopupItemListener(ChatRoomMainActivity.this);

	View.OnClickListener clickListener = new MainClickListener(ChatRoomMainActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatroom_main);

		// Built before initBase and the views; bindViews attaches it to refreshList later.
		chatAdapter = new ChatAdapter(ChatRoomMainActivity.this, getUid(), chatList);

		initBase();

		voiceManager = new VoiceManager(ChatRoomMainActivity.this,ChatRoomMainActivity.this);
		imageLoader = ImageLoader.getInstance(ChatRoomMainActivity.this);
		// Clears the enter flag and stores the entry time; onDestroy measures the stay in seconds
		// from this stored value.
		prefs.putInt(Constants.CHATROOM_ENTER_FLAG, 0);
		prefs.putString("chatroom_enter_time", StringUtils.getNowTime());

		//保存要计算聊吧时长的数据

		roomId = getIntent().getStringExtra("roomId");
		isBegin = getIntent().getBooleanExtra("isbegin", false);
		fromMessage = getIntent().getBooleanExtra("fromMessage", false);

		//注析：注册广播接收（网络连接、聊吧消息、表情、消息状态）
		receiver = new BaseReceiver(this,this);
		// Only the first uploader; each voice upload or re-upload builds its own VoiceUploader.
		voiceUploader = new VoiceUploader(getApplicationContext(), this, VoiceType.chatRoomVoice);
		String[] actions = {"cn.elderen.client.CONNECT_NETWORK", "cn.elderen.client.DISCONNECT_NETWORK",
				"cn.elderen.client.CONNECT_SUCCESS", "cn.elderen.client.RECONNECTION",
				"com.xiehou.chatroom.messsage","com.xiehou.face_change","com.xiehou.face_load","com.xiehou.chatroom.message_state"};
		// Each of these actions is routed to onReceive. Network actions fall through to
		// handleAction, face actions go to handleFaceIntent, and message_state updates a row's
		// send state.
		receiver.registerActions(actions);

		// Contacts are synced here and again in onDestroy, but only when the stored
		// chatroom_contacts value is non-empty.
		if(StringUtils.isNotEmpty(prefs.getString("chatroom_contacts", ""))){
			StringUtils.syncContacts(ChatRoomMainActivity.this, prefs);
		}

		// With init true, loadCostData only fills memberList and does not touch memberListView,
		// which is not looked up yet; bindViews then builds the adapter over the same list.
		loadCachedCost(true);//注析：缓存聊天室费用设置
		// Must run before any HTTP request, because onResult posts every reply to handler.
		initHandler();
		findViews();
		bindViews();
		setChatName(getResources().getString(R.string.chatroom));

		// Records the entry in the application, then shows the mask counting from 10; handler
		// message 4 carries the count forward.
		if(isBegin){//注析：倒计时
			XiehouApplication.getInstance().saveChatRoomEnter(StringUtils.getNowTime(), roomId);
			showMaskCountdown(10);
		}

		// Cost info is fetched again only when isExpired reports that the stored request time is
		// past the 60 limit; otherwise the cached data loaded above is used.
		if(StringUtils.isExpired(prefs.getTimeString("chatroom_cost_request", ""),60)){
			requestCostInfo();
		}

		// First load of room data with request state 5510 and a loading indicator; a refresh would
		// use 5511 instead.
		requestRoomData(false,true);//注析：聊天室数据
	}

	@Override
	protected void onDestroy() {
		// Drops pending delayed messages (countdown, enter tip, leaving) so they cannot run
		// against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		sendUserInfoChanged();
		if(StringUtils.isNotEmpty(prefs.getString("chatroom_contacts", ""))){
			StringUtils.syncContacts(ChatRoomMainActivity.this, prefs);
		}
		//计算在聊吧停留的时长
		int stayTime = StringUtils.secondsBetween(StringUtils.getNowTime(), prefs.getString("chatroom_enter_time", ""));
		new AnalysisTool().sendChatRoomTimeData(roomId, stayTime, String.valueOf(getUid()));
		// Updates the notification with the application's tag and the value 4, only while the
		// session is active.
		if(sessionState.isActive()){
			stateNotifier.update(XiehouApplication.getInstance().notifyTag, 4);
		}
		if(receiver != null){
			unregisterReceiver(receiver);
		}
		// Release and stop run under one catch that swallows errors, and the field is then set to
		// null, which onPlayVoice checks before playing.
		if(voiceManager != null){
			try {
				voiceManager.release();
				voiceManager.stop();
				voiceManager = null;
			} catch (Exception e) {}
		}
	}

	private void initHandler(){
		handler = new ChatRoomHandler(ChatRoomMainActivity.this);
	}

	/**
	 * initViews runs first so the inherited views exist before this screen's own views are looked
	 * up.
	 */
	private void findViews(){
		initViews();
		enterLayout = (LinearLayout) findViewById(R.id.enter_ll);
		headImage = (ImageView) findViewById(R.id.head_img);
		enterText = (TextView) findViewById(R.id.enter_tv);
		maskView = (TextView) findViewById(R.id.mask_view);
		seatView = (ChatRoomSeatView) findViewById(R.id.chatroom_seat_view);
		giftLayout = (RelativeLayout) findViewById(R.id.gift_rl);
		giftImage = (ImageView) findViewById(R.id.gift_img);
		giftCountLayout = (RelativeLayout) findViewById(R.id.gift_count_rl);
		giftCountImage = (ImageView) findViewById(R.id.gift_count_img);
		magicGif = (GifView) findViewById(R.id.gif_magic);
		magicImage = (GifImageView) findViewById(R.id.img_magic);
		magicNormalImage = (ImageView) findViewById(R.id.img_magic_normal);
		magicNormalLayout = (RelativeLayout) findViewById(R.id.img_magic_normal_rl);
		topFrame = (FrameLayout) findViewById(R.id.top_fm);
	}

	private void bindViews(){ 
		initTitle();
		// The left title reads message or back depending on isMessageMode; either way a click runs
		// goBack, which leaves the room through the server.
		titleLeftText.setText(isMessageMode ? R.string.message : R.string.back);

		titleLeftSpace.setVisibility(View.GONE);

		titleText.setText(R.string.chatroom);

		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setImageResource(R.drawable.icon_more);

		titleLeftText.setOnClickListener(this);//退出聊天室
		titleRightButton.setOnClickListener(this);//选择更改聊吧
		// These clicks all go to onClick; any id it does not handle falls through to commClick.
		messageButton.setOnClickListener(this);
		img_chat_voice.setOnClickListener(this);
		img_chat_keyboard.setOnClickListener(this);
		img_chat_face.setOnClickListener(this);
		img_chat_more.setOnClickListener(this);
		img_chat_hide.setOnClickListener(this);

		giftButton.setOnClickListener(this);
		magicButton.setOnClickListener(this);
		diceButton.setOnClickListener(this);
		seatButton.setOnClickListener(this);
		maskView.setOnClickListener(this);

		seatView.setOperationListener(this);

		// The member strip is backed by memberList; the adapter built here is replaced when
		// loadCostData runs with init false.
		memberListView.setOnItemClickListener(new MemberItemListener(ChatRoomMainActivity.this));
		refreshList.setAdapter(chatAdapter);
		refreshList.setonRefreshListener(new RefreshListener(ChatRoomMainActivity.this));
		memberAdapter = new AvatarLoader(memberList,ChatRoomMainActivity.this);
		memberListView.setAdapter(memberAdapter);

		voiceRecorder.setActivity(ChatRoomMainActivity.this);
		// Recording is driven by voiceRecorder's touch listener; a finished recording comes back
		// through onRecordFinished.
		voiceButton.setOnTouchListener(voiceRecorder.getButtonListener());
	}

	/**
	 * 构建一个ChatMessage,填写头像、昵称、vip等级
	 * @return
	 */
	private ChatMessage buildSelfMessage(){
		// Direction 1 and send state 1 mark an outgoing message that is still sending. The new
		// mobileId is the key that updateMessageState later uses to find this row, so it must be
		// unique for each message.
		ChatMessage message = new ChatMessage();
		message.setDirection(1);		
		message.setHead(UserconfigShareprefence.getString(this, "Head"));
		message.setMobileId(StringUtils.createMessageId());		
		message.setRoomId(roomId);
		message.setHostFlag(activeSeatUser.getHostFlag());
		message.setNickname(getNickname());
		message.setTime(StringUtils.getNowTime());
		message.setUid(String.valueOf(getUid()));
		message.setVipLevel(prefs.getInt("vipLevel", 0));
		message.setRoleType(activeSeatUser.getRoleType());
		message.setSendState(1);//发送中
		return message;
	}

	@Override
	public void onSendClick(){
		addMessage(1,inputText.getText().toString());
	}

	/**
	 * 头部点击事件：退出聊天室，换一个聊吧，发送消息
	 */
	@Override
	public void onClick(View view) {
		// Only the title buttons, send and gift are handled here; every other id is passed to
		// commClick.
		switch (view.getId()) {
		case R.id.title_left_tv://退出按钮
			goBack();
			break;
		case R.id.title_right_imagebutton://更换聊吧
			// The gift button passes null, so the gift panel request carries no target id.
			if(listDialog == null){
				listDialog = new CommListviewDialog(this);
			}
			listDialog.setItems(menuItems,R.string.operation);
			listDialog.setOnItemClickListener(itemClickListener);
			break;
		case R.id.btn_send_msg://发送消息
			addMessage(1,inputText.getText().toString());
			break;
		case R.id.btn_chatroom_gift://礼物面板
			requestChatGift(null);
			break;
		default: commClick(view);
			break;
		}
	}

	private View.OnClickListener createOperationListener(final JSONObject jsonObject,final int expense,final int statusCode,final Object giftInfo){
		return new ChanceClickListener(ChatRoomMainActivity.this, jsonObject, expense, statusCode, giftInfo);
	}

	private AdapterView.OnItemClickListener createMenuItemListener(final boolean isResend,final int position,final ChatMessage message){
		return new MenuItemListener(ChatRoomMainActivity.this, isResend, position, message);
	}

	/***
	 * 重发
	 * @param state 消息在列表中的位置
	 * @param message 数据
	 */
	private void resendMessage(int state,ChatMessage message){
		//判断网络
		if(isNetworkReady()){
			try {
				int messageType = message.getType();
				// Marks the row as sending again before resending; a later state broadcast moves
				// it on.
				updateMessageState(1,message.getMobileId());
				switch (messageType) {
				// Text, type-2 and @ messages are resent unchanged through NotificationService.
				case 1:
					NotificationService.getInstance().sendChatRoomMessage(message);
					break;

				case 2:
					NotificationService.getInstance().sendChatRoomMessage(message);
					break;

				case 3:
					// A voice message is uploaded again only when its URL is a local path that
					// still exists; a URL containing http is left as it is.
					if(StringUtils.isNotEmpty(message.getVoiceUrl())){//如果是音频文件本地路径，非http
						if(!message.getVoiceUrl().contains("http")){
							File file = new File(message.getVoiceUrl());
							if(file.exists()){
								((ChatMessage) chatList.get(state)).setPlayState(0);
								((ChatMessage) chatList.get(state)).setUploadState(1);
								chatAdapter.setData(chatList);
								chatAdapter.notifyDataSetChanged();

								voiceUploader = new VoiceUploader(getApplicationContext(), this, VoiceType.chatRoomVoice);//语音上传
								voiceManager.setPosition(state);
								uploadPosition = state;

								HashMap<String,String> extras = new HashMap<String,String>();

								// These x: parameters match the ones that onRecordFinished sends
								// for a first upload.
								extras.put("x:second",String.valueOf(voiceRecorder.getTime()));
								extras.put("x:mid", message.getMobileId());
								extras.put("x:roomId", new StringBuilder(String.valueOf(roomId)).toString());
								extras.put("x:uid", String.valueOf(getUid()));											
								voiceUploader.setParams(extras);

								voiceUploader.upload(file, new ResendListener(ChatRoomMainActivity.this));
							}						
						}						
					}				
					break;

				case 4:
					NotificationService.getInstance().sendChatRoomMessage(message);
					break;

				default:
					break;
				}
			} catch (Exception e) {				
			}
		}
	}

	private void showUserPopup(UserProfile user,String voicePath, String voiceLength){
		//注析 空判断
		if(StringUtils.hasValue(user.getUid())){
			boolean isOwner = activeSeatUser != null && activeSeatUser.getUid().equals(String.valueOf(getUid()));
			if(giftPopup == null){
				giftPopup = new GiftPopup(ChatRoomMainActivity.this);
			}

			giftPopup.setData(user, isOwner, voicePath, roomId,voiceLength);
			giftPopup.setListener(ChatRoomMainActivity.this);
			giftPopup.setAnimationStyle(R.style.animation_fade);
			giftPopup.showAtLocation(titleRightButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 网络请求，发送聊吧机会
	 * @param changeChance
	 */
	private void sendChance(ChanceItem changeChance){
		// A chance with code 101 is sent with request state 5521, any other code with 5520;
		// onResult hands that state to handler as the message's what.
		showLoading(R.string.operation_ing,null);

		HttpRequest httpRequest = new HttpRequest(ChatRoomMainActivity.this, this, "http://mob.service.example/call.do?cmd=mobileChance.new",changeChance.getCode() == 101 ? 5521 : 5520);

		HashMap data = new HashMap();
		data.put("uid",getUid());
		data.put("loginKey",getLoginKey());//用户唯一标识
		data.put("code",changeChance.getCode());
		httpRequest.send(data, 0,null);//发送
	}

	/**
	 * 网络请求 发送礼物
	 * @param toUid
	 * @param count
	 * @param gift
	 */
	private void sendGift(String toUid,int count,GiftInfo gift) {
		// The gift object gets the count, the target and an empty extra, then travels with the
		// request so the reply handling can use it.
		showLoading(R.string.operation_ing,null);//弹出加载动画
		HttpRequest httpRequest = new HttpRequest(ChatRoomMainActivity.this, ChatRoomMainActivity.this, "http://mob.service.example/call.do?cmd=gift.sendChat", 5225);
		HashMap data = new HashMap();
		data.put("fromUid",getUid());
		data.put("loginKey", getLoginKey());//用户类标识
		data.put("toUid",toUid);//用户ID	
		data.put("giftCode",gift.getGiftCode());//礼物Code
		data.put("giftNum",count);//礼物个数
		gift.setGiftNum(count);
		gift.setToUid(toUid);
		gift.setExtra("");

		httpRequest.send(data, 0,gift);
	}

	private void loadCostData(String result,boolean init){
		// Parses a JSON array and appends one ChanceItem per element; if parsing fails partway,
		// the exception is swallowed and items added before it stay. For example, an array of two
		// objects adds two items.
		try {
			if(StringUtils.isNotEmpty(result)){
				JSONArray jsonArray = new JSONArray(result);
				int len = jsonArray.length();
				for(int i = 0; i < len; i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ChanceItem chance = new ChanceItem();
					chance.parse(jsonObject);
					memberList.add(chance);
				}
			}		
		} catch (Exception e) {}
		
		// During init memberListView is not bound yet, so the adapter is set only on later calls.
		if(!init){
			memberAdapter = new AvatarLoader(memberList,ChatRoomMainActivity.this);
			memberListView.setAdapter(memberAdapter);
		}
	}
	/**
	 * 聊天室费用设置信息的缓存
	 * @param init
	 */
	private void loadCachedCost(boolean init){
		// Reads the cost settings stored under chatroom_cost_data and loads them into memberList.
		String cachedResult = LocalCache.read("chatroom_cost_data",this);
		loadCostData(cachedResult,init);
	}

	@Override
	public void onRoomInfo(RoomInfo roomInfo) {
		// The room info content is posted as a type-2 message, which addMessage sends like any
		// other when the network is ready.
		super.onRoomInfo(roomInfo);
		addMessage(2,roomInfo.getContent());
	}

	@Override
	public void onResult(Object data1, Object data2, Object data3, int targetState, int expense, int statusCode) {
		// Packs a reply for handler: the request state goes in what (for example 5510 for room
		// data), expense in arg1, statusCode in arg2 and data1 in obj. data2 and data3 go into the
		// bundle and must be Serializable, or the cast throws.
		Message message = new Message();
		message.what = targetState;
		message.arg1 = expense;
		message.arg2 = statusCode;
		message.obj = data1;
		if(data2 != null){
			message.getData().putSerializable(KEY_ARG1, (Serializable) data2);
		}
		if(data3 != null){
			message.getData().putSerializable(KEY_ARG2, (Serializable) data3);
		}
		handler.sendMessage(message);
	}

	/**
	 * 处理接收到的消息
	 */
	@Override
	public void onReceive(Intent intent) {
		// Only a chatroom message broadcast that carries chatRoomMessageInfo is read as a message.
		// Types that MessageTypes does not support are ignored.
		if(intent.getAction().equals("com.xiehou.chatroom.messsage")&&
				intent.getExtras() != null && intent.getExtras().get("chatRoomMessageInfo") != null){

			ChatMessage message = (ChatMessage) intent.getExtras().get("chatRoomMessageInfo");
			if(MessageTypes.isSupported(message.getType())){
				if(message.getType() == 8){
					showEnterTip(message);//注析：加入聊吧提示
				}else if(message.getType() == 9){//处理被踢出房间的信息					
					// A roleType of 0 here means this user was removed: the stored room messages
					// are cleared, the message list is told to refresh, and the screen closes.
					// Otherwise the notice is just shown in the list.
					if(message.getRoleType() == 0){//若是自己被踢出聊吧						
						if(messageManager == null){
							messageManager = new MessageSender(XiehouApplication.getInstance().getDatabase(), this);
						}
						messageManager.clearChatRoom();
						sendBroadcast(new Intent("com.xiehou.action.message_list"));
						XiehouApplication.getInstance().showToast("你已被踢出房间");
						finish();
					}else{//别人被踢出房间
						chatList.add(message);
						chatAdapter.setData(chatList);
						chatAdapter.notifyDataSetChanged();
					}
				}else if(message.getType() == 7){//被吧主踢出聊吧
					// Only the case where this user is removed is handled; otherwise nothing is
					// shown.
					if(message.getRoleType() == 0){
						if(messageManager == null){
							messageManager = new MessageSender(XiehouApplication.getInstance().getDatabase(), this);
						}
						messageManager.clearChatRoom();
						sendBroadcast(new Intent("com.xiehou.action.message_list"));
						XiehouApplication.getInstance().showToast("你已被吧主出聊吧");
						finish();
					}					
				}else if(message.getType() == 2 || message.getType() == 12
					|| message.getType() == 1
					|| message.getType() == 6
					|| message.getType() == 7
					|| message.getType() == 3
					|| message.getType() == 4){

					chatList.add(message);
					chatAdapter.setData(chatList);
					chatAdapter.notifyDataSetChanged();
					// A type-12 message also refreshes the room's user list.
					if(message.getType() == 12){
						requestRoomUsers();
					}
				}else if(message.getType() == 11){
					showDice(message.getDiceResult());
				}else if(message.getType() == 5){
					// Type 5 always refreshes the users, but it is added to the chat only when it
					// has content.
					requestRoomUsers();
					if(StringUtils.isNotEmpty(message.getContent())){
						chatList.add(message);
						chatAdapter.setData(chatList);
						chatAdapter.notifyDataSetChanged();
					}
				}else if(message.getType() == 13){
					chatList.add(message);
					chatAdapter.setData(chatList);
					chatAdapter.notifyDataSetChanged();
					// The gift row is added before the animation starts, so the row appears even
					// when the animation is skipped.
					showGiftAnimation(message);//礼物动画
				}else if(message.getType() == 10){
					// The message content is passed as the first argument and the uid as the
					// second.
					showLeaving(message.getContent(), message.getUid());
				}
			}
		//表情相关的广播
		}else if("com.xiehou.face_change".equals(intent.getAction()) || "com.xiehou.face_load".equals(intent.getAction())){
			handleFaceIntent(intent);
		}else if("com.xiehou.chatroom.message_state".equals(intent.getAction())){
			updateMessageState(intent.getIntExtra("state", 0), intent.getStringExtra("mobileId"));
		}else{
			handleAction(intent.getAction(),getResources().getString(R.string.chatroom));
		}
	}

	public void onUserClick(ChatMessage message) {
		// Clicking this user's own head opens the self profile. A known contact opens the gift
		// popup, with voice data taken from the content for types 1 and 4 or from voiceUrl for
		// type 3, and serverId used as the length. An unknown user is looked up on the server.
		prefs.putInt(Constants.CHATROOM_CLICK_FLAG, 0);
		if(message.getUid().equals(String.valueOf(getUid()))){
			startActivity(new Intent(this,UserInfoSelfActivity.class));
		}else if(contactMap != null && contactMap.get(message.getUid()) != null){
			String voicePath = null;
			String voiceLength = null;

			if(message.getType() == 1 || message.getType() == 4){
				voicePath = message.getContent();
				voiceLength = String.valueOf(message.getServerId());
			}else if(message.getType() == 3){
				voicePath = message.getVoiceUrl();
				voiceLength = String.valueOf(message.getServerId());
			}

			showUserPopup((UserProfile)contactMap.get(message.getUid()), voicePath, voiceLength);
		}else{
			requestGiftDetail(message);
		}
	}

	/**
	 * 请求用户信息
	 * @param message
	 */
	private void requestGiftDetail(ChatMessage message){
		// Only one load runs at a time; while isLoading is set, a toast is shown and nothing is
		// requested.
		if(isLoading){
			XiehouApplication.getInstance().showToast("正在加载数据");
			return;
		}
		showLoading(R.string.loading_data,null);

		// Type 9 with the clicked uid as tid, sent with state 5519; the clicked message travels
		// with the request.
		HttpRequest httpRequest = new HttpRequest(ChatRoomMainActivity.this, this, "http://mob.service.example/call.do?cmd=mobileChance.handler",5519);

		HashMap data = new HashMap();
		data.put("uid",getUid());
		data.put("loginKey",getLoginKey());
		data.put("type",9);
		data.put("tid",message.getUid());
		httpRequest.send(data, 0,message);
	}

	public void onVoiceClick(ChatMessage message, int position){
		try {
			// Opening a voice row clears its unread mark first.
			if(message.getUnreadFlag() == 1){
				((ChatMessage) chatList.get(position)).setUnreadFlag(0);
				chatAdapter.setData(chatList);
				chatAdapter.notifyDataSetChanged();
			}
			// Tapping while something is playing stops it. If the tap was on the same row, that is
			// the whole effect, so the tap toggles playback off; for example, playing row 4 and
			// tapping row 6 stops row 4 and starts row 6.
			if(voiceManager.isPlaying()){//停止正在播放的语音
				voiceManager.stop();
				((ChatMessage) chatList.get(voiceManager.getPosition())).setPlayState(0);
				chatAdapter.setData(chatList);
				chatAdapter.notifyDataSetChanged();
				if(position != voiceManager.getPosition()){
					playVoice(position, message, true);
				}
			}else{
				playVoice(position, message, true);
			}
		} catch (Exception e) {}
	}

	@Override
	public void onHeadClick(ChatMessage message, int position) {
		onUserClick(message);
	}

	public void atUser(ChatMessage message){
		// Only another user who has both a nickname and a uid can be mentioned, and only when the
		// countdown mask is hidden.
		if (StringUtils.isNotEmpty(message.getNickname()) && StringUtils.hasValue(message.getUid()) && !message.getUid().equals(String.valueOf(getUid()))) {
			if (maskView.getVisibility() != View.VISIBLE) {
				inputBar.setVisibility(View.GONE);
				memberListView.setVisibility(View.GONE);
				int position = inputText.getSelectionStart();
				Editable editable = inputText.getEditableText();

				// The mention is recorded so that addMessage can rewrite the text with
				// convertAtText and send it as type 4.
				atUsers.put(message.getUid(), message.getNickname());

				// A cursor that is missing or at the end of the text appends "@name " and moves
				// the cursor to the end. Otherwise the text is inserted at the cursor; for
				// example, with the cursor at 0 in "hi", the text becomes "@Ann hi" with the
				// cursor at 5.
				if (position < 0 || position >= editable.length()) {
					inputText.setText(faceHelper.convert(new StringBuilder(String
							.valueOf(inputText.getText().toString())).append("@")
							.append(message.getNickname()).toString())
							+ " ");

					Editable spannable = inputText.getText();
					Selection.setSelection(spannable, spannable.length());
				}else {
					editable.insert(position, "@" + message.getNickname() + " ");
					inputText.setText(faceHelper.convert(inputText.getText()));

					Selection.setSelection(inputText.getText(), position+ ("@" + message.getNickname() + " ").length());
				}
				inputText.setFocusable(true);
				inputText.setFocusableInTouchMode(true);
				inputText.requestFocus();
				// Posts handler message 6 after 500 ms, once the focus change has been made.
				handler.sendEmptyMessageDelayed(6, 500);
			}
		}
	}

	@Override
	public void onPlayVoice(int position){
		// Auto-play starts only when nothing is playing. It passes userInitiative false, so a
		// remote voice that is not downloaded yet is skipped rather than downloaded.
		if(voiceManager != null && !voiceManager.isPlaying()){
			playVoice(position, (ChatMessage) chatList.get(position), false);
		}
	}

	private void sendUserInfoChanged(){
		if(!fromMessage){
			sendBroadcast(new Intent("com.xiehou.userinfo_change_label"));
		}
	}

	@Override
	public void goBack() {
		leaveRoom();
	}

	@Override
	public void showMoreMenu() {
		if(menuPopup == null){
			menuPopup = new MenuPopup(this);
		}
		menuPopup.setListener(ChatRoomMainActivity.this);
		// Opens the menu at the bottom-right of the title button, offset by 30 dp and 43 dp
		// converted to pixels.
		menuPopup.showAtLocation(titleRightButton, Gravity.BOTTOM | Gravity.RIGHT,
				StringUtils.dip2px(ChatRoomMainActivity.this, 30.0f), StringUtils.dip2px(ChatRoomMainActivity.this, 43.0f));
	}

	@Override
	public	void	onAtUser(ChatMessage message){
		atUser(message);
	}

	@Override
	public void onRecordFinished() {
		super.onRecordFinished();
		// Does nothing unless voiceManager still holds a recorded file.
		if(voiceManager.getRecordFile() != null){

			// Builds a type-3 row with the local file path, not playing and uploading, and
			// registers it as a message in progress.
			ChatMessage message = buildSelfMessage();
			message.setType(3);			
			message.setVoiceSeconds(voiceRecorder.getTime());			
			message.setVoicePath(voiceManager.getRecordFile().getAbsolutePath());
			message.setPlayState(0);//设置音频播放状态是默认关闭的
			message.setUploadState(1);
			XiehouApplication.getInstance().addSendingMessage(message);

			chatList.add(message);
			chatAdapter.setData(chatList);
			chatAdapter.notifyDataSetChanged();
			refreshList.setSelection(chatList.size()-1);

			if(callbackHolder == null){
				callbackHolder = new CallbackHolder(ChatRoomMainActivity.this, R.raw.voice_after_upload);
			}
			callbackHolder.play();

			voiceUploader = new VoiceUploader(getApplicationContext(), this, VoiceType.chatRoomVoice);//语音上传
			// The new row is the last element, so its index is given to both voiceManager and
			// uploadPosition for the upload callbacks.
			voiceManager.setPosition(chatList.size()-1);
			uploadPosition = chatList.size()-1;

			HashMap<String,String> extras = new HashMap<String,String>();

			extras.put("x:second",String.valueOf(voiceRecorder.getTime()));
			extras.put("x:mid", message.getMobileId());
			extras.put("x:roomId", new StringBuilder(String.valueOf(roomId)).toString());
			extras.put("x:uid", String.valueOf(getUid()));											
			voiceUploader.setParams(extras);

			voiceUploader.upload(voiceManager.getRecordFile(), new VoiceUploadListener(ChatRoomMainActivity.this));
		}
	}

	@Override
	public void onPlayComplete(int position) {
		// Ignores positions past the end of the list, then posts handler message 302 after 150 ms.
		if(position < chatList.size()){
			((ChatMessage) chatList.get(position)).setPlayState(0);
			chatAdapter.setData(chatList);
			chatAdapter.notifyDataSetChanged();
			handler.sendEmptyMessageDelayed(302, 150);
		}
	}

	private void updateMessageState(int state,String mobileId){
		try {
			// Searches from the newest row, since recent sends are at the end; only the first row
			// with a matching mobileId is updated. An exception stops the search without an error.
			for (int i = chatList.size() - 1; i > -1; i--) {
				if (((ChatMessage) chatList.get(i)).getMobileId().equals(mobileId)) {
					((ChatMessage) chatList.get(i)).setSendState(state);
					chatAdapter.setData(chatList);
					chatAdapter.notifyDataSetChanged();
					return;
				}
			}
		} catch (Exception e) {}
	}

	@Override
	public void onSeatAction(int flag, String message) {
		try {
			// Flag 1 frees the seat held by the given uid by setting it to "0".
			if (flag == 1 && seatList != null) {
				for (int i = 0; i < seatList.size(); i++) {
					if (((ChatMessage) seatList.get(i)).getUid().equals(message)) {
						((ChatMessage) seatList.get(i)).setUid("0");
						updateSeats();//更改座位的状态
						break;
					}
				}
			}else if (flag == 2 && seatList != null) {
				for (int i = 0; i < seatList.size(); i++) {
					if (((ChatMessage) seatList.get(i)).getUid().equals(message)) {
						((ChatMessage) seatList.get(i)).setHostFlag(1);
					}else if (((ChatMessage) seatList.get(i)).getUid().equals(String.valueOf(getUid()))) {
						((ChatMessage) seatList.get(i)).setHostFlag(0);											
					}
				}
				updateSeats();//改变座位信息
			}else if(flag == 3){
				if(friendList != null && friendList.size() >= 1){
					showUserList(message, popupX, popupY);
				}else{
					requestChatGift(message);
				}
			}else if(flag == 4){
				int position = Integer.valueOf(message);
				if(((ChatMessage) seatList.get(position)).getUid().equals("0")){
					((ChatMessage) seatList.get(position)).setUid("-1");
					updateSeats();
				}
			}else if(flag == 5){
				int position = Integer.valueOf(message);
				if(((ChatMessage) seatList.get(position)).getUid().equals("-1")){
					((ChatMessage) seatList.get(position)).setUid("0");
					updateSeats();
				}
			}
		} catch (Exception e) {}
	}

	@Override
	public void onRecordError(String logMessage,int state) {
		// Marks the recording as failed before resetting the recorder, so the failed recording is
		// not treated as finished.
		voiceFailed = true;
		XiehouApplication.getInstance().showToast(logMessage);
		voiceRecorder.reset();
	}

	@Override
	public void onPlayError(String logMessage, int position) {
		// On a playback error the row is reset to not playing, so its play indicator stops.
		XiehouApplication.getInstance().showToast(logMessage);
		((ChatMessage) chatList.get(position)).setPlayState(0);
		chatAdapter.setData(chatList);
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDownloadError(String logMessage, int position) {
		XiehouApplication.getInstance().showToast(logMessage);
		((ChatMessage) chatList.get(position)).setPlayState(0);
		chatAdapter.setData(chatList);
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public void onVoiceUploaded(String path,final int total,int position) {
		// When the uploader reports this part finished, handler gets message 13 and the upload
		// row's send state is set to 3. Otherwise progress goes to handler as message 100000, with
		// the path, position and total.
		if(voiceUploader != null && voiceUploader.isFinished(position)){
			handler.sendEmptyMessage(13);
			updateVoiceDuration(uploadPosition, 3);
		}else{
			Message message = new Message();
			message.what = 100000;
			message.obj = path;
			message.arg1 = position;
			message.arg2 = total;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onGiftSend(String targetUid,GiftInfo gift,int wantCount) {
		// Closes the recipient popup and the gift panel before the gift request starts.
		if(userListPopup != null){
			userListPopup.dismiss();
		}
		findViewById(R.id.chatroom_gift_view).setVisibility(View.GONE);
		sendGift(targetUid, wantCount, gift);
	}

	public void showMessageMenu(int state,ChatMessage message,boolean isResend){
		if(listDialog == null){
			listDialog = new CommListviewDialog(this);
		}
		// A resend menu offers only 重发 and any other menu offers 复制; the listener is given the row
		// position and the message.
		if(isResend){
			listDialog.setItems(resendItems,R.string.operation);
			listDialog.setOnItemClickListener(createMenuItemListener(isResend,state, message));
		}else{
			listDialog.setItems(copyItems,R.string.operation);
			listDialog.setOnItemClickListener(createMenuItemListener(isResend,state, message));
		}
	}

	private void addMessage(int type,String message){
		ChatMessage message1 = buildSelfMessage();
		// Type 2 stores the text as both extra and content. With no pending mentions, the text is
		// sent as is. With mentions, it becomes type 4 only if convertAtText changed it, and the
		// mention map is cleared in both cases.
		if(type == 2){
			message1.setExtra(message);
			message1.setContent(message);
			message1.setType(type);
		}else if(atUsers.size() < 1){
			message1.setContent(message);
			message1.setType(type);
		}else{
			String representString = convertAtText(message);
			if(representString.equals(message)){
				message1.setContent(message);
				message1.setType(type);
			}else{
				message1.setContent(representString);
				message1.setType(4);
			}			
			atUsers.clear();
		}

		// Offline, the row is shown with send state 3 and nothing is sent. Online, it is shown as
		// sending, registered and handed to NotificationService. Only type 1 clears the input box.
		if(!isNetworkReady()){
			message1.setSendState(3);
			chatList.add(message1);
			chatAdapter.setData(chatList);
			chatAdapter.notifyDataSetChanged();
			refreshList.setSelection(chatList.size()-1);
			if(type == 1){
				inputText.setText("");//置空输入框
			}			
		}else{
			chatList.add(message1);
			chatAdapter.setData(chatList);
			chatAdapter.notifyDataSetChanged();
			refreshList.setSelection(chatList.size()-1);
			if(type == 1){
				inputText.setText("");//置空输入框
			}

			XiehouApplication.getInstance().addSendingMessage(message1);
			NotificationService.getInstance().sendChatRoomMessage(message1);
		}		
	}

	/**
	 * 在本地聊天列表中加入一条自己的文字消息
	 * @param content
	 */
	private void addLocalMessage(String content){
		// Send state 0 and no NotificationService call: the text appears only in this list.
		ChatMessage message = buildSelfMessage();
		message.setSendState(0);
		message.setContent(content);
		message.setType(1);
		chatList.add(message);
		chatAdapter.setData(chatList);
		chatAdapter.notifyDataSetChanged();
		refreshList.setSelection(chatList.size()-1);
	}

	/**
	 * 把收到的礼物保存成与麦上用户的私聊消息
	 * @param message
	 */
	private void saveGiftMessage(ChatMessage message){
		// The gift is saved only when the sender is found in seatList. It becomes a private
		// message of type 16 to that seat user, with the gift details in a JSON content string.
		if(!StringUtils.hasValue(message.getUid())){
			return;
		}

		ChatMessage seatUser = null;
		for(int i = 0; i < seatList.size(); i++){
			ChatMessage item = (ChatMessage) seatList.get(i);
			if(StringUtils.hasValue(item.getUid()) && item.getUid().equals(message.getUid())){
				seatUser = item;
				break;
			}
		}

		if(seatUser != null){
			cn.elderen.client.PushMessage notice = new cn.elderen.client.PushMessage();
			notice.setDirection(1);
			notice.setId(StringUtils.createMessageId());
			notice.setTime(StringUtils.getNowTime());
			notice.setFromUid(getUid());
			notice.setFromName(UserconfigShareprefence.getString(getApplicationContext(), "username"));
			notice.setToUid(seatUser.getUid());
			notice.setToName(seatUser.getNickname());
			notice.setDis("");
			notice.setHead(seatUser.getAvatar());
			notice.setVipInfo(seatUser.getVipInfo());
			notice.setRoleType(seatUser.getRoleType());
			notice.setType("16");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("icon", message.getGiftIcon());
				jsonObject.put("giftType", 1);
				jsonObject.put("name", message.getGiftName());
				jsonObject.put("glamour", message.getGlamour());
				jsonObject.put("marryValue", message.getMarryValue());
				jsonObject.put("price", message.getPrice());
				jsonObject.put("costType", message.getCostType());
				jsonObject.put("backBeans", message.getBackBeans());
				jsonObject.put("giftNum", message.getGiftNum());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			notice.setContent(jsonObject.toString());

			if(messageManager == null){
				messageManager = new MessageSender(XiehouApplication.getInstance().getDatabase(), this);
			}
			if(messageStore == null){
				messageStore = new MessageDao(XiehouApplication.getInstance().getDatabase());
			}
			// Stored through both messageStore and messageManager, then the message list is told
			// to refresh.
			messageStore.insert(notice, true);
			messageManager.saveMessage(notice);
			sendBroadcast(new Intent("com.xiehou.action.message_list"));
		}
	}

	/**
	 * 点击礼物，请求礼物面板
	 * @param sendId
	 */
	private void requestChatGift(String sendId) {
		// Shares the isLoading guard with the other loading requests; sendId goes with request
		// 5224 and is null when the gift button is used.
		if(isLoading){
			XiehouApplication.getInstance().showToast("正在加载数据");
			return;
		}
		showLoading(R.string.loading_data,null);

		HttpRequest httpRequest = new HttpRequest(ChatRoomMainActivity.this, this, "http://mob.service.example/call.do?cmd=gift.chatGift",5224);

		HashMap data = new HashMap();
		data.put("uid",getUid());
		data.put("loginKey",getLoginKey());//用户唯一标识
		httpRequest.send(data, 0,sendId);
	}

	private void updateVoiceDuration(int state, int duration){
		// Acts only on a type-3 row; the second argument becomes its send state and upload state
		// goes back to 0.
		if(((ChatMessage)chatList.get(state)).getType() == 3){
			((ChatMessage)chatList.get(state)).setSendState(duration);
			((ChatMessage)chatList.get(state)).setUploadState(0);
			chatAdapter.setData(chatList);
			chatAdapter.notifyDataSetChanged();
		}
	}

	private void showUserList(String giftJson,int x,int y){
		if(friendList == null || friendList.size() < 0){
			return;
		}

		// The popup is built once over friendList and reused; position and gift data are set again
		// on each call.
		if(userListPopup == null){
			userListPopup = new UserListPopup(this, friendList);
		}
		userListPopup.setLocation(x,y);
		userListPopup.setGiftData(giftJson);
		userListPopup.setListener(ChatRoomMainActivity.this);
		userListPopup.showAtLocation(titleRightButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 显示加入聊吧的提示
	 * @param message
	 */
	private void showEnterTip(ChatMessage message){
		enterLayout.setVisibility(View.VISIBLE);
		StringBuffer sb = new StringBuffer();

		// VIP users show their avatar and default to 光临聊吧; others hide it and default to 进入聊吧.
		// Handler message 3 follows 3 seconds later.
		if(StringUtils.isVip(message.getVipInfo())){
			headImage.setVisibility(View.VISIBLE);
			imageLoader.displayImage(message.getAvatar(), headImage, R.drawable.avatar);//加载头像

			sb.append(message.getContent() == null ? "光临聊吧" : message.getContent());
		}else{
			sb.append(message.getContent() == null ? "进入聊吧" : message.getContent());			
			headImage.setVisibility(View.GONE);
		}
		enterText.setText(sb.toString());
		handler.sendEmptyMessageDelayed(3, 3000);//3秒后发送消息
	}

	/**
	 * 处理播放声音
	 * @param position
	 * @param message
	 * @param userInitiative
	 */
	private void playVoice(int position, ChatMessage message,	boolean userInitiative) {
		try {
			// A URL containing http is remote. If it is already downloaded, the row is marked
			// playing and played; otherwise it is downloaded only when the user tapped it. Any
			// other value is played as a local file.
			voiceManager.setPosition(position);
			if (message.getVoiceUrl().contains("http")) {
				if(voiceManager.isDownloaded(message.getVoiceUrl())){
					((ChatMessage)chatList.get(position)).setPlayState(1);
					chatAdapter.setData(chatList);
					chatAdapter.notifyDataSetChanged();
					voiceManager.playDownloaded(message.getVoiceUrl(), position);	
				}else{
					if(userInitiative){
						voiceManager.download(message.getVoiceUrl(),position);
					}
				}
			}else{
				((ChatMessage)chatList.get(position)).setPlayState(1);
				chatAdapter.setData(chatList);
				chatAdapter.notifyDataSetChanged();
				voiceManager.playLocal(message.getVoiceUrl(), position);
			}
		} catch (Exception e) {}
	}

	@Override
	public void onCostChanged(int cost) {
		userListPopup.updateCost(cost);
	}

	/**
	 * 请求聊天室房间信息
	 * @param isRefresh
	 * @param wantNotify
	 */
	private void requestRoomData(boolean isRefresh,boolean wantNotify){
		// Sets isLoading even without the loading indicator. A refresh (state 5511) sends the
		// serverId of chatList's first row as latestId, so chatList must not be empty then.
		if(wantNotify){
			showLoading(R.string.loading_data,null);
		}

		isLoading = true;
		HttpRequest httpRequest = new HttpRequest(ChatRoomMainActivity.this, this, "http://mob.service.example/call.do?cmd=mobileChance.handler",isRefresh?5511:5510);

		HashMap data = new HashMap();
		data.put("uid",getUid());//用戶唯一id
		data.put("loginKey",getLoginKey());								
		data.put("type",3);//大类型
		data.put("chatroomId",roomId);//聊天室号
		if(isRefresh){
			data.put("latestId",new StringBuilder(String.valueOf(((ChatMessage)chatList.get(0)).getServerId())).toString());
		}
		httpRequest.send(data, 0,null);
	}

	/**
	 * 更新麦序
	 */
	final void updateSeats(){
		// Sets up the seat view on first use. With fewer than 6 seats nothing is drawn. The last
		// seat with hostFlag above 0 becomes activeSeatUser; if there is none, the previous one
		// stays.
		if(!seatView.isInitialized()){
			seatView.init(this);
		}

		if(seatList == null || seatList.size() < 6){
			return;
		}

		for(int i = 0; i < seatList.size(); i++){
			if(((ChatMessage)seatList.get(i)).getHostFlag() > 0){			
				activeSeatUser = (ChatMessage)seatList.get(i);
			}
		}
		seatView.updateSeats(seatList, screenWidth);//更改麦序信息
	}

	final void showMaskCountdown(int time){
		// Shows the remaining seconds and posts handler message 4 with the same count in arg1 one
		// second later.
		maskView.setVisibility(View.VISIBLE);
		maskView.setText("邂逅是一种缘分，"+time+"秒后可聊天");
		Message message = new Message();
		message.what = 4;
		message.arg1 = time;
		handler.sendMessageDelayed(message, 1000);
	}

	private void requestCostInfo(){
		// Type 8 fetches cost settings with state 5518; onCreate calls it only when the cached
		// request time has expired.
		HttpRequest httpRequest = new HttpRequest(ChatRoomMainActivity.this, this, "http://mob.service.example/call.do?cmd=mobileChance.handler",5518);
		HashMap data = new HashMap();
		data.put("uid",getUid());
		data.put("loginKey",getLoginKey());
		data.put("type",8);
		httpRequest.send(data, 0,null);
	}

	/**
	 * 房间用户列表
	 */
	private void requestRoomUsers(){
		// Same room query as requestRoomData but with onlyUsers and state 5512, and without the
		// loading indicator or the isLoading flag.
		HttpRequest httpRequest = new HttpRequest(ChatRoomMainActivity.this, this, "http://mob.service.example/call.do?cmd=mobileChance.handler",5512);
		HashMap data = new HashMap();
		data.put("uid",getUid());
		data.put("loginKey",getLoginKey());
		data.put("type",3);
		data.put("chatroomId",roomId);
		data.put("onlyUsers","onlyUsers");
		httpRequest.send(data, 0,null);
	}

	/**
	 * 换一个聊吧
	 */
	final void switchRoom(){
		// Type 1 asks the server for another room with state 5513.
		showLoading(R.string.operation_ing,"正在切换，请稍后…");
		HttpRequest httpRequest = new HttpRequest(ChatRoomMainActivity.this, this, "http://mob.service.example/call.do?cmd=mobileChance.handler",5513);
		HashMap data = new HashMap();
		data.put("uid",getUid());
		data.put("loginKey",getLoginKey());
		data.put("type",1);
		httpRequest.send(data, 0,null);
	}

	/**
	 * 退出该聊吧
	 */
	private void leaveRoom(){
		// Type 10 leaves the room with state 5523; goBack uses this, so leaving waits on the
		// server reply.
		showProgressDialog(R.string.operation_ing,"正在离开");
		HttpRequest httpRequest = new HttpRequest(ChatRoomMainActivity.this, this, "http://mob.service.example/call.do?cmd=mobileChance.handler",5523);
		HashMap data = new HashMap();
		data.put("uid",getUid());
		data.put("loginKey",getLoginKey());
		data.put("type",10);
		httpRequest.send(data, 0,null);
	}

	private void showLeaving(String fromName,String message){
		// Hides the input UI and keyboard first, then posts handler message 5 one second later
		// with both strings in the bundle.
		memberListView.setVisibility(View.GONE);
		inputBar.setVisibility(View.GONE);
		StringUtils.hideKeyboard(ChatRoomMainActivity.this, inputText);

		Message msg = new Message();
		msg.what = 5;
		msg.getData().putString(KEY_ARG1, fromName);
		msg.getData().putString(KEY_ARG2, message);
		handler.sendMessageDelayed(msg, 1000);	
	}

	final void sendCostOperation(JSONObject jsonObject,int costJewel,int status,Object data){
		// Only states 5520 (chance) and 5225 (gift) are sent, each with costJewel added to the
		// JSON body; any other status does nothing.
		if(status == 5520){			
			showLoading(R.string.operation_ing,null);
			HttpRequest httpRequest = new HttpRequest(ChatRoomMainActivity.this, this, "http://mob.service.example/call.do?cmd=mobileChance.new",5520);
			try {
				jsonObject.put("costJewel", costJewel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			httpRequest.send(jsonObject, 0,null);
		}else if(status == 5225){//普通礼物
			showLoading(R.string.operation_ing,null);
			HttpRequest httpRequest = new HttpRequest(ChatRoomMainActivity.this, ChatRoomMainActivity.this, "http://mob.service.example/call.do?cmd=gift.sendChat",5225);

			try {
				jsonObject.put("costJewel", costJewel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			httpRequest.send(jsonObject, 0,data);
		}
	}

	private void showGiftAnimationByCode(String giftCode,String target){
		if(StringUtils.isNotEmpty(giftCode)){
			// Expects at least three parts separated by ";": non-empty first and second parts and
			// a third with a value, which is parsed as an int. For example, "x;y;2" starts the
			// magic with y, the target's seat position, 2 and x.
			String[] giftCodes = giftCode.split(";");

			//礼物资源不全
			if(giftCodes.length < 3 || !StringUtils.hasValue(giftCodes[2]) || !StringUtils.isNotEmpty(giftCodes[0]) || !StringUtils.isNotEmpty(giftCodes[1])){
				return;
			}

			if(!StringUtils.hasValue(target)){
				return;
			}

			if(seatView.getSeatPosition(target) == null){
				return;
			}

			if(magicAnimator == null){
				magicAnimator = new MagicAnimator(ChatRoomMainActivity.this, magicGif, magicImage, magicNormalImage, magicNormalLayout);
			}

			if(!magicAnimator.isRunning()){
				// The vertical anchor is half of the screen height minus the status bar and 102
				// dp. For example, (1920 - 50 - 306) / 2 = 782 when 102 dp is 306 px.
				int height = (screenHeight - StringUtils.getStatusBarHeight() - StringUtils.dip2px(this, 102.0f)) / 2;
				magicAnimator.start(giftCodes[1],screenWidth,seatView.getSeatPosition(target).intValue(),Integer.valueOf(giftCodes[2]).intValue(),giftCodes[0],height);
			}
		}
	}

	private void showGiftAnimation(ChatMessage message){
		// Both the sender and the target must have a uid and hold a seat; the animation runs from
		// the target's seat position to the sender's, with half the screen width as x.
		if(!StringUtils.hasValue(message.getUid()) || !StringUtils.hasValue(message.getTargetUid())){
			return;
		}

		if(seatView.getSeatPosition(message.getUid()) == null || seatView.getSeatPosition(message.getTargetUid()) == null){
			return;
		}

		if(giftAnimator == null){
			giftAnimator = new GiftAnimator(ChatRoomMainActivity.this, giftLayout, giftImage, giftCountLayout, giftCountImage);
		}

		if(!giftAnimator.isRunning()){
			int height = (screenHeight - StringUtils.getStatusBarHeight() - StringUtils.dip2px(this, 102.0f)) / 2;
			giftAnimator.start(seatView.getSeatPosition(message.getTargetUid()).intValue(), seatView.getSeatPosition(message.getUid()).intValue(), screenWidth/2, height, message.getGiftIcon(), message.getGiftNum());
		}
	}

	final void sendRoomNotice(){
		if(!StringUtils.hasValue(roomId)){
			return;
		}

		// Type 10000 with the room id as content and state "0" is saved as a room notice, then the
		// message list is told to refresh.
		cn.elderen.client.PushMessage notice = new cn.elderen.client.PushMessage();
		notice.setTime(StringUtils.getNowTime());
		notice.setContent(roomId);
		notice.setType("10000");
		notice.setId(StringUtils.createMessageId());
		notice.setState("0");

		notice.setFromUid(getUid());
		notice.setFromName(getNickname());

		if(messageManager == null){
			messageManager = new MessageSender(XiehouApplication.getInstance().getDatabase(), this);
		}
		messageManager.saveRoomNotice(notice);
		sendBroadcast(new Intent("com.xiehou.action.message_list"));
	}

	private void showDice(String json){
		// Needs a full set of at least 6 seats and non-empty dice JSON; the view is shown again
		// each time, with the seats and the result.
		if(seatList == null || seatList.size() < 6){
			return;
		}
		if(!StringUtils.isNotEmpty(json)){
			return;
		}
		if(diceView == null){
			diceView = new ChatRoomDiceView(this);
			topFrame.addView(diceView);
		}
		diceView.setVisibility(View.VISIBLE);
		diceView.updateDice(seatList, json);
	}
}
