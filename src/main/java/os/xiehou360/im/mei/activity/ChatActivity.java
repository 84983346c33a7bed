/*
 * Runs a one-to-one chat screen with the user whose uid arrives in the launching intent. Stored
 * history is read from MessageDao in pages on a background thread and shown through a ChatAdapter
 * that shares the messages list. Outgoing text, face, voice, image, location and truth messages
 * are appended to that list and stored locally; most also go out over the XMPP connection held by
 * NotificationService. Database loads, request callbacks, uploads and timers post to one Handler
 * keyed by integer codes, so list and view changes run on the UI thread. Incoming chat, delivery
 * state, network and relation changes arrive as broadcasts through a BaseReceiver registered in
 * onCreate and unregistered in onDestroy.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;
import cn.elderen.client.NotificationService;

import com.baidu.location.BDLocation;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.ChatMasterMarryOperation;
import com.cn.nortenex.andengine.entity.ChatTrthOperation;
import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.entity.RelationOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.HttpMsgChat;
import com.cn.nortenex.andengine.factory.HttpMsgTruth;
import com.cn.nortenex.andengine.model.ChatStateInfo;
import com.cn.nortenex.andengine.model.FaceInfo;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;
import com.qiniu.auth.JSONObjectRet;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.marry.MarryChooseGiftActivity;
import os.xiehou360.im.mei.activity.marry.MarryMainActivity;
import os.xiehou360.im.mei.activity.master.MasterOpertationActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.adapter.ChatAdapter;
import os.xiehou360.im.mei.adapter.ChatOperationAdapter;
import os.xiehou360.im.mei.animation.BroadcastAnimation;
import os.xiehou360.im.mei.app.NoteInfo;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.ChatTypeDao;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.location.BLocation;
import os.xiehou360.im.mei.location.IBLocationListener;
import os.xiehou360.im.mei.media.ChatAudioListener;
import os.xiehou360.im.mei.media.VoiceChatOperation;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.utils.FileCacheUtil;
import os.xiehou360.im.mei.utils.MessageTipUtil;
import os.xiehou360.im.mei.utils.PlaySoundUtil;
import os.xiehou360.im.mei.utils.QiniuUploadTool;
import os.xiehou360.im.mei.utils.UploadMultiMedia;
import os.xiehou360.im.mei.utils.WallpaperUtil;
import os.xiehou360.im.mei.widget.BallDialog;
import os.xiehou360.im.mei.widget.ChatHobbyViewNew;
import os.xiehou360.im.mei.widget.ChatListView;
import os.xiehou360.im.mei.widget.PullToRefreshListView.OnRefreshListener;
import os.xiehou360.im.mei.widget.ChatRecordVoiceView;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.GuidePopwindow;
import os.xiehou360.im.mei.widget.ScrollFaceOperationChat;

/**
 * Implements the callback interfaces of the request helpers it creates (relation, marry value,
 * truth, chat operations). Each helper is built with an integer request id that comes back as the
 * `what` of despatch, despatchChat or despatchTruth, and the Handler switches on that id.
 */
public class ChatActivity extends BaseActivity implements OnClickListener,IBLocationListener,ChatAudioListener,HttpMsg,HttpMsgChat,IBroadcastReceiveListener,HttpMsgTruth{
	
	private Button btn_send_msg,btn_send_voice_msg;//发送
	private ImageButton img_chat_more,img_chat_hide,img_chat_face,img_chat_voice,img_chat_keyboard;
	private GridView operation_gridview;
	private EditText message_et;
	private ChatListView chatting_lv;
	private LinearLayout marry_value_fm,head_ll;
	public LinearLayout greet_tip_ll;
	private ImageView marry_value_img,mIvSendGift,head_img;
	private TextView marry_value_tv;
	
	private ScrollFaceOperationChat scrollface_operation;
	private RelativeLayout face_operation_rl;
	private ChatRecordVoiceView chat_record_voice_view;
	
	private ChatAdapter chatAdapter;
	private ChatOperationAdapter chatOperationAdapter;
	
	private FaceUtil faceUtil;
	
	private ChatTypeDao chatTypeDao;
	private MessageDao messageDao;
	private RemoteMessageDao remoteMessageDao;
	private FileCacheUtil fileCacheUtil;
	
	private ImgHandler imgHandler;//图片工具
	
	private BaseReceiver baseReceiver;
	private Handler handler;
	private String uid,name,dis,head;
	/**
	 * These three start at -1, meaning not yet known. relation is filled from the 1208 reply, and
	 * voice and photo sending require it to equal 2. While blackRelation stays -1, the judge*
	 * methods fetch it instead of acting.
	 */
	private int vipLevel=-1;
	private int relation=-1;
	private int blackRelation=-1;
	/**
	 * This is the same list object handed to ChatAdapter, so any change here followed by
	 * notifyDataSetChanged redraws the chat. Positions kept elsewhere (play position, upload
	 * position, location row) are indexes into it. Older pages are prepended at index 0, which
	 * shifts every later index.
	 */
	private List<NotificationIQ> messages = new ArrayList<>();//列表
	/**
	 * Once true, the first send or gift clears it through updateSayHi, which also rewrites the
	 * greeting records in both DAOs.
	 */
	private boolean greet;//打招呼状态
	public BallDialog ballDialog;
	public VoiceChatOperation voiceChatOperation;
	PlaySoundUtil playSoundUtil2;
	private PlaySoundUtil playSoundUtil1;
	private CommListviewDialog commListviewDialog;
	private WallpaperUtil wallpaperUtil;
	
	/**
	 * Codes for the Handler switch. WALLPAPER_LOAD has the same value as the literal 10 that
	 * loadImage posts.
	 */
	private final int GETDATA_LOCAL=12;
	private final int UPLOAD_ERROR=13;
	private final int UPLOAD_SUCCESS=14;
	private final int WALLPAPER_LOAD=10;
	private CommDialog commDialog;
	private UploadMultiMedia uploadMultiMedia;
	
	private UserInfo userInfo;
	private  int gender;
	private Resources resources;
	private UserconfigShareprefence userconfigShareprefence;
	/**
	 * Read by Handler case 260 as the row whose morra state gets updated.
	 */
	public int current_position;
	
	private String headbig;
	private int head_decoration;
	/**
	 * Written on the getDataTask thread from the size of the last page, then read by the Handler
	 * to turn pull-to-refresh on or off.
	 */
	private boolean hasMore;
	/**
	 * -1 means ChatTypeDao has no record for this uid. updateChattype changes -1 to 0 and 2 to 1.
	 * Sends pass "0" while it is still -1.
	 */
	private int  chat_type;

	private ChatStateInfo chatStateInfo;

	public ChatHobbyViewNew chatHobbyViewNew;
	ImageLoader imageLoader;
	
	/**
	 * Guide counter for the intimacy popup: 1 becomes 2, 2 becomes 0, and 0 shows nothing.
	 * updateListview consumes it.
	 */
	private int regist_guide_chat_marry;
	
	public boolean recordError = false;
	
	@Override
	protected void onDestroy() {
		// Removes every pending Handler message so delayed posts (the voice countdown 15, sound
		// 302, morra 260 at 1.5 s, guide 20) cannot run after teardown. handleMessage also returns
		// early while the activity is finishing.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();

		// Recent faces are written back to cache slot 4, the same slot onCreate reads, only when
		// the face panel reports a change.
		if(scrollface_operation.isChange()){
			fileCacheUtil.writeObjectToFile(XiehouApplication.getInstance().recentFaceInfos,4);
		}
		if(baseReceiver!=null){
			unregisterReceiver(baseReceiver);
		}
		// Clears the flag that onCreate set to true while this screen is open.
		XiehouApplication.getInstance().isChat = false;
		if(voiceChatOperation!=null){
			// Stops recording and playback. Any exception is swallowed so the rest of the teardown
			// still finishes.
			try{
				voiceChatOperation.stop();
				voiceChatOperation.stopPlay();
				voiceChatOperation = null;
			}catch(Exception e){
				
			}
		}
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		// If a voice row is playing, playback is stopped and that row's playing flag reset so the
		// list shows it idle on return. An unfinished recording is sent rather than dropped. The
		// catch absorbs a null operation or a stale index.
		try{
			if(voiceChatOperation.isPlaying()){
				voiceChatOperation.stopPlay();
				messages.get(voiceChatOperation.getPlayposition()).setPlaying(0);
				chatAdapter.notifyDataSetChanged();
			}
			if(chat_record_voice_view.isRecording()){
				chat_record_voice_view.send();
			}
		}catch(Exception e){}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		
		uid = getIntent().getStringExtra("uid");
		name = getIntent().getStringExtra("name");
		head = getIntent().getStringExtra("head");
		dis = getIntent().getStringExtra("dis");
		vipLevel = getIntent().getIntExtra("vipLevel",-1);
		headbig=getIntent().getStringExtra("headbig");
		// dis is copied into every message that buidMessage builds, so a missing value becomes "".
		if(!Commtool.stringValid(dis)){
			dis="";
		}
		head_decoration=getIntent().getIntExtra("head_decoration", -1);
		gender = getIntent().getIntExtra("gender",0);
		greet = getIntent().getBooleanExtra("greet", false);//是否是打招呼消息
		
		// A minimal profile of the peer. The morra handler uses it, and the black-list broadcasts
		// compare their uid against it.
		userInfo = new UserInfo();
		userInfo.setUid(uid);
		userInfo.setName(name);
		userInfo.setGender(gender);
		userInfo.setHead(head);
		
		 imageLoader=ImageLoader.getInstance(getApplicationContext());
		
		// The chat state passed by the caller is optional. judgeChatState needs it to show the
		// hobby card in an empty conversation.
		Object object = getIntent().getExtras().get("chatStateInfo");
		if(null != object){
			chatStateInfo = (ChatStateInfo) object;
		}
		
		resources = getResources();
		userconfigShareprefence = new UserconfigShareprefence(getApplicationContext());
		
		voiceChatOperation = new VoiceChatOperation(getApplicationContext(),this);
		XiehouApplication.getInstance().isChat = true;
		baseReceiver = new BaseReceiver(this, this);
		// Each action listed here is handled in one branch of onReceive.
		String[] fiter={
				"cn.elderen.client.NOTIFICATION_CHAT",
				"cn.elderen.client.NOTIFICATION_STATE",
				"cn.elderen.client.NUM_FORBID",
				"cn.elderen.client.CONNECT_NETWORK",
				"cn.elderen.client.DISCONNECT_NETWORK",
				"cn.elderen.client.CONNECT_SUCCESS",
				"cn.elderen.client.RECONNECTION",
				"com.xiehou.action.unread_notification",
				"com.xiehou.gift_send",
				"com.xiehou.action.userinfo.remove_black",
				"com.xiehou.action.userinfo.add_black",
				"com.xiehou.action.friendlist.deletefans",
				"com.xiehou.action.friendlist.addfans",
				"com.xiehou.change.chat_background",
				"com.xiehou.message.morra_send",
				"com.xiehou.action.mora_message_change",
				"com.xiehou.face_change",
				"com.xiehou.face_load",
				"com.xiehou.chat.two_notice"};
		baseReceiver.register(fiter);
		
		faceUtil = new FaceUtil(this);
		
		fileCacheUtil=XiehouApplication.getInstance().getFileCacheUtil();
		imgHandler = new ImgHandler(this,MutilMediaType.sendPic);
		imgHandler.setCompressAndRandom(true,true);
		
		messageDao=new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
		chatTypeDao = new ChatTypeDao(XiehouApplication.getInstance().getSqliteInstance());
		remoteMessageDao = new RemoteMessageDao(XiehouApplication.getInstance().getSqliteInstance(),getApplicationContext());
		
		chatAdapter = new ChatAdapter(this,messages,head,uid,name);
		// Loads recent faces from cache slot 4, with an empty list as the default, before the face
		// panel can be built.
		XiehouApplication.getInstance().recentFaceInfos = (List<FaceInfo>) fileCacheUtil.readObjectFromFile(4, new ArrayList<FaceInfo>());
		// Order matters here. findWidget binds the views that initWidget wires up, and initWidget
		// creates chatOperationAdapter, which the uid 10000 branch below changes. initHandler must
		// run before getDataTask, whose thread posts to the handler.
		findWidget();
		initWidget();
		initHandler();
		netWorkState();
		
		// finish() does not return from onCreate, so the wallpaper and guide code below still runs
		// when chatting with oneself.
		if(uid.equals(getMyUid())){
			finish();
		}else{
			if(from_message){
				setUnreadCount();
			}
			getDataTask(0);
			
			// For uid 10000 no relation or marry request is made. A fixed operation list is set,
			// blackRelation is set to 0 so the judge* methods act at once, and the profile button
			// is hidden.
			if(!uid.equals("10000")){
				getBlackRelation(false);
				getChatMarryValue();
			}else{
				
				String[] operations = new String[]{"照片","位置","拜师","求婚","真心话"};
				chatOperationAdapter.setOperation_text(operations);
				chatOperationAdapter.notifyDataSetChanged();
				blackRelation = 0;
				title_right_tv.setVisibility(View.GONE);
			}
		}
		
		//change wallpaper
		setChatBacground(true);
		
		// The gift guide key advances 1 to 2 to 0. The popup is posted as code 20 after 500 ms
		// each time the value is 1 or 2, so it appears on at most two openings.
		int regist_guide_chat_gift = userconfigShareprefence.getIntConfig("regist_guide_chat_git", 0);
		if(regist_guide_chat_gift == 1 || regist_guide_chat_gift == 2){
			userconfigShareprefence.setIntConfig("regist_guide_chat_git",regist_guide_chat_gift == 1?2:0);
			handler.sendEmptyMessageDelayed(20, 500);
		}
		regist_guide_chat_marry = userconfigShareprefence.getIntConfig("regist_guide_chat_marry", 0);
	}
	
	private void getChatMarryValue() {
		// Request id 1208 returns through despatch to Handler case 1208, which sets relation, the
		// intimacy badge and the operation grid.
		MainPageOperation mainPageOperation = new MainPageOperation(getApplicationContext(),this,1208);
		mainPageOperation.getChatMarryValue(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), uid,false);
	}

	private void netWorkState() {
		
		// Checked in order: no network, no XMPP object, then XMPP not connected. Only a live
		// connection shows the peer's note name and hides the progress spinner.
		if(!Commtool.isNetworkConnected(this)){
			title_tv.setText("无网络");
			progress_title.setVisibility(View.GONE);
		}else if(NotificationService.getXmpp()==null){
			title_tv.setText("连接中...");
			progress_title.setVisibility(View.VISIBLE);
		}else if(NotificationService.getXmpp()!=null&&!NotificationService.getXmpp().isConnected()){
			title_tv.setText("连接中...");
			progress_title.setVisibility(View.VISIBLE);
		}else{
			title_tv.setText(NoteInfo.getNoteInfo().getNote(uid, name));
			progress_title.setVisibility(View.GONE);
		}
	}
	
	public void sendGift(){
		// Same extras as the gift icon click in onClick.
		Intent it = new Intent(this,GiftSendActivity.class);
		it.putExtra("uid", uid);
		it.putExtra("name",name);
		it.putExtra("dis", dis);
		it.putExtra("head", head);
		it.putExtra("other_msg", true);
		startActivity(it);
	}
	
	private void playVoice(int position,NotificationIQ notificationIQ,boolean load){
		try{
			// Direction 0 marks a received message, as onReceive sets. Its audio is cached as
			// mediaFile/<m_id>.amr on external storage. A cached file plays at once with
			// playing=1. Otherwise, when load is true, the row shows playing=2 while the file
			// downloads; when load is false nothing happens. Sent voice rows play straight from
			// getSound, which is the local recording path.
			if(notificationIQ.getDection()==0){//下载本地
				if(voiceChatOperation.isFileExit(notificationIQ.getM_id())){
					
					messages.get(position).setPlaying(1);
					chatAdapter.notifyDataSetChanged();
					voiceChatOperation.play(Environment.getExternalStorageDirectory()+"/mediaFile/"+notificationIQ.getM_id()+".amr", position);
					
				}else{
					
					 if(load){
						messages.get(position).setPlaying(2);
						chatAdapter.notifyDataSetChanged();
						voiceChatOperation.downLoadFile(notificationIQ.getSound(),notificationIQ.getM_id(),position);
					}
				}
			}else{//下载服务器
				
				messages.get(position).setPlaying(1);
				chatAdapter.notifyDataSetChanged();
				voiceChatOperation.play(notificationIQ.getSound(), position);
			}
		}catch(Exception e){}
	}
	
	private void findWidget() {
		findTitleView();
		chatting_lv = (ChatListView) findViewById(R.id.chatting_lv);
		img_chat_more = (ImageButton) findViewById(R.id.img_chat_more);
		img_chat_hide = (ImageButton) findViewById(R.id.img_chat_hide);
		img_chat_face = (ImageButton) findViewById(R.id.img_chat_face);
		img_chat_voice = (ImageButton) findViewById(R.id.img_chat_voice);
		img_chat_keyboard = (ImageButton) findViewById(R.id.img_chat_keyboard);
		message_et = (EditText) findViewById(R.id.message_et);
		btn_send_voice_msg = (Button) findViewById(R.id.btn_send_voice_msg);
		btn_send_msg = (Button) findViewById(R.id.btn_send_msg);
		operation_gridview = (GridView) findViewById(R.id.operation_gridview);
		scrollface_operation = (ScrollFaceOperationChat) findViewById(R.id.scrollface_operation);
		chat_record_voice_view = (ChatRecordVoiceView) findViewById(R.id.chat_record_voice_view);
		face_operation_rl = (RelativeLayout) findViewById(R.id.face_operation_rl);
		greet_tip_ll = (LinearLayout) findViewById(R.id.greet_tip_ll);
		marry_value_fm = (LinearLayout) findViewById(R.id.marry_value_fm);
		marry_value_img = (ImageView) findViewById(R.id.marry_value_img);
		marry_value_tv = (TextView) findViewById(R.id.marry_value_tv);
		head_img = (ImageView) findViewById(R.id.head_img);
		head_ll = (LinearLayout) findViewById(R.id.head_ll);
		chatHobbyViewNew = (ChatHobbyViewNew) findViewById(R.id.chat_hobby_view);
		mIvSendGift = (ImageView) findViewById(R.id.iv_sendgift);
		mIvSendGift.setOnClickListener(this);
		// The gift icon is hidden for uid 10000, matching the other exceptions made for that uid
		// in onCreate.
		if("10000".equals(uid)){
			mIvSendGift.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void deleteFaceImage() {

		super.deleteFaceImage();
		// Sends a synthetic delete key press so the input field removes the character or face span
		// before the cursor, just as the soft keyboard would.
		message_et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		// Back first closes the operation grid, then the face panel, and only when neither is open
		// reaches the default handling. When a panel is closed the event is not passed on.
		if(event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			if(operation_gridview.getVisibility() == View.VISIBLE){
				operation_gridview.setVisibility(View.GONE);
				face_operation_rl.setVisibility(View.GONE);
				img_chat_hide.setVisibility(View.GONE);
				img_chat_more.setVisibility(View.VISIBLE);
			}else if(scrollface_operation.getVisibility() == View.VISIBLE){
				scrollface_operation.setVisibility(View.GONE);
				face_operation_rl.setVisibility(View.GONE);
			}else{
				ret = super.dispatchKeyEvent(event);
			}
		}else{
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	
	@Override
	public void setFace(int faceTitle, int type) {
		setFaceContent(faceUtil.getFaceText(faceTitle, type));
	}
	@Override
	public void sendFaceInfo(FaceInfo faceInfo) {
		// A face is sent as type 1 with the body "[name]" and its image URL in imageSmall.
		// Offline, it is stored with state 3 and not sent. Online, it gets state 1, is listed and
		// stored, then sent with chat type "0" while no chat type record exists.
		if(checkNeedBind()){
			showBindDialog();
		}else{
		NotificationIQ notificationIQ = buidMessage();
		notificationIQ.setMsgType("1");
		notificationIQ.setBody("["+(faceInfo.getFaceName()==null?"":faceInfo.getFaceName())+"]");
		notificationIQ.setImageSmall(faceInfo.getFaceImageUrl());
		boolean connect_state = checkConnectState();
		if(!connect_state){
			notificationIQ.setState("3");
			updateListview(notificationIQ);
			
		}else{
			notificationIQ.setState("1");
			XiehouApplication.getInstance().inputIq(notificationIQ);
			updateListview(notificationIQ);
			
			if(NotificationService.getXmpp()!=null){
				NotificationService.getXmpp().setChatType(chat_type==-1?"0":String.valueOf(chat_type));
				NotificationService.getXmpp().send(notificationIQ);
				updateChattype();
			}
		}
		}
	}

	@Override
	public void sendOperation() {
		sendTextMessage(1, message_et.getText().toString());
	}
	
	@Override
	public void setFaceContent(String content) {
		// A blank field is replaced by the content with the cursor at the end. When the cursor is
		// inside the text, the content is inserted there and the cursor lands after it: "ab" with
		// the cursor at 1 plus "[x]" gives "a[x]b" with the cursor at 4. A cursor at the end, or
		// none, appends. The text is re-spanned each time so face codes render as images.
		if(message_et.getText().toString().trim().equals("")){
			message_et.setText(faceUtil.addSmileySpans(content));
			Editable ea = message_et.getText();
			Selection.setSelection(ea, ea.length());
		}else{
			int index = message_et.getSelectionStart();
			Editable edit = message_et.getEditableText();
			if(index>=0 && index<edit.length()){
				edit.insert(index, content);
				message_et.setText(faceUtil.addSmileySpans(message_et.getText()));
				Editable ea = message_et.getText();
				Selection.setSelection(ea, content.length()+index);
			}else{
				message_et.setText(faceUtil.addSmileySpans(message_et.getText().toString()+content));
				Editable ea = message_et.getText();
				Selection.setSelection(ea, ea.length());
			}
		}
	}
	
	public void answerQuestion(String answer,String question,String body,NotificationIQ notificationIQ,int position){
		
		// my_read 10 marks a truth question as answered. It is stored through
		// updateTruthMessageState before the answer goes out as a type 8 message, so a second tap
		// shows a toast instead of sending again.
		if(notificationIQ.getMy_read()!=10){
			try{
				messages.get(position).setMy_read(10);//回答状态
				messageDao.updateTruthMessageState(notificationIQ.getM_id(), notificationIQ.getId());
				sendTextMessage(8, answer);
			}catch(Exception e){}
		}else{
			XiehouApplication.getInstance().showToast("你已经答过了");
		}
	}
	
	
	public void showDeleteCopyDialog(int position,NotificationIQ notificationIQ,boolean resend){
		if(commListviewDialog==null){commListviewDialog = new CommListviewDialog(this);}
	
		// Three menus, matched by type in getOnitemClickListener: 1 is resend or delete for failed
		// rows; 2 is copy or delete for plain text of types 1, 51 and 55 without an image; 3 is
		// delete only. Face messages are type 1 but carry imageSmall, so they get delete only.
		if(resend){
			commListviewDialog.showDialogList(resources.getStringArray(R.array.chat_resend), R.string.operation);
			commListviewDialog.setOnitemClick(getOnitemClickListener(1,position,notificationIQ));
	
		}else{
			
			if(((notificationIQ.getMsgType().equals("1") || notificationIQ.getMsgType().equals("51") || notificationIQ.getMsgType().equals("55")) && !Commtool.stringValid(notificationIQ.getImageSmall()))) {
				commListviewDialog.showDialogList(resources.getStringArray(R.array.chat_copy_delete), R.string.operation);
				commListviewDialog.setOnitemClick(getOnitemClickListener(2,position,notificationIQ));
			}else{
				commListviewDialog.showDialogList(resources.getStringArray(R.array.chat_delete), R.string.operation);
				commListviewDialog.setOnitemClick(getOnitemClickListener(3,position,notificationIQ));
			}
			
		}


	}
	
	private void deleteMessage(int index,NotificationIQ notificationIQ){
		
		boolean deleteRemote = false;
		
		// Only deleting the last row changes the conversation summary, which is why
		// RemoteMessageDao is touched only in that case.
		if(index == messages.size()-1){
			deleteRemote = true;
		}
		
		// A voice row also loses its cached .amr file.
		if(notificationIQ.getMsgType().equals("4")){
			voiceChatOperation.deleteFile(Environment.getExternalStorageDirectory()+"/mediaFile/"+notificationIQ.getM_id()+".amr");
		}
		
		// A type 10 time separator right before the row is deleted with it. The row at index is
		// removed before index-1, so the second removal still points at the separator.
		if(index != 0 && messages.get(index-1).getMsgType().equals("10")){
			
			messageDao.deleteOneMessage(notificationIQ.getId(),notificationIQ.getM_id(),messages.get(index-1).getM_id());
			messages.remove(index);
			messages.remove(index-1);
			chatAdapter.notifyDataSetChanged();
			
		}else{	
			
			messageDao.deleteOneMessage(notificationIQ.getId(),notificationIQ.getM_id(),null);
			messages.remove(index);
			chatAdapter.notifyDataSetChanged();
		}
		
		// After removing the last row, the new last row becomes the summary. A received row
		// (direction 0) is filled as peer to me, a sent row as me to peer, and only rows that
		// MessageTipUtil counts as chat types qualify. An emptied list deletes the summary row
		// instead.
		if(messages.size()>0){
			if(deleteRemote){
				NotificationIQ notificationIQ2 = messages.get(messages.size()-1);
				if(MessageTipUtil.isChatType(notificationIQ2)){
					if(notificationIQ2.getDection()==0){
						notificationIQ2.setFromUid(uid);
						notificationIQ2.setFromUsername(name);
						notificationIQ2.setToUid(SharedPreEditor.getUserInfo(this, "Uid"));
						remoteMessageDao.checkInsertOrUpdate(notificationIQ2);
					}else{
						notificationIQ2.setToUid(uid);
						notificationIQ2.setToUsername(name);
						notificationIQ2.setFromUid(SharedPreEditor.getUserInfo(this, "Uid"));
						remoteMessageDao.checkChattingMessageByuid(notificationIQ2);
					}
				}
			}
		}else{
			remoteMessageDao.DeleteMessageByid(notificationIQ.getId(),notificationIQ.getM_id());
		}
	}
	
	/**
	 * index and the message are captured when the dialog opens. The item position maps to the menu
	 * built in showDeleteCopyDialog: position 0 resends, copies or deletes by type, and position 1
	 * deletes for types 1 and 2.
	 */
	private OnItemClickListener getOnitemClickListener(final int type,final int index,final NotificationIQ notificationIQ){
		return new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				
				commListviewDialog.dismiss();
				
				if(position == 0){
					
					if(type == 1){
						reSend(index,notificationIQ);
					}else if(type == 2){
						ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(notificationIQ.getBody());
					}else{
						deleteMessage(index,notificationIQ);
					}
					
				}else if(position == 1){
					
					if(type == 1 || type == 2){
						deleteMessage(index,notificationIQ);
					}
				}
				
			}
		};
	}
	public void clickOperation(int position,NotificationIQ notificationIQ){

		// Non-numeric types are ignored so Integer.valueOf cannot throw here.
		if(Commtool.isNumeric(notificationIQ.getMsgType())){

			int type = Integer.valueOf(notificationIQ.getMsgType());
			switch (type) {
			case 3:
			case 52:
				
				// Types 3 and 52 are locations. sendLocationMessage stores 0,0 until a fix
				// arrives, so a zero latitude or longitude opens nothing.
				if(notificationIQ.getLatit()==0 || notificationIQ.getLongit()==0){
					
				}else{
					Intent it = new Intent(this,MapViewActivity.class);
					it.putExtra("lat", notificationIQ.getLatit());
					it.putExtra("lon", notificationIQ.getLongit());
					startActivity(it);
				}

				break;
			case 2:
				
				// The image viewer is opened by uid and m_id only when a large image URL exists.
				if(Commtool.stringValid(notificationIQ.getImage_large())){
					Intent it = new Intent(this,ChatImageActivity.class);
					it.putExtra("uid", uid);
					it.putExtra("mid", notificationIQ.getM_id());
					startActivity(it);
				}
				
				break;
			case 50:
				if(ballDialog==null){ballDialog = new BallDialog(this);}
				ballDialog.showDialog(notificationIQ.getBody());
				break;
				
			case 4:
				//语音消息点击
				if(messages.get(position).getHasPlay()==1){
					messages.get(position).setHasPlay(0);
					chatAdapter.notifyDataSetChanged();
					messageDao.UpdateSoundMessageState(notificationIQ.getId(), notificationIQ.getM_id());
				}

				// Tapping the row that is playing only stops it. Tapping another row stops the
				// current one, resets its flag, then starts the new one.
				if(voiceChatOperation.isPlaying()){
					voiceChatOperation.stopPlay();
					messages.get(voiceChatOperation.getPlayposition()).setPlaying(0);
					chatAdapter.notifyDataSetChanged();
					if(position != voiceChatOperation.getPlayposition()){
						playVoice(position, notificationIQ,true);
					}

				}else{
					playVoice(position, notificationIQ,true);
				}
				break;
			default:
				break;
			}
			
		}
	}
	
	public void clickSystemVoice(int position,NotificationIQ notificationIQ){
		// Guards against a stale position. Starting playback posts code 15 at once, and that case
		// counts soundDesc down once a second. With sound_time 5 the row shows 5, 4, 3, 2, 1, then
		// idle about 5 s later. Stopping resets soundDesc and removes pending ticks.
		if(position<=messages.size()-1){
			NotificationIQ iq = messages.get(position);
			
			if(iq.getPlaying()==1){
				messages.get(position).setSoundDesc(iq.getSound_time());
				messages.get(position).setPlaying(0);
				chatAdapter.notifyDataSetChanged();
				handler.removeMessages(15);
				if(voiceChatOperation!=null){
					voiceChatOperation.stopPlay();
				}
			}else{
				iq.setPlaying(1);
				iq.setSoundDesc(iq.getSound_time());
				playVoice(position, notificationIQ,true);
				messages.set(position, iq);
				Message message = handler.obtainMessage();
				message.what=15;
				message.arg1=position;
				handler.sendMessage(message);
			}
		}
	}
	
	
	
	private void reSend(int position,NotificationIQ notificationIQ){
		
		// Resends only numeric types while connected. State 1 is set first and pushed to the row
		// through changeNotificationState, which matches by m_id.
		if(notificationIQ != null && Commtool.isNumeric(notificationIQ.getMsgType()) && checkConnectState()){
			
			try{
				
				int type = Integer.valueOf(notificationIQ.getMsgType());
				notificationIQ.setState("1");
				changeNotificationState(notificationIQ);
				
				switch (type) {
				case 1:
					NotificationService.getXmpp().setChatType(chat_type==-1?"0":String.valueOf(chat_type));
					NotificationService.getXmpp().send(notificationIQ);
					updateChattype();
					break;
				// Type 2 only shows the row's progress flag here.
				case 2:
					messages.get(position).setPlaying(1);
					chatAdapter.notifyDataSetChanged();
					break;
					
				// The location is requested again for the same row index; getLongLat fills it in
				// and sends it.
				case 3:
					messages.get(position).setPlaying(1);
					chatAdapter.notifyDataSetChanged();
					BLocation location = new BLocation(XiehouApplication.getInstance(),this,position);
					location.bLocation();
					break;
					
				case 4:
					
					// The recorded file at getSound is uploaded again. The row index is stored in
					// voiceChatOperation so UPLOAD_SUCCESS or UPLOAD_ERROR updates the right row.
					// Extras carry the length in seconds, m_id and the target uid.
					messages.get(position).setPlaying(0);
					messages.get(position).setUploading(1);
					chatAdapter.notifyDataSetChanged();
					uploadMultiMedia = new UploadMultiMedia(getApplicationContext(),this,MutilMediaType.sendAudio);
					voiceChatOperation.setMyPosition(position);

					HashMap<String,String> map = new HashMap<String,String>();
					map.put("x:second", String.valueOf(notificationIQ.getSound_time()));
					map.put("x:mid", notificationIQ.getM_id());
					map.put("x:toUid", uid);
					uploadMultiMedia.setExtra(map);
					uploadMultiMedia.put(new File(notificationIQ.getSound()), new JSONObjectRet() {
						
						@Override
						public void onSuccess(JSONObject response) {
							handler.sendEmptyMessage(UPLOAD_SUCCESS);
						}
						
						@Override
						public void onFailure(Exception error) {
							handler.sendEmptyMessage(UPLOAD_ERROR);
							if(Commtool.stringValid(error.getMessage()) && Commtool.stringValid(uploadMultiMedia.getType()) && Commtool.stringValid(uploadMultiMedia.getUptoken())){
								QiniuUploadTool qiniuUploadTool = new QiniuUploadTool(ChatActivity.this,uploadMultiMedia.getUptoken(),uploadMultiMedia.getType(),error.getMessage());
								qiniuUploadTool.sendData();
							}
						}
					});
					break;
					
				// Type 5, the status message, is always sent with chat type "1".
				case 5:
					
					NotificationService.getXmpp().setChatType("1");
					NotificationService.getXmpp().send(notificationIQ);
					updateChattype();
					
					break;
				default:
					break;
				}
				
			}catch(Exception e){
				
			}
			
		}
	}
	
	public void updateImageMessageState(int position,String state,int playing){
		// Acts only on type 2 rows and writes the same state to the message table and the summary
		// table.
		if(messages.get(position).getMsgType().equals("2")){
			messages.get(position).setState(state);
			messages.get(position).setPlaying(playing);
			chatAdapter.notifyDataSetChanged();
			
			messageDao.UpdateMessageState(state, messages.get(position).getId(), messages.get(position).getM_id());
			remoteMessageDao.UpdateMessageState(state, messages.get(position).getId(), messages.get(position).getM_id());
		}
	}
	
	public void updateMorraMessageState(String messageId, int position, String state){
		try{
			messageDao.updateMoraMessageState(messageId, state);
			// The database row is updated by message id. The list row changes only if the message
			// at position still has that id, since positions can shift.
			if(messages.get(position).getId().equals(messageId)) {
				messages.get(position).setState(state);
				chatAdapter.notifyDataSetChanged();
			}
		}catch(Exception e){}
	}
	
	public void updateMorraMessageState(String messageId, int position, String state, boolean updateSayHi){
		try{
			messageDao.updateMoraMessageState(messageId, state);
			if(messages.get(position).getId().equals(messageId)) {
				messages.get(position).setState(state);
				chatAdapter.notifyDataSetChanged();
			}
			
			// Also clears the greeting state when the row is type "34" and the caller asks for it;
			// Handler case 260 asks for states 3 to 6.
			updateSayHi(messages.get(position).getMsgType().equals("34") && updateSayHi);
			
		}catch(Exception e){}
	}
	
	
	private void toPersionPage(){
		Intent it = new Intent(this,UserInfoOtherActivity.class);
		UserInfo userInfo = new UserInfo();
		userInfo.setUid(uid);
		userInfo.setName(name);
		userInfo.setHead(head);
		it.putExtra("userInfo", userInfo);
		startActivity(it);
	}
	
	@Override
	public void onClick(View v) {
		// Any click in this listener hides the greeting tip first.
		greet_tip_ll.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			 toPersionPage();
			break;
		case R.id.marry_value_fm:
			// setMarryValue writes "N天" only when marry days exist, so "天" in the text means
			// married and opens the marriage page. Otherwise an explanation dialog with a details
			// button is shown.
			if(marry_value_tv.getText().toString().contains("天")){
				Intent it = new Intent(this,MarryMainActivity.class);
				it.putExtra("self", true);
				it.putExtra("uid", getMyUid());
				startActivity(it);
				
			}else{
				if(commDialog==null){commDialog = new CommDialog(this);}
				commDialog.showDialogComm2(marryClickListener, "亲密达到800可向对方发起求婚，可通过聊天、送礼物、广播@对方等方式提升2人亲密值\n", null, "关闭", "查看详情", "亲密值说明");
			}
			
			break;
		case R.id.iv_sendgift:
			Intent it = new Intent(this,GiftSendActivity.class);
			it.putExtra("uid", uid);
			it.putExtra("name",name);
			it.putExtra("dis", dis);
			it.putExtra("head", head);
			it.putExtra("other_msg", true);
			startActivity(it);
			
			break;
		case R.id.greet_tip_ll:
			greet_tip_ll.setVisibility(View.GONE);
			break;
		case R.id.img_chat_more://更多操作
			
			// If the panel container is already showing faces, the grid swaps in at once.
			// Otherwise the keyboard close is requested and the grid opens 100 ms later through
			// Handler code 2.
			if(face_operation_rl.getVisibility() == View.VISIBLE){
				scrollface_operation.setVisibility(View.GONE);
				operation_gridview.setVisibility(View.VISIBLE);
				img_chat_more.setVisibility(View.GONE);
				img_chat_hide.setVisibility(View.VISIBLE);
			}else{
				Commtool.closeKeybord(this,message_et);
				scrollface_operation.setVisibility(View.GONE);
				handler.sendEmptyMessageDelayed(2, 100);
			}
			
			break;
		case R.id.img_chat_hide:
			operation_gridview.setVisibility(View.GONE);
			face_operation_rl.setVisibility(View.GONE);
			img_chat_hide.setVisibility(View.GONE);
			img_chat_more.setVisibility(View.VISIBLE);
			break;
		case R.id.img_chat_face://表情操作
			
			// Opens the face panel at once when the container is visible, or after a keyboard
			// close through Handler code 1. When the panel is already open, the click closes it.
			if(scrollface_operation.getVisibility() == View.GONE){
				if(face_operation_rl.getVisibility() == View.VISIBLE){
					message_et.setVisibility(View.VISIBLE);
					operation_gridview.setVisibility(View.GONE);
					btn_send_voice_msg.setVisibility(View.GONE);
					img_chat_hide.setVisibility(View.GONE);
					img_chat_more.setVisibility(View.VISIBLE);
					img_chat_keyboard.setVisibility(View.GONE);
					InitFace();
				}else{
					Commtool.closeKeybord(this,message_et);
					
					message_et.setVisibility(View.VISIBLE);
					operation_gridview.setVisibility(View.GONE);
					btn_send_voice_msg.setVisibility(View.GONE);
					img_chat_hide.setVisibility(View.GONE);
					img_chat_more.setVisibility(View.VISIBLE);
					img_chat_keyboard.setVisibility(View.GONE);
					handler.sendEmptyMessageDelayed(1, 100);
				}
				
			}else{
				scrollface_operation.setVisibility(View.GONE);
				face_operation_rl.setVisibility(View.GONE);
			}
			
			break;
		case R.id.btn_send_msg://发送操作
			sendTextMessage(1,message_et.getText().toString());
			break;
		case R.id.img_chat_voice:
			if(checkNeedBind()){
				showBindDialog();
			}else{
				// Voice needs relation 2, as the dialog text says (mutual follow). The layout
				// switches to the hold-to-talk button and closes every panel.
				if(relation != 2){
					showOnbuttonDialog("相互关注后才可发语音", "相互关注");
				}else{
					Commtool.closeKeybord(this,message_et);
					message_et.setVisibility(View.GONE);
					btn_send_voice_msg.setVisibility(View.VISIBLE);
					img_chat_keyboard.setVisibility(View.VISIBLE);
					img_chat_voice.setVisibility(View.GONE);
					
					operation_gridview.setVisibility(View.GONE);
					face_operation_rl.setVisibility(View.GONE);
					scrollface_operation.setVisibility(View.GONE);
					img_chat_hide.setVisibility(View.GONE);
					img_chat_more.setVisibility(View.VISIBLE);
				}
			}
			
			break;
		case R.id.img_chat_keyboard:
			message_et.setVisibility(View.VISIBLE);
			btn_send_voice_msg.setVisibility(View.GONE);
			img_chat_keyboard.setVisibility(View.GONE);
			
			// Coming back to text mode shows either the send button or the voice icon, depending
			// on whether the field holds non-blank text.
			if(message_et.getText().toString().trim().length()==0){
				img_chat_voice.setVisibility(View.VISIBLE);
				btn_send_msg.setVisibility(View.GONE);
			}else{
				img_chat_voice.setVisibility(View.GONE);
				btn_send_msg.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * The positive button of the intimacy dialog opens an explanatory page in
	 * GeneralWebViewActivity.
	 */
	OnClickListener marryClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(commDialog!=null){commDialog.dismiss();}

			Intent it = new Intent(ChatActivity.this,GeneralWebViewActivity.class);
			it.putExtra("url", "http://mob.chatapp.example/mobile/helper/marriage/marriage2.html");
			it.putExtra("name", "什么是亲密值");
			startActivity(it);
			
		}
	};

	private void initWidget() {
		title_left_tv.setText(from_message ? R.string.message : R.string.back);
		title_right_tv.setText("资料");
		title_tv.setText(NoteInfo.getNoteInfo().getNote(uid, name));
		
		ColorStateList colors = resources.getColorStateList(R.color.title_text_color);
		title_right_tv.setTextColor(colors);
		
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		img_chat_more.setOnClickListener(this);
		img_chat_hide.setOnClickListener(this);
		img_chat_face.setOnClickListener(this);
		img_chat_voice.setOnClickListener(this);
		
		btn_send_msg.setOnClickListener(this);
		img_chat_keyboard.setOnClickListener(this);
		greet_tip_ll.setOnClickListener(this);
		marry_value_fm.setOnClickListener(this);
		operation_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				
				if(checkNeedBind()){
					showBindDialog();
				}else{

					// Operations are matched by the label stored as the view tag, not by position,
					// because the grid's list differs per peer (see Handler case 1208).
					Object object = view.getTag(R.string.app_name);
					if(object==null){return;}

					String tag= (String)object;

					if(position!=0){
						setOperationGone();
						chatting_lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}

					// Photos need relation 2 and a mounted SD card before the camera-or-album
					// dialog opens.
					if(tag.equals("照片")){

						setOperationGone();
						if(relation!=2){
							showOnbuttonDialog("相互关注后才可发送图片", "相互关注");
						}else{
							if(Commtool.getSDcardState()){
								showPictureDialog();
							}else{
								XiehouApplication.getInstance().showToast(R.string.sdcard_remove);
							}
						}
					}else if(tag.equals("位置")){	sendLocationMessage();
					}else if(tag.equals("拜师")){	judgeMasterOperation();
					}else if(tag.equals("收徒")){ judgeDicpileOperation();
					}else if(tag.equals("求婚")){ judgeMarryOperation();
					}else if(tag.equals("真心话")){
						// Request 1218 carries a random UUID. Handler case 1218 uses the UUID that
						// comes back as the new message's m_id.
						setLoading(R.string.loading_data, null);
						ChatTrthOperation chatTrthOperation = new ChatTrthOperation(ChatActivity.this, ChatActivity.this, 1218);
						chatTrthOperation.getTruth(getMyUid(), getLoginKey(), uid, Commtool.getRanUUID());
					}else if(tag.equals("状态")){
						Intent it = new Intent(ChatActivity.this,ChatStateActivity.class);
						// The status screen's reply is recognised in onActivityResult by
						// resultCode 1321 and sent as a type 5 message.
						startActivityForResult(it, 1321);
					}
				}
			}
		});
		
		chatting_lv.setAdapter(chatAdapter);
		chatting_lv.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				
				// Loads the next older page while hasMore holds; otherwise it just ends the
				// refresh spinner.
				if(hasMore){
					getDataTask(1);
				}else{
					chatting_lv.onRefreshComplete();
				}
				
			}
		});
		
		
		
		//监听文字变化
		message_et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any text change hides the grid. The container stays visible only while the face
				// panel is showing. Blank text shows the voice icon and disables the face panel's
				// send button; non-blank text shows the send button.
				operation_gridview.setVisibility(View.GONE);

				if(scrollface_operation.getVisibility()==View.GONE){
					face_operation_rl.setVisibility(View.GONE);
				}

				img_chat_hide.setVisibility(View.GONE);
				img_chat_more.setVisibility(View.VISIBLE);
				
				if(message_et.getText().toString().trim().length()==0){
					btn_send_msg.setVisibility(View.GONE);
					img_chat_keyboard.setVisibility(View.GONE);
					img_chat_voice.setVisibility(View.VISIBLE);
					if(scrollface_operation.sent_btn!=null){
						scrollface_operation.sent_btn.setEnabled(false);
					}
				}else{
					if(scrollface_operation.sent_btn!=null){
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
				
				// Touching the list closes the keyboard and every panel. Returning false lets the
				// list still scroll.
				Commtool.closeKeybord(ChatActivity.this,message_et);
				
				operation_gridview.setVisibility(View.GONE);
				scrollface_operation.setVisibility(View.GONE);
				face_operation_rl.setVisibility(View.GONE);
				img_chat_hide.setVisibility(View.GONE);
				img_chat_more.setVisibility(View.VISIBLE);
				greet_tip_ll.setVisibility(View.GONE);

				return false;
			}
		});
		
		message_et.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// A touch on the input closes the panels and picks the send or voice button from
				// the current text. It also turns a visible hobby card into a chat row through
				// setChatGuideViewGone(false).
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					
					operation_gridview.setVisibility(View.GONE);
					face_operation_rl.setVisibility(View.GONE);
					scrollface_operation.setVisibility(View.GONE);
					img_chat_hide.setVisibility(View.GONE);
					img_chat_more.setVisibility(View.VISIBLE);
					greet_tip_ll.setVisibility(View.GONE);
					
					if(!message_et.getText().toString().trim().equals("")){
						btn_send_msg.setVisibility(View.VISIBLE);
						img_chat_voice.setVisibility(View.GONE);
						img_chat_keyboard.setVisibility(View.GONE);
						message_et.setVisibility(View.VISIBLE);
					}else{
						btn_send_msg.setVisibility(View.GONE);
						img_chat_voice.setVisibility(View.VISIBLE);
						img_chat_keyboard.setVisibility(View.GONE);
						message_et.setVisibility(View.VISIBLE);
					}
					
					setChatGuideViewGone(false);
				}
				return false;
			}
		});
		
		
		
		//初始化chatOperationAdapter
		chatOperationAdapter = new ChatOperationAdapter(this, userconfigShareprefence.getConfig("marryUid", "0").equals(uid));
		operation_gridview.setAdapter(chatOperationAdapter);
		
		chat_record_voice_view.setActivity(this);
		// Press and release on the voice button are handled by the record view, which calls back
		// into this activity.
		btn_send_voice_msg.setOnTouchListener(chat_record_voice_view.getButtonListener());
	}

	private void showOnbuttonDialog(String content, String tip){
		if(commDialog==null){commDialog = new CommDialog(this);}
		commDialog.showOneButtonDialog(content, "确定", tip, null);
	}
	private void setMarryValue(int marryValue, int marryDay) {
		
		marry_value_fm.setVisibility(View.VISIBLE);
		
		// Days override the value. Otherwise the icon follows the value: up to 400 shows a third,
		// 800 or more full, anything between half. For example, 500 shows the half icon with the
		// text "500".
		if(marryDay > 0){
			marry_value_img.setImageResource(R.drawable.ic_chat_marrytime);
			marry_value_tv.setText(marryDay+"天");
		}else{
			
			int marry_resource = R.drawable.ic_marry_value_half;
			
			if(marryValue<=400){
				marry_resource = R.drawable.ic_marry_value_third;
			}else if(marryValue>=800){
				marry_resource = R.drawable.ic_marry_value_full;
			}else if(marryValue>400 && marryValue<800){
				marry_resource = R.drawable.ic_marry_value_half;
			}
			marry_value_img.setImageResource(marry_resource);
			marry_value_tv.setText(""+marryValue);
		}

	}
	
	/**
	 * 将未读消息更改为已接收状态
	 */
	private void changeState() {
		// Runs on the getDataTask thread. Each unread message from the peer is reported to the
		// server with status "2", except a type 9 whose JSON "type" is 1. Every message is marked
		// received locally. Any exception, such as a missing XMPP connection, ends the loop
		// silently.
		try{
			List<NotificationIQ> notificationIQs = messageDao.getUnreadMessage(uid);

			for(int i=0;i<notificationIQs.size();i++){
				
				boolean send = true;
				if(notificationIQs.get(i).getMsgType().equals("9")){
					try{
						JSONObject jsonObject = new JSONObject(notificationIQs.get(i).getBody());
						int status = jsonObject.optInt("type", 0);
						if(status==1){
							send = false;
						}
					}catch(Exception e){}
				}
				if(send){
					NotificationService.getXmpp().sendToServer(notificationIQs.get(i).getId(), "2", notificationIQs.get(i).getMsgType(), notificationIQs.get(i).getFromUid(),notificationIQs.get(i).getM_id());
				}

				messageDao.updateMessageReceived(notificationIQs.get(i).getM_id(),notificationIQs.get(i).getId());
			}

		}catch(Exception e){ }

	}
	
	public void getDataTask(final int select_type){
		
		new Thread(){
			public void run() {
				
				// Mode 0 is the first load: it also reads the chat type and greeting flag and
				// marks unread messages. Other modes use messages.size() as the offset of the next
				// older page. A page under 20 rows clears hasMore. With 45 stored rows, offsets 0
				// and 20 each return 20 (hasMore true), and offset 40 returns 5 (hasMore false).
				if(select_type == 0){//第一次获取数据
					
					chat_type = chatTypeDao.getChatType(uid);
					List<NotificationIQ> result = messageDao.getMessagePageByUid(uid, 0);
					
					if(!greet){//排除默认的情况
						greet = messageDao.isHasSayhiByuid(uid);//打招呼的信息
					}
					
					if(result.size()<20){
						hasMore = false;
					}else{
						hasMore = true;
					}
					
					Message message = new Message();
					message.what=GETDATA_LOCAL;
					message.obj=result;
					handler.sendMessage(message);
					
					changeState();
					
				}else{
					
					List<NotificationIQ> result = messageDao.getMessagePageByUid(uid, messages.size());
					if(result.size()<20){
						hasMore = false;
					}else{
						hasMore = true;
					}
					
					Message message = new Message();
					message.what=GETDATA_LOCAL;
					message.obj=result;
					handler.sendMessage(message);
				}

			};
		}.start();

	}
	
	private void setChatBacground(boolean first){
		
		// The default background is set first so something always shows. The stored image is then
		// taken from the app bitmap cache, then from a local wallpaper file, and otherwise
		// downloaded in the background. A local hit is added to the cache.
		getWindow().setBackgroundDrawableResource(R.drawable.bg_chat_default);
		String iamge = userconfigShareprefence.getValue("chat_bg_big", "");
		
		if(Commtool.stringValid(iamge)){
			
			Bitmap bitmap = XiehouApplication.getInstance().getBitmap(iamge);
			
			if(bitmap==null){
				
				if(wallpaperUtil ==null){
					wallpaperUtil = new WallpaperUtil(8);
				}
				
				if(wallpaperUtil.sdCardExist()){
					
					Bitmap localbitmap = wallpaperUtil.getLocalWallpaperBitmap(iamge);
					if(localbitmap!=null){
						getWindow().setBackgroundDrawable(new BitmapDrawable(localbitmap));
						XiehouApplication.getInstance().addBitmap(iamge, localbitmap);
					}else{
						loadImage(iamge);
					}
				}
			}else{
				getWindow().setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}

	}
	
	/**
	 * Downloads and saves the image on a new thread, then posts code 10 with the URL so the
	 * Handler reads the saved file. It relies on wallpaperUtil, which setChatBacground creates
	 * before calling it.
	 */
	public void loadImage(final String url){
		
		new Thread() {
			@Override
			public void run() {
				super.run();
				
				wallpaperUtil.loadAndSaveimage(url);
				Message message = new Message();
				message.what = 10;
				message.obj = url;
				handler.sendMessage(message);
			}
		}.start();
	}
	
	private void setOperationGone(){
		operation_gridview.setVisibility(View.GONE);
		face_operation_rl.setVisibility(View.GONE);
		img_chat_hide.setVisibility(View.GONE);
		img_chat_more.setVisibility(View.VISIBLE);
	}

	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			toPersionPage();
		}
	};
	
	/**
	 * The black-list dialog's positive button opens the black-list settings screen.
	 */
	OnClickListener blackOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(commDialog!=null){commDialog.dismiss();}
			Intent it = new Intent(ChatActivity.this,SettingBlackListActivity.class);
			startActivity(it);
		}
	};
	
	private void getBlackRelation(boolean loading){
		
		if(loading){
			setLoading(R.string.loading_data, "正在加载数据，请稍后...");
		}
		
		// Request id 1450 comes back to Handler case 1450, which sets blackRelation from arg1.
		// With loading true, a dialog shows until setUnloading closes it.
		RelationOperation relationOperation = new RelationOperation(getApplicationContext(),this,1450);
		relationOperation.getBlackRelation(getMyUid(), uid);
	}
	
	private void judgeMarryOperation() {
		
		if(blackRelation == 1 || blackRelation == 3){//0代表没有，1代表我拉黑，2代表我被拉黑，3代表两者都有
			
			showBlackDiolog("对方在你的黑名单，无法发起求婚，是否从黑名单移除？");
			
		}else if(blackRelation == 2 || blackRelation == 3){
			
			XiehouApplication.getInstance().showToast("你在对方的黑名单，无法发起求婚");
			
		}else if(blackRelation == 0){
			
			// marryLevel 0 and above 0 block with different toasts. Only the -1 default sends
			// request 2203, whose reply is a gift list that opens the gift chooser.
			if(userconfigShareprefence.getIntValue("marryLevel", -1)==0){
				XiehouApplication.getInstance().showToast("你已订婚，若想求婚需先解除当前婚约");
			}else if(userconfigShareprefence.getIntValue("marryLevel", -1)>0){
				XiehouApplication.getInstance().showToast("你已结婚，若想求婚需先解除当前婚约");
			}else{
				setLoading(R.string.loading_data, "正在加载数据，请稍后...");
				ChatMasterMarryOperation marryOperation = new ChatMasterMarryOperation(getApplicationContext(),this,2203);
				marryOperation.marryAction(getMyUid(), uid, 1, getLoginKey());
			}
		
		}else{
			// While the relation is still -1 it is only fetched; the user has to tap the operation
			// again once it arrives.
			getBlackRelation(true);
		}
	}
	
	private void judgeMasterOperation() {
		
		if(blackRelation == 1 || blackRelation == 3){//0代表没有，1代表我拉黑，2代表我被拉黑，3代表两者都有
			
			showBlackDiolog("对方在你的黑名单，无法发起拜师，是否从黑名单移除？");
			
		}else if(blackRelation == 2 || blackRelation == 3){
			
			XiehouApplication.getInstance().showToast("你在对方的黑名单，无法发起拜师");
			
		}else if(blackRelation == 0){
			
			// teacherLevel above 0 and exactly 0 block with different toasts. Only a negative
			// value, which includes the -1 default, opens the master screen with optType 1.
			if(userconfigShareprefence.getIntValue("teacherLevel", -1)>0){
				
				XiehouApplication.getInstance().showToast("你已出师，无法拜师");
				
			}else if(userconfigShareprefence.getIntValue("teacherLevel", -1)<0){
			
				Intent it = new Intent(this,MasterOpertationActivity.class);
				it.putExtra("optType", 1);
				it.putExtra("tid", uid);
				startActivity(it);
		
			}else{
				XiehouApplication.getInstance().showToast("你已拜师，若想拜师需要先解除当前师徒关系");
			}
			
		}else{
			getBlackRelation(true);
		}
	}
	
	
	private void judgeDicpileOperation(){
		
		if(blackRelation == 1 || blackRelation == 3){//0代表没有，1代表我拉黑，2代表我被拉黑，3代表两者都有
			
			showBlackDiolog("对方在你的黑名单，无法发起收徒，是否从黑名单移除？");
			
		}else if(blackRelation == 2 || blackRelation == 3){
			
			XiehouApplication.getInstance().showToast("你在对方的黑名单，无法发起收徒");
			
		}else if(blackRelation == 0){
			
			// Taking a disciple uses the same screen with optType 0 and needs only the black-list
			// check.
			Intent it = new Intent(this,MasterOpertationActivity.class);
			it.putExtra("optType", 0);
			it.putExtra("tid", uid);
			startActivity(it);

		}else{
			getBlackRelation(true);
		}
	}
	
	
	public void morraOperation(){
		// Hands the peer's profile to GuessBetHandler, which runs the morra game.
		GuessBetHandler mBetHandler = new GuessBetHandler(this, userInfo);
		mBetHandler.guess();
	}
	
	private void showBlackDiolog(String content){
		if(commDialog==null){commDialog = new CommDialog(this);}
		commDialog.showDialogComm(blackOnClickListener, -6, content, null);
	}
	
	OnItemClickListener pictureClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			commListviewDialog.dismiss();
			// The dialog id selects camera (0) or album (1), matching the order in selectPhoto.
			if(id>=0){
				switch ((int)id) {
					case 0:
						imgHandler.chooseFromPhoto();
						break;
					case 1:
						imgHandler.chooseFromPic();
						break;
					default:
						break;
				} 
			}
		}
	};
	
	String selectPhoto[] =
		{"拍照","从相册选取"};
		
	private void showPictureDialog(){
		if(commListviewDialog==null){commListviewDialog = new CommListviewDialog(this);}
		commListviewDialog.showDialogList(selectPhoto, R.string.add_photo);
		commListviewDialog.setOnitemClick(pictureClickListener);
	}

	@Override
	public void setUnloading(){
		// Clears the inherited loading flag and closes the shared loading dialog; every request
		// reply calls this first.
		if(loading){
			loading = false;
		}
		CommLoadingDialog.closeDialog();
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler(){
		// One handler serves every code. All work is wrapped in a catch that ignores errors, and
		// nothing runs once the activity is finishing.
		handler = new Handler(){

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				try{
					if(isFinishing()){
						return;
					}
					switch (msg.what) {
					case 100000:
						
						setUnloading();
						// Error codes from handleErrorInfo and handleTruehErrorInfo arrive in
						// arg2. 1000 opens the black-list dialog and 1012 and 1011 open one-button
						// dialogs. handleChatErrorInfo leaves arg2 at 0, so its errors always show
						// as a toast.
						if(msg.arg2==1000){
							
							showBlackDiolog(String.valueOf(msg.obj));
							
						}else if(msg.arg2 == 1012){
							
							showOnbuttonDialog(String.valueOf(msg.obj), "不能发起");
							
						}else if(msg.arg2 == 1011){
							
							showOnbuttonDialog(String.valueOf(msg.obj), "等待回答");
							
						}else{
							XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
						}

						break;
						
					case 1218:
						
						setUnloading();
						// The truth question becomes a local type 7 row with state "0". It is
						// stored and listed through updateListview but not sent over XMPP here. A
						// missing UUID from the request is replaced by a new one.
						String body = (String)msg.obj;
						String mobileId = msg.getData().getString("other_msg");
						if(mobileId==null){
							mobileId = Commtool.getRanUUID();
						}
						NotificationIQ notificationIQ = buidMessage();
						notificationIQ.setM_id(mobileId);
						notificationIQ.setMsgType("7");
						notificationIQ.setBody(body);
						notificationIQ.setState("0");
						updateListview(notificationIQ);
						
						break;
					case 1208:
						if(msg.obj != null){
							
							ChatStateInfo chatStateInfo = (ChatStateInfo) msg.obj;
							relation = chatStateInfo.getRelation();
							setMarryValue(chatStateInfo.getMarryValue(),chatStateInfo.getMarryDays());
							
							// The grid list is built only once per activity, guarded by isSetData.
							// The fixed entries are photo and location. teacherHandler 1 adds the
							// master option and 2 the disciple option. Proposal is left out when
							// the peer is marryUid, and status is added in that case.
							if(!chatOperationAdapter.isSetData()){
								
								chatOperationAdapter.setSetData(true);
								List<String> operations = new ArrayList<String>();
								operations.add("照片");
								operations.add("位置");
								if(chatStateInfo.getTeacherHandler()==1){
									operations.add("拜师");
								}else if(chatStateInfo.getTeacherHandler()==2){
									operations.add("收徒");
								}
								if(!uid.equals(userconfigShareprefence.getConfig("marryUid", "0"))){
									operations.add("求婚");
								}
								operations.add("真心话");
								if(userconfigShareprefence.getConfig("marryUid", "0").equals(userInfo.getUid())){
									operations.add("状态");
								}
								String oper[] = operations.toArray(new String[operations.size()]);
								
								chatOperationAdapter.setOperation_text(oper);
								chatOperationAdapter.notifyDataSetChanged();
								
							}
							
							// The greeting tip shows only for a conversation with no chat type
							// record and no rows.
							if(chat_type==-1){
								greet_tip_ll.setVisibility(messages.size()>0?View.GONE:View.VISIBLE);
							}
						}
						break;
					case 1450:
						
						setUnloading();
						blackRelation = msg.arg1;
						
						break;
					case 10:
						//加载壁纸并设置为聊天背景
						Bitmap smallBitmap = wallpaperUtil.getLocalWallpaperBitmap(String.valueOf(msg.obj));
						if(smallBitmap!=null){
							getWindow().setBackgroundDrawable(new BitmapDrawable(smallBitmap));
							XiehouApplication.getInstance().addBitmap(String.valueOf(msg.obj), smallBitmap);
						}
						break;
					case GETDATA_LOCAL:
						chatting_lv.onRefreshComplete();
						
						if(from_message){
							setUnreadCount();
						}
						
						chatting_lv.setRefreshable(hasMore);
						if(msg.obj!=null){
							
							List<NotificationIQ> result  = (List<NotificationIQ>) msg.obj;
							// Each page is prepended. setSelection(result.size()) keeps the former
							// first row in view: with 20 rows shown and 20 older rows loaded, row
							// 20 is the row that was on top. An empty conversation hides chat
							// heads and may show the hobby card.
							messages.addAll(0, result);
							if(messages.size()==0){
								
								chatAdapter.setShowChathead(false);
								judgeChatState(result.size());
								
							}else{
								chatAdapter.setShowChathead(true);
							}
							
							chatAdapter.notifyDataSetChanged();
							chatting_lv.requestFocusFromTouch();
							
							if(messages.size()!=0){
								chatting_lv.setSelection(result.size());
							}
						}
						break;
					case UPLOAD_ERROR:
						
						// Both upload results update the row index stored before the upload
						// started.
						updateVoiceMessage(voiceChatOperation.getMyPosition(),"3");
						
						break;
					case UPLOAD_SUCCESS:
						
						updateVoiceMessage(voiceChatOperation.getMyPosition(),"0");
						
						break;
					case 15:
						// One tick of the countdown started in clickSystemVoice. It lowers
						// soundDesc and reposts itself every 1000 ms until soundDesc reaches 0,
						// then marks the row idle. An out-of-range position is ignored.
						int pos = msg.arg1;
						if(pos>messages.size()-1){}else{
							if(messages.get(pos).getSoundDesc()>0){
								messages.get(pos).setPlaying(1);
								messages.get(pos).setSoundDesc(messages.get(pos).getSoundDesc() - 1);
								chatAdapter.notifyDataSetChanged();
								Message message = handler.obtainMessage();
								message.what=15;
								message.arg1=pos;
								handler.sendMessageDelayed(message, 1000);
							}else{
								messages.get(pos).setPlaying(0);
								chatAdapter.notifyDataSetChanged();
								handler.removeMessages(15);
							}
						}
						
						break;
					case 2203:
						setUnloading();
								
						// The marry request reply is a gift list, handed to the gift chooser with
						// type 1 and the peer's uid and name.
						List<GiftInfo> giftInfos = (List<GiftInfo>) msg.obj;
						Intent it = new Intent(ChatActivity.this,MarryChooseGiftActivity.class);
						it.putExtra("giftInfos", (Serializable)giftInfos);
						it.putExtra("type", 1);
						it.putExtra("uid", uid);
						it.putExtra("name", name);
						startActivity(it);
						
						
						break;
					case 2:
						// Codes 2 and 1 are the delayed grid and face-panel openings from onClick.
						// Both first turn a visible hobby card into a row.
						setChatGuideViewGone(false);
						
						face_operation_rl.setVisibility(View.VISIBLE);
						operation_gridview.setVisibility(View.VISIBLE);
						img_chat_more.setVisibility(View.GONE);
						img_chat_hide.setVisibility(View.VISIBLE);
						break;
					case 1:
						setChatGuideViewGone(false);
						InitFace();
						
						break;
					case 20:
						new GuidePopwindow().showPopChat(ChatActivity.this,title_right_tv,Commtool.dip2px(ChatActivity.this, 4),Commtool.dip2px(ChatActivity.this, 56));
						break;
					case 302:
						// Completion sound after playEnd, created lazily and reused.
						if(playSoundUtil2 == null){
							playSoundUtil2 = new PlaySoundUtil(ChatActivity.this, R.raw.voice_play_completed);
						}
						playSoundUtil2.PlaySound();
						break;
					case 260:
						String morraMessageId = msg.getData().getString("messageId");
						int state = msg.arg1;
						// Morra states 3 to 9 update the stored and listed row. States 3 to 6 may
						// also end the greeting state.
						if(Commtool.stringValid(morraMessageId) && (state==3 || state==4 || state==5 || state==6 || state==7 || state==8 || state==9)){
							updateMorraMessageState(morraMessageId,current_position,state+"",state==3||state==4||state==5||state==6);
						}
						break;
					default:
						break;
					}
				}catch(Exception e){}
				
			}


		};
	}
	
	private void judgeChatState(int size){
		// The hobby card is shown only for a peer other than 10000, with state info present, no
		// stored rows and no chat type record.
		if(!uid.equals("10000") && chatStateInfo!=null && size==0 && chat_type==-1){
			setHobbyViewContent(chatStateInfo.getHobby());
		}
	}
	
	private void setHobbyViewContent(String hobby) {
		if(Commtool.stringValid(hobby)){
			chatHobbyViewNew.init();
			chatHobbyViewNew.setContent(hobby, Commtool.stringValid(headbig)?headbig:head, name);
			chatHobbyViewNew.setVisibility(View.VISIBLE);
			imageLoader.download(head,head_img);
		}
	}
	
	private void setChatGuideViewGone(boolean insertMessage){
		
		// With insertMessage true, a hobby placeholder (type 111) that is the only row is written
		// to the database, which happens on the first real send. With false, a visible hobby card
		// becomes an unsaved type 111 row with direction 4, and the head image animates into
		// place.
		if(insertMessage){
			if(messages.size()==1 && messages.get(0).getMsgType().equals("111")){
				messageDao.insertMessage(messages.get(0), false);
			}
		}else{
			if(chatHobbyViewNew.getVisibility() == View.VISIBLE && messages.size()==0){
				chatHobbyViewNew.setVisibility(View.GONE);
				NotificationIQ notificationIQ = buidMessage();
				notificationIQ.setBody(chatHobbyViewNew.text());
				notificationIQ.setMsgType("111");
				notificationIQ.setDection(4);
				messages.add(notificationIQ);
				chatAdapter.notifyDataSetChanged();
				statAnimation();
			}
		}
		
	}
	
	private void statAnimation(){
		
		head_img.setVisibility(View.VISIBLE);
		
		AnimationSet animationSet = new AnimationSet(true);
		// The head slides from an offset near the lower centre of the screen to its own position
		// while fading from 0.5 to 1 over 500 ms. When it ends, the adapter starts drawing chat
		// heads and the floating image is hidden.
		animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(
				screenWidth/2-Commtool.dip2px(getApplicationContext(), 32), 0, 
				screenHeight - Commtool.dip2px(getApplicationContext(), 150), 0, 500));
		animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(0.5f, 1f, 500));
		
		animationSet.setFillAfter(true);
		animationSet.setDuration(500);
		animationSet.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				chatAdapter.setShowChathead(true);
				chatAdapter.notifyDataSetChanged();
				head_img.setVisibility(View.GONE);
			}
		});
		
		head_ll.startAnimation(animationSet);
	}
	
	private void updateVoiceMessage(int positon,String state){
		// Acts only on type 4 rows. It clears the uploading flag and writes the final state to
		// both tables; success passes "0" and failure "3".
		if(messages.get(positon).getMsgType().equals("4")){
			messages.get(positon).setState(state);
			messages.get(positon).setUploading(0);
			chatAdapter.notifyDataSetChanged();
			messageDao.UpdateMessageState(state, messages.get(positon).getId(), messages.get(positon).getM_id());
			remoteMessageDao.UpdateMessageState(state, messages.get(positon).getId(), messages.get(positon).getM_id());
		}
	}
	
	public void setVoiceButtonText(int text){
		btn_send_voice_msg.setText(text);
	}
	public void setVoiceButtonbg(int bg){
		btn_send_voice_msg.setBackgroundResource(bg);
	}
	
	
	
	private void InitFace() {

		if(message_et.getText().toString().trim().length()==0){
			img_chat_voice.setVisibility(View.VISIBLE);
			btn_send_msg.setVisibility(View.GONE);
		}else{
			img_chat_voice.setVisibility(View.GONE);
			btn_send_msg.setVisibility(View.VISIBLE);
		}
		
		// The face panel is built once, on first use, from the screen width.
		if (false == scrollface_operation.isInit()) {
			scrollface_operation.init(this, screenWidth);
		}
		scrollface_operation.setVisibility(View.VISIBLE);
		face_operation_rl.setVisibility(View.VISIBLE);
	}

	private NotificationIQ buidMessage(){
		// Every outgoing row gets a random m_id. Delivery-state broadcasts are matched back by it
		// in changeNotificationState. Direction 1 marks a sent row; elsewhere 0 marks received, 2
		// a time separator, 3 a ban notice and 4 the hobby placeholder.
		NotificationIQ notificationIQ = new NotificationIQ();
		String mobileId = Commtool.getRanUUID();
		notificationIQ.setM_id(mobileId);
		notificationIQ.setFromUid(SharedPreEditor.getUserInfo(this, "Uid"));
		notificationIQ.setToUid(uid);
		notificationIQ.setToUsername(name);
		notificationIQ.setDis(dis);

		notificationIQ.setHead(head);

		notificationIQ.setDection(1);
		notificationIQ.setSendTime(Commtool.getCurrentdate());
		
		return notificationIQ;
	}
	
	/**
	 * 更新打招呼状态
	 * @param morra 是否是发送猜拳才传这个参数。
	 */
	private void updateSayHi(boolean morra){
		// Runs only while greet is true, so it acts once. It clears the greeting records and
		// removes the greeting summary when no greeting conversations remain.
		if(greet){//删除数据
			
			greet = false;
			messageDao.updateSayhi(uid);

			if(!messageDao.isHasSayhi()){
				remoteMessageDao.DeleteSayhiMessage();
			}
			
			// For morra it turns the last row, when received and of a greeting type, into its
			// normal type: 51 and 55 become 1, 52 becomes 3, 53 becomes 16, 54 becomes 28 and 34
			// becomes 33. It then saves that row as the summary with an unread count of 0.
			if(morra){
				NotificationIQ notificationIQ = messages.get(messages.size()-1);
				
				if(notificationIQ.getDection()==0 && MessageTipUtil.isSayHiType(notificationIQ.getMsgType(), 0)){
					
					if(notificationIQ.getMsgType().equals("51") || notificationIQ.getMsgType().equals("55")){
						notificationIQ.setMsgType("1");//将消息更新为普通消息
					}else if(notificationIQ.getMsgType().equals("52")){
						notificationIQ.setMsgType("3");
					}else if(notificationIQ.getMsgType().equals("53")){
						notificationIQ.setMsgType("16");
					}else if(notificationIQ.getMsgType().equals("54")){
						notificationIQ.setMsgType("28");
					}else if(notificationIQ.getMsgType().equals("34")){
						notificationIQ.setMsgType("33");
					}
					
					notificationIQ.setUnreadCount(0);
					remoteMessageDao.checkChattingMessage_byuid(notificationIQ,false);
				}
			}
				
			Intent it = new Intent("com.xiehou.message.greet_change");
			it.putExtra("uid",uid);
			sendBroadcast(it);
			
		}
	}
	
	private void updateListview(NotificationIQ notificationIQ){
		
		// Order matters here. The greeting state is cleared and any hobby placeholder stored
		// first. A time separator, if due, is added before the message so it sits above it.
		updateSayHi(false);
		setChatGuideViewGone(true);
		
		CheckInsertTime();
		messages.add(notificationIQ);//添加数据
		
		chatAdapter.notifyDataSetChanged();//刷新adapter
		chatting_lv.setSelection(messages.size() - 1);
		messageDao.insertMessage(notificationIQ, false);
		
		
		// VIP level and head decoration are set just before the summary row is written.
		if(vipLevel!=-1){
			notificationIQ.setVipCode(vipLevel);
		}

		if(head_decoration!=-1){
			notificationIQ.setHeadDecoration(head_decoration);
		}
		
		remoteMessageDao.checkChattingMessageByuid(notificationIQ);
		
		greet_tip_ll.setVisibility(View.GONE);
		updateChattype();
		
		// These broadcasts tell the message list and the unread badge to refresh.
		Intent it = new Intent("com.xiehou.action.message_list");
		sendBroadcast(it);
		Intent bootom_unread_it = new Intent("com.xiehou.action.unread");
		sendBroadcast(bootom_unread_it);

		//新手引导聊天页面亲密值提示
		if((marry_value_fm.getVisibility() == View.VISIBLE)  && (regist_guide_chat_marry==1 || regist_guide_chat_marry==2)){
			
			if(regist_guide_chat_marry==1){
				userconfigShareprefence.setIntConfig("regist_guide_chat_marry", 2);
			}else{
				userconfigShareprefence.setIntConfig("regist_guide_chat_marry", 0);
			}
			
			regist_guide_chat_marry = 0;
			
			GuidePopwindow.showPopAtTopRight(this, title_right_tv, screenHeight, "这里是亲密值，表示你和\n对方的亲密程度，亲密值\n达到800你们就可以结婚啦",0, 
					Commtool.dip2px(this, 8), screenHeight-Commtool.dip2px(this, 178));
		}
	}
	
	public boolean CheckInsertTime(){
			boolean rt = true;
			// A separator is added when the list is empty or when Commtool.checkSendTime accepts
			// the last row's send time. The return value tells whether one was added.
			if(messages.size()==0// 判断时间是否插入
					|| Commtool.checkSendTime(messages.get(messages.size()-1).getSendTime())){
				rt = true;
				insertTime();
			}else{
				rt = false;
			}
		return rt;
	}
	
	public void updateChattype(){

		// A first message records chat type 0 for a new conversation and turns type 2 into 1, both
		// in memory and in ChatTypeDao.
		if(chat_type==-1){//更新chat type的值
			
			chatTypeDao.insertRecord(uid,0);
			chat_type = 0;
			
		}else if(chat_type==2){
			
			chat_type = 1;
			chatTypeDao.updateRecord(uid,1);
		}

	}
	
	public void insertTime(){
		//插入时间
		NotificationIQ notificationIQ = buidMessage();
		notificationIQ.setMsgType("10");
		notificationIQ.setBody(Commtool.getCurrentdate_chat());
		notificationIQ.setDection(2);
		notificationIQ.setState("0");
		//先插入一条消息
		messages.add(notificationIQ);
		messageDao.insertMessage(notificationIQ, false);
	}
	
	/**
	 * Same three checks as netWorkState, returned as a flag instead of a title.
	 */
	private boolean checkConnectState(){
		boolean connect_state = false;
		if(!Commtool.isNetworkConnected(this)){
			connect_state = false;
		}else if(NotificationService.getXmpp()==null){
			connect_state = false;
		}else if(!NotificationService.getXmpp().isConnected()){
			connect_state = false;
		}else{
			connect_state = true;
		}
		return connect_state;
	}
	
	private void receivedErrorMessage(String body){
		
		// Builds a received type 9 card (direction 0) from the peer. Its JSON body holds the
		// content, a target code and a button label, and it goes through the normal list path.
		NotificationIQ notificationIQ = new NotificationIQ();
		String mobileId = Commtool.getRanUUID();
		notificationIQ.setM_id(mobileId);
		notificationIQ.setFromUid(uid);
		notificationIQ.setFromUsername(name);
		notificationIQ.setToUid(SharedPreEditor.getUserInfo(this, "Uid"));
		notificationIQ.setToUsername(SharedPreEditor.getUserInfo(this, "username"));
		notificationIQ.setDis(dis);

		notificationIQ.setHead(head);
		notificationIQ.setDection(0);
		notificationIQ.setSendTime(Commtool.getCurrentdate());
		notificationIQ.setMsgType("9");
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", body);
		map.put("target", 36);
		map.put("button", "去完善资料  >");
		JSONObject json = new JSONObject(map);
		
		notificationIQ.setBody(json.toString());
		updateListview(notificationIQ);
	}
	
	private void sendTextMessageError(int type,String body){
	
		// Same guard as sendTextMessage. The row is stored straight away with state 3, as failed.
		if(type!=1 || !message_et.getText().toString().trim().equals("")){
			
			NotificationIQ notificationIQ = buidMessage();
			notificationIQ.setMsgType(""+type);
			notificationIQ.setBody(body);
			notificationIQ.setState("3");
			updateListview(notificationIQ);
			message_et.setText("");
		}
	}
	
	public void sendTextMessage(int type,String body){
		
		if(checkNeedBind()){
			showBindDialog();
		}else{
			
			// Type 1 needs non-blank input, and its body is the field text. Other types, such as 5
			// for status and 8 for an answer, go out whatever the field holds.
			if(type!=1 || !message_et.getText().toString().trim().equals("")){
				
				NotificationIQ notificationIQ = buidMessage();
				notificationIQ.setMsgType(""+type);
				notificationIQ.setBody(body);
				boolean connect_state = checkConnectState();
				// Offline, the row is stored with state 3 and not sent. Online it gets state 1 and
				// goes out with chat type "1" for non-text types, or the stored chat type ("0"
				// while unset) for text.
				if(!connect_state){
					notificationIQ.setState("3");
					updateListview(notificationIQ);
					message_et.setText("");
				}else{
					
					notificationIQ.setState("1");
					XiehouApplication.getInstance().inputIq(notificationIQ);
					updateListview(notificationIQ);
					message_et.setText("");
					
					if(NotificationService.getXmpp()!=null){
						NotificationService.getXmpp().setChatType(type != 1?"1":(chat_type==-1?"0":String.valueOf(chat_type)));
						NotificationService.getXmpp().send(notificationIQ);
						updateChattype();
					}
				}
			}
		}	
	}
	
	public void sendVoiceMessage(){
		
		NotificationIQ notificationIQ = buidMessage();
		notificationIQ.setBody("[语音]");
		notificationIQ.setMsgType("4");
		notificationIQ.setSound_time(chat_record_voice_view.getTime());
		notificationIQ.setState("1");
		notificationIQ.setSendTime(Commtool.getCurrentdate());

		// Nothing is sent without a recorded file. The new row's index is messages.size()-1 after
		// updateListview, because the message is always the last row added.
		if(voiceChatOperation.getAudioFile()!=null){
			
			notificationIQ.setSound(voiceChatOperation.getAudioFile().getAbsolutePath());
			notificationIQ.setPlaying(0);
			notificationIQ.setUploading(1);
			
			XiehouApplication.getInstance().inputIq(notificationIQ);
			updateListview(notificationIQ);
			
			if(playSoundUtil1 == null){
				playSoundUtil1 = new PlaySoundUtil(this,R.raw.voice_after_upload);
			}
			playSoundUtil1.PlaySound();
			
			uploadMultiMedia = new UploadMultiMedia(getApplicationContext(),this,MutilMediaType.sendAudio);
			voiceChatOperation.setMyPosition(messages.size()-1);
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("x:second", String.valueOf(chat_record_voice_view.getTime()));
			map.put("x:mid", notificationIQ.getM_id());
			map.put("x:toUid", uid);
			uploadMultiMedia.setExtra(map);
			uploadMultiMedia.put(voiceChatOperation.getAudioFile(), new JSONObjectRet() {
				
				@Override
				public void onSuccess(JSONObject response) {
					handler.sendEmptyMessage(UPLOAD_SUCCESS);
				}
				
				@Override
				public void onFailure(Exception error) {
					// A failure marks the row failed through UPLOAD_ERROR. QiniuUploadTool reports
					// the error only when the message, media type and upload token are all
					// non-empty.
					handler.sendEmptyMessage(UPLOAD_ERROR);
					if(Commtool.stringValid(error.getMessage()) && Commtool.stringValid(uploadMultiMedia.getType()) && Commtool.stringValid(uploadMultiMedia.getUptoken())){
						QiniuUploadTool qiniuUploadTool = new QiniuUploadTool(ChatActivity.this,uploadMultiMedia.getUptoken(),uploadMultiMedia.getType(),error.getMessage());
						qiniuUploadTool.sendData();
					}
				}
			});
		}
	}
	
	public void sendImageMessage(String image){
			NotificationIQ notificationIQ = buidMessage();
			notificationIQ.setMsgType("2");
			notificationIQ.setBody("[图片]");
			notificationIQ.setState("1");
			notificationIQ.setImageSmall(image);
			// The large image path drops "small-", so ".../small-abc.jpg" becomes ".../abc.jpg".
			// playing=1 shows progress until updateImageMessageState changes it.
			notificationIQ.setImage_large(image.replace("small-", ""));
			notificationIQ.setPlaying(1);
			XiehouApplication.getInstance().inputIq(notificationIQ);
			updateListview(notificationIQ);
	}
	
	
	private void sendLocationMessage(){
		NotificationIQ notificationIQ = buidMessage();
		notificationIQ.setMsgType("3");
		notificationIQ.setState("1");
		notificationIQ.setBody("[位置]");
		notificationIQ.setPlaying(1);
		// Coordinates start at 0,0, which clickOperation treats as not yet known.
		notificationIQ.setLatit(0.0f);
		notificationIQ.setLongit(0.0f);
		boolean connect_state = checkConnectState();
		// Offline, the row is stored as failed and no fix is requested.
		if(!connect_state){
			notificationIQ.setState("3");
		}else
		{
			notificationIQ.setState("1");
			XiehouApplication.getInstance().inputIq(notificationIQ);
			// CheckInsertTime runs first so that messages.size() afterwards is the index passed to
			// BLocation; getLongLat updates the row at that index.
			CheckInsertTime();
			BLocation location = new BLocation(XiehouApplication.getInstance(),this,messages.size());
			location.bLocation();
		}
		updateListview(notificationIQ);
	}
	
	@Override
	public void getLongLat(BDLocation location,int position) {
		try{
			// Acts only when the index still points at a type 3 row. A null fix, or a coordinate
			// equal to Double.MIN_VALUE, marks the row failed (state 3). Otherwise the coordinates
			// are stored, the state is set by connectivity and the location is sent only when
			// connected.
			if(position>=0 && messages.get(position).getMsgType().equals("3")){
				messages.get(position).setPlaying(0);
				if(location == null || location.getLongitude() == Double.MIN_VALUE || location.getLatitude() == Double.MIN_VALUE){
					messages.get(position).setState("3");
					messageDao.UpdateMessageState(messages.get(position).getState(), messages.get(position).getId(), messages.get(position).getM_id());
					remoteMessageDao.UpdateMessageState(messages.get(position).getState(), messages.get(position).getId(), messages.get(position).getM_id());
				}else{
					messages.get(position).setLatit(location.getLatitude());
					messages.get(position).setLongit(location.getLongitude());
					messageDao.updateMessageLocation(location.getLatitude(), location.getLongitude(),messages.get(position).getM_id());
					
					boolean connect_state = checkConnectState();
					if(!connect_state){
						messages.get(position).setState("3");
					}else{
						messages.get(position).setState("1");
					}
					
					messageDao.UpdateMessageState(messages.get(position).getState(), messages.get(position).getId(), messages.get(position).getM_id());
					remoteMessageDao.UpdateMessageState(messages.get(position).getState(), messages.get(position).getId(), messages.get(position).getM_id());
					
					if(connect_state){
						NotificationService.getXmpp().setChatType(chat_type==-1?"0":String.valueOf(chat_type));
						NotificationService.getXmpp().sendLocationInfo(messages.get(position));
					}
				}
				chatAdapter.notifyDataSetChanged();
			}
		}catch(Exception e){}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The status screen is recognised by resultCode 1321, not requestCode. Every other result
		// goes to the image handler.
		if(resultCode == 1321){
			if(data != null){
				if(data.getStringExtra("body") != null){
					sendTextMessage(5, data.getStringExtra("body"));
 				}
			}
		}else{
			int rt = imgHandler.activityResult(requestCode, resultCode, data);

			// Result 11 means the image was saved. The path is built as external
			// storage/xiehou/img_cache/<my uid>/<first returned name> and sent as an image
			// message. Result 2 means too small, and 4, 5, 10 and 12 show an error toast with the
			// code.
			if(rt==11){//图片保存成功

				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(Environment.getExternalStorageDirectory().getPath());
				stringBuffer.append(File.separator);
				stringBuffer.append("xiehou");
				stringBuffer.append(File.separator);
				stringBuffer.append("img_cache");
				stringBuffer.append(File.separator);
				stringBuffer.append(SharedPreEditor.getUserInfo(this, "Uid"));


				List<String> image = imgHandler.getRtName(data);
				chatting_lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				sendImageMessage(stringBuffer.append(File.separator).append(image.get(0)).toString());
				setOperationGone();
			}else if(rt==2){
				
				XiehouApplication.getInstance().showToast("图片太小，无法上传");//图片太小无法上传

			}else if(rt == 5 || rt == 10 || rt == 12 || rt == 4){
				
				XiehouApplication.getInstance().showToast("图片操作出错"+rt);
				
			}
		}
	}

	@Override
	public void decode(int position) {
		// Plays the row without starting another download (load false), and only when nothing else
		// is playing.
		if(voiceChatOperation!=null){ 
			if(!voiceChatOperation.isPlaying()){
				playVoice(position, messages.get(position), false);
			}
		}
	}
	
	@Override
	public void handleMediaError(String err,int position) {
		XiehouApplication.getInstance().showToast(err);
		messages.get(position).setPlaying(0);
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public void playEnd(int positon) {
		// Ignores an index past the end. Otherwise the row is marked idle and the completion sound
		// is posted 150 ms later as code 302.
		if(positon<messages.size()){
			messages.get(positon).setPlaying(0);
			chatAdapter.notifyDataSetChanged();
			handler.sendEmptyMessageDelayed(302, 150);
		}
	}

	@Override
	public void playError(String error,int position) {
		XiehouApplication.getInstance().showToast(error);
		messages.get(position).setPlaying(0);
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public void despatch(Object data, Object otherMsg,Object extra, int what, int arg1,int arg2) {

		// The request id arrives as `what`. Only the truth request (1218) passes otherMsg, which
		// the Handler uses as the message m_id. arg2 is not copied.
		Message message = new Message();
		message.obj = data;
		if(what==1218){
			if(otherMsg!=null){
				message.getData().putString("other_msg", String.valueOf(otherMsg));
			}
		}
		message.what=what;
		message.arg1=arg1;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String errorMsg, int errorCode, int errorType) {

		// A voice upload failure is told apart by its error type; every other error goes to
		// Handler code 100000 with the error code in arg2.
		if(uploadMultiMedia!=null && uploadMultiMedia.MutilMediaError(errorType)){//上传语音错误
			
			// This runs on the request's thread, so the row is marked failed (state 3) through
			// UPLOAD_ERROR on the UI thread.
			handler.sendEmptyMessage(UPLOAD_ERROR);
			
		}else{
			
			Message message = new Message();
			message.what=100000;
			message.arg1 = errorType;
			message.arg2 = errorCode;
			message.obj=errorMsg;
			handler.sendMessage(message);
			
		}
		
	}

	private void updateBlack(boolean add){
		// Adding my block changes 0 to 1 and 2 to 3; removing it changes 1 to 0 and 3 to 2. A
		// value still -1 is left for a later fetch.
		if(add){
			if(blackRelation==0){//原来没有我拉黑
				blackRelation = 1;//更新我拉黑
			}else if(blackRelation==2){//原来只有对面拉黑
				blackRelation = 3;//更新都拉黑
			}
		}else{
			if(blackRelation==1){//我拉黑
				blackRelation=0;//移除我拉黑，全部没有
			}else if(blackRelation==3){//都拉黑
				blackRelation=2;//移除我拉黑
			}
		}
	}

	@Override
	public void onReceive(Intent intent) {
		
		// This notice is listed directly, without storage or a separator, and only when it comes
		// from this peer.
		if(intent.getAction().equals("com.xiehou.chat.two_notice")){
			
			NotificationIQ notificationIQ = (NotificationIQ) intent.getExtras().get("notificationEntity");
			if(notificationIQ.getFromUid().equals(uid)){
				messages.add(notificationIQ);
				chatAdapter.notifyDataSetChanged();
				chatting_lv.setSelection(messages.size() - 1);
			}
			
		}else if(intent.getAction().equals("cn.elderen.client.NOTIFICATION_CHAT")){

			NotificationIQ notificationIQ = (NotificationIQ) intent.getExtras().get("notificationEntity");
			// A message from this peer is reported to the server with status "2". Type 6 is shown
			// as type 1 and the intimacy badge is refreshed. Types 16 and 28 reload the chat type
			// while it is 0 or -1. A separator is added before the row if due.
			if(notificationIQ.getFromUid().equals(uid)){//号码相同

				if(chatStateInfo!=null){
					chatStateInfo.setImage(true);
				}
				notificationIQ.setDection(0);
				NotificationService.getXmpp().sendToServer(notificationIQ.getId(), "2", notificationIQ.getMsgType(), notificationIQ.getFromUid(), notificationIQ.getM_id());//向服务器发送已读的消息

				if(notificationIQ.getMsgType().equals("6")){
					notificationIQ.setMsgType("1");
					getChatMarryValue();
				}

				if((notificationIQ.getMsgType().equals("16") || notificationIQ.getMsgType().equals("28")) && (chat_type==0 || chat_type==-1)){
					chat_type = chatTypeDao.getChatType(uid);
				}

				if(chatStateInfo != null){
					chatStateInfo.setImage(true);
				}

				CheckInsertTime();
				messages.add(notificationIQ);//添加数据

				chatAdapter.notifyDataSetChanged();//刷新adapter
				chatting_lv.setSelection(messages.size() - 1);

				if(notificationIQ.getMsgType().equals("9")){

					try {

						JSONObject jsonObject = new JSONObject(notificationIQ.getBody());
						int type = jsonObject.optInt("type", 0);

						// A type 9 whose JSON "type" is 1 is listed but skips the summary update
						// and broadcasts.
						if(type==1){//表示向服务器发送通知失败，这类错误消息不再更新消息列表
							return;
						}

					} catch (Exception e) {}
				}

				// Greeting types raise the greeting unread counters and notify the greeting list;
				// other types refresh this conversation's summary.
				if(MessageTipUtil.isSayHiType(notificationIQ.getMsgType(),0)){
					
					remoteMessageDao.updateSayhiUnreadCount(1);
					messageDao.updateSayhiUnreadCount(notificationIQ.getFromUid());
					Intent it1 = new Intent("com.xiehou.message.greet_change");
					sendBroadcast(it1);

				}else{
					remoteMessageDao.UpdateMessageByuid(uid);
				}

				Intent it = new Intent("com.xiehou.action.message_list");
				sendBroadcast(it);

				Intent bootom_unread_it = new Intent("com.xiehou.action.unread");
				sendBroadcast(bootom_unread_it);


			}else{
				
				// Messages from other users are reported with status "1" and passed on as a
				// general notification broadcast.
				NotificationService.getXmpp().sendToServer(notificationIQ.getId(), "1", notificationIQ.getMsgType(), notificationIQ.getFromUid(), notificationIQ.getM_id());
				Intent itIntent = new Intent("cn.elderen.client.NOTIFICATION_MSG");
				itIntent.putExtra("notificationEntity", notificationIQ);
				this.sendBroadcast(itIntent);
				
			}
			
		}else if(intent.getAction().equals("com.xiehou.change.chat_background")){
			
			setChatBacground(false);
		
		}else if(intent.getAction().equals("com.xiehou.action.unread_notification")){
			//通知栏的未读消息
			if(from_message){
				setUnreadCount();
			}
		}else if(intent.getAction().equals("cn.elderen.client.NOTIFICATION_STATE")){//状态改变
			
			NotificationIQ notificationIQ = (NotificationIQ) intent.getExtras().get("state");
			changeNotificationState(notificationIQ);
			
		}else if(intent.getAction().equals("cn.elderen.client.NUM_FORBID")){//被禁言
			
			NotificationIQ notificationIQ = (NotificationIQ) intent.getExtras().get("notificationEntity");

			messageDao.UpdateMessageStateByMid(notificationIQ.getState(), notificationIQ.getM_id());
			remoteMessageDao.UpdateMessageStateByMid(notificationIQ.getState(), notificationIQ.getM_id());
			changeNotificationState(notificationIQ);
			
			if(Commtool.isNumeric(notificationIQ.getBody())){
				int type = Integer.valueOf(notificationIQ.getBody());
				
				// The ban notice is listed only for numeric bodies from 401 to 407 or from 411 to
				// 415; "405" qualifies and "408" does not. It gets direction 3 and a new m_id so
				// it does not collide with the message whose state changed.
				if(((type>400 && type<408) || (type>410 && type<416))){//被禁言
					
					CheckInsertTime();
					notificationIQ.setDection(3);
					notificationIQ.setFromUid(uid);
					
					notificationIQ.setM_id(Commtool.getRanUUID());
					notificationIQ.setToUid(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"));
					messageDao.insertMessage(notificationIQ, false);
					messages.add(notificationIQ);//添加数据

					chatAdapter.notifyDataSetChanged();//刷新adapter
					chatting_lv.setSelection(messages.size() - 1);
				}
			}
			
		}else if("cn.elderen.client.CONNECT_NETWORK".equals(intent.getAction())){
			//连接网络
			title_tv.setText("连接中...");
			progress_title.setVisibility(View.VISIBLE);
		}else if("cn.elderen.client.DISCONNECT_NETWORK".equals(intent.getAction())){//断开连接
			title_tv.setText("无网络");
			progress_title.setVisibility(View.GONE);
		}else if("cn.elderen.client.CONNECT_SUCCESS".equals(intent.getAction())){//连接成功
			// After reconnecting, the title shows the plain name rather than the note name that
			// netWorkState uses.
			title_tv.setText(name==null?"":name);
			progress_title.setVisibility(View.GONE);
		}else if("cn.elderen.client.RECONNECTION".equals(intent.getAction())){//重连
			title_tv.setText("连接中...");
			progress_title.setVisibility(View.VISIBLE);
		}else if("com.xiehou.gift_send".equals(intent.getAction())){//发送礼物
			
			// A gift sent elsewhere is appended without a separator. It also stores any hobby
			// placeholder, refreshes intimacy and ends the greeting state.
			NotificationIQ message = (NotificationIQ) intent.getExtras().get("message");
			messages.add(message);//添加数据
			chatAdapter.notifyDataSetChanged();//刷新adapter
			chatting_lv.setSelection(messages.size() - 1);
			greet_tip_ll.setVisibility(View.GONE);
			setChatGuideViewGone(true);
			
			if(!uid.equals("10000")){
				getChatMarryValue();
			}
			
			updateSayHi(false);
		}else if(intent.getAction().equals("com.xiehou.action.userinfo.remove_black")){
			
			String uid = intent.getStringExtra("uid");
			// Only a numeric uid equal to this peer changes the black-list relation.
			if(Commtool.isNumeric(uid)){
				if(userInfo!=null && userInfo.getUid().equals(uid)){
					
					updateBlack(false);
				}
			}
			
		}else if(intent.getAction().equals("com.xiehou.action.userinfo.add_black")){
			
			String uid = intent.getStringExtra("uid");
			if(Commtool.isNumeric(uid)){
				if(userInfo!=null && userInfo.getUid().equals(uid)){
					updateBlack(true);
				}
			}
		}else if(intent.getAction().equals("com.xiehou.action.friendlist.addfans")){
			String uid = intent.getStringExtra("uid");
			// A follow change with this peer can change relation, so the marry value request is
			// sent again.
			if(uid.equals(this.uid)){
				getChatMarryValue();
			}
		}else if(intent.getAction().equals("com.xiehou.action.friendlist.deletefans")){
			String uid = intent.getStringExtra("uid");
			if(uid.equals(this.uid)){
				getChatMarryValue();
			}
		}else if(intent.getAction().equals("com.xiehou.action.mora_message_change")){
			String morra_MessageId = intent.getStringExtra("messageId");
			int state = intent.getIntExtra("state",0);
			Message message = new Message();
			message.what = 260;
			message.getData().putString("messageId", morra_MessageId);
			message.arg1 = state;
			// Morra changes are applied 1.5 s later through Handler code 260.
			handler.sendMessageDelayed(message, 1500);
		}else if("com.xiehou.face_change".equals(intent.getAction())){
			if(scrollface_operation.isInit()){
				scrollface_operation.resetFace();
				// The face panel is rebuilt. If the changed set's id equals the one on screen, it
				// falls back to the default set.
				if(intent.getExtras().getInt("id", -1)>0 && scrollface_operation.getFaceCode()==intent.getExtras().getInt("id", -1)){
					scrollface_operation.setDefaultFace();
				}
				
			}
		}else if("com.xiehou.face_load".equals(intent.getAction())){
			
			if(scrollface_operation.isInit() && intent.getExtras().getInt("type", -1)==1){
				scrollface_operation.resetFace();
			}
			
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen marks this conversation's summary as read and tells the message list
		// and the badge to refresh.
		remoteMessageDao.UpdateMessageByuid(uid);
		Intent it = new Intent("com.xiehou.action.message_list");
		sendBroadcast(it);
		Intent bootom_unread_it = new Intent("com.xiehou.action.unread");
		sendBroadcast(bootom_unread_it);
	}
	
	private void changeNotificationState(NotificationIQ notificationIQ){

		String state = notificationIQ.getState();
		String mobileId = notificationIQ.getM_id();

		// Returns only when both state and m_id are null. Only the first row with a matching m_id
		// is updated, and the method returns there. The refresh broadcasts fire only when no row
		// matched.
		if(state==null&&mobileId==null){
			return;
		}

		for(int i=0;i<messages.size();i++){	
			String queryMobileId = messages.get(i).getM_id();
			if(queryMobileId!=null&&queryMobileId.equals(mobileId)){
				messages.get(i).setState(state);
				chatAdapter.notifyDataSetChanged();
				return;
			}
		}
		
		Intent it = new Intent("com.xiehou.action.message_list");
		sendBroadcast(it);
		Intent bootom_unread_it = new Intent("com.xiehou.action.unread");
		sendBroadcast(bootom_unread_it);
	}

	@Override
	public void despatchChat(Object data, Object otherMsg, Object extra, int what, int arg1, int arg2) {

		// Unlike despatch, this copies arg2 as well.
		Message message = new Message();
		message.obj = data;
		message.what=what;
		message.arg1=arg1;
		message.arg2=arg2;
		handler.sendMessage(message);
	}

	@Override
	public void handleChatErrorInfo(String errorMsg, int errorCode, int errorType) {

		// arg2 is left at 0, so Handler case 100000 shows these errors as a toast.
		Message message = new Message();
		message.what=100000;
		message.arg1 = errorType;
		message.obj=errorMsg;
		handler.sendMessage(message);
	}

	@Override
	public void recordError(String eror,int position) {
		
		// The flag stays set and recording stops before the error toast is shown.
		recordError = true;
		voiceChatOperation.stop();
		XiehouApplication.getInstance().showToast(eror);
	}
	
	@Override
	public void despatchTruth(String data,String otherMsg, Object extra, int what, int arg1,int arg2) {

		// Same mapping as despatch: otherMsg is kept only for request 1218.
		Message message = new Message();
		message.obj = data;
		if(what==1218){
			if(otherMsg!=null){
				message.getData().putString("other_msg", String.valueOf(otherMsg));
			}
		}
		message.what=what;
		message.arg1=arg1;
		handler.sendMessage(message);
	}

	@Override
	public void handleTruehErrorInfo(String errorMsg, int errorCode,
			int errorType) {

		// Passes the error code in arg2 so case 100000 can open the black-list or one-button
		// dialogs.
		Message message = new Message();
		message.what=100000;
		message.arg1 = errorType;
		message.arg2 = errorCode;
		message.obj=errorMsg;
		handler.sendMessage(message);
	}
}
