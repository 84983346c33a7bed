/*
 * Runs one group chat screen. It loads the group's history from the server, shows it in
 * chatting_lv through ChatGroupAdapter, and sends text, @-mention, face, voice, image and location
 * messages and opens red packets. Server replies come in through despatch or handleErrorInfo,
 * which wrap them as Message objects for the Handler that initHandler builds. Broadcasts arrive in
 * onReceive, and VoiceBroadcastOperation reports playback and recording events. Every path edits
 * the single chatGroupMessageInfos list by position and then hands it back to the adapter, so a
 * position passed to any callback is an index into that list. backAction writes a summary row for
 * the message list before finishing, and onDestroy reports how long the user stayed and clears the
 * app-wide group flags.
 */
package os.xiehou360.im.mei.activity.chatgroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;
import cn.elderen.client.NotificationService;

import com.baidu.location.BDLocation;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.ChatGroupOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.BriberyMoneyInfo;
import com.cn.nortenex.andengine.model.ChatGroupInfo;
import com.cn.nortenex.andengine.model.ChatGroupMessageInfo;
import com.cn.nortenex.andengine.model.FaceInfo;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.cn.nortenex.andengine.model.UserInfo;
import com.qiniu.auth.JSONObjectRet;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.ChatBaseActivity;
import os.xiehou360.im.mei.activity.MapViewActivity;
import os.xiehou360.im.mei.activity.SquareImageActivity;
import os.xiehou360.im.mei.adapter.ChatGroupAdapter;
import os.xiehou360.im.mei.adapter.ChatGroupOperationAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.ChatGroupDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.location.BLocation;
import os.xiehou360.im.mei.location.IBLocationListener;
import os.xiehou360.im.mei.media.ChatAudioListener;
import os.xiehou360.im.mei.media.VoiceBroadcastOperation;
import os.xiehou360.im.mei.utils.AnalysisTool;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.MessageTipUtil;
import os.xiehou360.im.mei.utils.PlaySoundUtil;
import os.xiehou360.im.mei.utils.QiniuUploadTool;
import os.xiehou360.im.mei.utils.UploadMultiMedia;
import os.xiehou360.im.mei.widget.AnimationGiftView;
import os.xiehou360.im.mei.widget.AnimationGiftView2;
import os.xiehou360.im.mei.widget.ChatListView;
import os.xiehou360.im.mei.widget.CommListviewDialog;

/**
 * 群组主界面
 */
public class ChatGroupMainActivity extends ChatBaseActivity implements View.OnClickListener, HttpMsg, ChatAudioListener, IBroadcastReceiveListener,IBLocationListener   {
	/** 群信息 */
	private ChatGroupInfo chatGroupInfo;
	/** 图片功能 */
	private ImgHandler imgHandler;
	/** 聊天消息的适配器 */
	private ChatGroupAdapter chatGroupAdapter;
	/** 聊天消息 */
	private List<ChatGroupMessageInfo> chatGroupMessageInfos = new ArrayList<ChatGroupMessageInfo>();
	/** 新消息数量 */
	private int newCount;
	/** 入群时间 */
	private String enterTime;
	/** 数据库操作 */
	private ChatGroupDao chatGroupDao;
	/** 子列表的名称 */
	private String[] resends = {"重发"};
	/** 子列表的名称 */
	private String[] copys = {"复制"};
	/** 弹出列表  */
	private CommListviewDialog commListviewDialog;
	/** 点击用户的信息 */
	private HashMap<String, UserInfo> userMap = new HashMap<String, UserInfo>();
	/** 新消息 layout */
	private LinearLayout new_count_ll;
	/** 新消息 */
	private TextView new_count_tv;
	/** 最大Id */
	private String maxId ="0";
	/** 单个用象的属性操作 */
	private ChatGroupUsrOpationPop pop ;
	/** 新的id */
	private String newId;
	/** 消息记录数据库操作 */
	RemoteMessageDao remoteMessageDao;
	/** 自己在群中的名字 */
	private String myName = "";
	/** 点击的 gif 动画 */
	private AnimationGiftView animationGiftView;
	/** 第二种礼物动画 */
	private AnimationGiftView2 animationGiftView2;
	/** 显示动画的 view 可以移动的ralate */
	private RelativeLayout show_rl;
	/** 拆开 弹出 */
	private BriberyMoneyDialog briberyMoneyDialog;
	
	
	/**
	 * Clears queued handler messages before anything else. Pending upload results (13/14), the
	 * delayed sound (302) or late server replies would otherwise run against a screen that is
	 * being torn down.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		// The recent-face list is written to the file cache only when the face panel reports a
		// change, which avoids a write on every exit.
		if(scrollface_operation.isChange()){
			fileCacheUtil.writeObjectToFile(XiehouApplication.getInstance().recentFaceInfos, 4);
		}
		if(baseReceiver != null)
			unregisterReceiver(baseReceiver);
		
		//停留的时长
		int time = Commtool.judeStayTime(Commtool.getCurrentdate(),enterTime);
		// The stay time is the gap between now and enterTime, which onCreate recorded. It is sent
		// together with the group id and the user's uid.
		AnalysisTool analysisTool = new AnalysisTool();
		analysisTool.sendChatGroupTimeData(chatGroupInfo.getChatGroupId(), time, getMyUid());
		// Undoes the two app-wide values that onCreate set for this group.
		XiehouApplication.getInstance().isChatGroup = false;
		XiehouApplication.getInstance().ChatGroupId = "";
  
		// Stops recording and playback and drops the reference. Any exception from stopping is
		// swallowed so destruction always finishes. With the reference null, handleErrorInfo
		// reports row -1.
		if(voiceBroadcastOperation != null ){
			try{
				voiceBroadcastOperation.stop();
				voiceBroadcastOperation.stopPlay();
				voiceBroadcastOperation = null;
			}catch(Exception e){}
		}
	}
	
	/**
	 * The application-wide animation flag doubles as a gate for showGiftAnimation, which only
	 * starts a gift animation while it is false. Clearing it here allows animations once the
	 * screen is visible, and onPause sets it again to block them while the screen is hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		XiehouApplication.getInstance().setAnimaiotn_show(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		XiehouApplication.getInstance().setAnimaiotn_show(true);
	}
	
	
	/**
	 * The order matters. The receiver, views and handler are all set up before the first getData,
	 * so a reply dispatched to the handler finds the list adapter and title views ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatgroup_main);
		// The launching intent must carry a ChatGroupInfo under "chatGroupInfo". With no extras at
		// all, getExtras() returns null and this line throws.
		chatGroupInfo = (ChatGroupInfo) getIntent().getExtras().get("chatGroupInfo");
		
		imgHandler = new ImgHandler(this, MutilMediaType.chatGroupImage);
		imgHandler.setCompressAndRandom(true, true);
		
		
		// Shared by the max-id lookup below, the read-marker write in updateMessage and the record
		// delete in quit.
		chatGroupDao = new ChatGroupDao(XiehouApplication.getInstance().getSqliteInstance());
		
		// Every action listed here is routed in onReceive. The four elderen connection actions
		// fall through to its final network-state branch.
		String[] fiter = new String[]{"cn.elderen.client.CONNECT_NETWORK", "cn.elderen.client.DISCONNECT_NETWORK",
				"cn.elderen.client.CONNECT_SUCCESS", "cn.elderen.client.RECONNECTION","com.xiehou.chatgroup.messsage","com.xiehou.face_change",
				"com.xiehou.face_load","com.xiehou.chatgroup.message_state","com.xiehou.chatgroup.setting.success","com.xiehou.action.unread_notification","com.xiehou.chatgroup.quit"};
		// BaseReceiver is given this activity as its listener, so every action in fiter is
		// delivered to onReceive.
		baseReceiver = new BaseReceiver(this, this);
		baseReceiver.register(fiter);
		// Start of the stay-time measurement that onDestroy reports.
		enterTime = Commtool.getCurrentdate();
		XiehouApplication.getInstance().isChatGroup = true;
		XiehouApplication.getInstance().ChatGroupId = chatGroupInfo.getChatGroupId();
		// Removes the system notification for this group, since its messages are now on screen.
		MessageTipUtil.clearNotification(chatGroupInfo.getChatGroupId(), this);
		init();
		voiceBroadcastOperation = new VoiceBroadcastOperation(this, this);
		findWidget();
		initHandler();
		
		// The title shows the member count in brackets only when it is positive. For example,
		// "Friends" with 12 members becomes "Friends(12)" and with 0 members stays "Friends".
		if(chatGroupInfo.getChatGroupMemberCount() > 0)
			netWorkState(chatGroupInfo.getChatGroupName()+"("+chatGroupInfo.getChatGroupMemberCount()+")");
		else
			netWorkState(chatGroupInfo.getChatGroupName());
		
		// When the screen is opened from the message list, maxId becomes the largest locally
		// recorded message id instead of "0". setNewCount shows the new-message banner only when
		// maxId is set and not "0".
		if(from_message){
			//获得 本地限定最大id
			maxId = chatGroupDao.getMaxId(chatGroupInfo.getChatGroupId());
			setUnreadCount();
		}
		// The first load uses request type 6017 with server query type 1 and maxId as the anchor.
		// The reply replaces the whole list in the handler's 6017 case.
		getData(6017, maxId,1);
	}
	
	/**
	 * 请求群消息
	 * @param requestType 请求类型，也是回调的 what
	 * @param id 消息 id
	 * @param type 服务器端的查询类型
	 */
	private void getData(int requestType,String id,int type){
		// Starts the loading indicator. Each reply case in the handler, and the error case 100000,
		// ends it with setUnloading.
		setLoading(R.string.loading_data, null);
		// This activity is passed as the HttpMsg callback, so the reply comes back through
		// despatch with requestType as the message what, or through handleErrorInfo on failure.
		ChatGroupOperation chatGroupOperation = new ChatGroupOperation(this, this, "http://mob3.chatservice.example/call.do?cmd=mobileGroup.get", requestType);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("loginKey", getLoginKey());
		map.put("uid", getMyUid());
		// The count is sent only for the jump-to-newest request, and only when more than 20
		// messages are pending. With newCount 45 the request carries num=45; at 20 or fewer the
		// key is left out.
		if(requestType == 6019 && newCount > 20)
			map.put("num", newCount);
		map.put("groupId", chatGroupInfo.getChatGroupId());
		map.put("id", id);
		chatGroupOperation.requestActions(map, 0, null);
	}
	
	/**
	 * 设置标题
	 */
	private void setTitle(){
		// Uses the same "name(count)" rule as onCreate. It is called again whenever the name or
		// member count changes, from a 6017 reply or a settings broadcast.
		if(chatGroupInfo.getChatGroupMemberCount() > 0){
			title_tv.setText(chatGroupInfo.getChatGroupName()+"("+chatGroupInfo.getChatGroupMemberCount()+")");
		}else{
			title_tv.setText(chatGroupInfo.getChatGroupName());
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void findWidget(){
		// Binds the shared chat widgets from the base class first. Every field used below, such as
		// title_tv, chatting_lv and operation_gridview, comes from it.
		findCommWidget();
		show_rl = (RelativeLayout) findViewById(R.id.show_rl);
		new_count_ll = (LinearLayout) findViewById(R.id.new_count_ll);
		new_count_tv = (TextView) findViewById(R.id.new_count_tv);
		
		// The back label reads "message" when the screen was opened from the message list, and
		// "back" otherwise.
		title_left_tv.setText(from_message ? R.string.message : R.string.back);
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText(R.string.me_setting);
		setTitle();
		
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		img_chat_more.setOnClickListener(this);
		img_chat_hide.setOnClickListener(this);
		img_chat_face.setOnClickListener(this);
		img_chat_voice.setOnClickListener(this);
		btn_send_msg.setOnClickListener(this);
		img_chat_keyboard.setOnClickListener(this);
		new_count_ll.setOnClickListener(this);
		
		
		// Items in the extra-actions grid. Unbound accounts only get the bind dialog. Otherwise
		// the panel is collapsed first and the action runs afterwards.
		operation_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(checkNeedBind()){
					showBindDialog();
				}else{
					operation_gridview.setVisibility(View.GONE);
					face_operation_rl.setVisibility(View.GONE);
					img_chat_hide.setVisibility(View.GONE);
					img_chat_more.setVisibility(View.VISIBLE);
					// The item id is used as the action index. Only 0 to 3 do anything, and any
					// other id just collapses the panel.
					int index = (int) id;
					if(index > -1 && index < 4){
					switch(index){
						// Indexes 0 and 1 start ImgHandler's two image pickers. Both need external
						// storage, and their result comes back in onActivityResult.
						case 0 :
							if(Commtool.getSDcardState())
								imgHandler.chooseFromPic();
							else
								XiehouApplication.getInstance().showToast(R.string.sdcard_remove);
							break;
						case 1 :
							if(Commtool.getSDcardState())
								imgHandler.chooseFromPhoto();
							else
								XiehouApplication.getInstance().showToast(R.string.sdcard_remove);
							break;
						case 2 :
							sendLocationMessage();
							break;
						// Counts the click for analytics and opens the red-packet send screen for
						// this group.
						case 3 :
							userconfigShareprefence.addOneClick(ClickAnalysisConfigs.CHATGROUP_ALA_2, 0);
							Intent it = new Intent(ChatGroupMainActivity.this,BriberyMoneySendActivity.class);
							it.putExtra("chatGroupInfo", chatGroupInfo);
							startActivity(it);
							
							break;
						default : break;
					}
				}
			}
			}
					
					
		});
		
		// The adapter starts on the same list object. Some handler cases replace the
		// chatGroupMessageInfos reference, so every change is followed by setChatGroupMessageInfos
		// to keep the adapter on the current list.
		chatGroupAdapter = new ChatGroupAdapter(this,chatGroupMessageInfos,getMyUid());
		chatting_lv.setAdapter(chatGroupAdapter);
	
		// Pull-to-refresh loads older history. While a request is running it only closes the
		// refresh header. If the oldest row has a numeric server id, for example "1050", it
		// requests 6018 with type 2 and id "1050". When the list is empty, or the oldest row has
		// no server id yet, it reloads from scratch with 6017.
		chatting_lv.setonRefreshListener(new ChatListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(loading){
					chatting_lv.onRefreshComplete();
				}else{
					if(chatGroupMessageInfos.size() > 0){
						if(Commtool.isNumeric(chatGroupMessageInfos.get(0).getMessageId())){
							getData(6018, chatGroupMessageInfos.get(0).getMessageId(),2);
						}else{
							getData(6017, maxId,1);				
						}
					}else{
						getData(6017, maxId,1);
					}
	
				}
			}
		});
		
		ChatGroupOperationAdapter chatGroupOperationAdapter = new ChatGroupOperationAdapter(this);	
		operation_gridview.setAdapter(chatGroupOperationAdapter);
		
		chat_record_voice_view.setActivity(this);
		// Touching the voice button is handled by the record view's own listener, which in the end
		// leads to sendVoiceMessage or recordError.
		btn_send_voice_msg.setOnTouchListener(chat_record_voice_view.getButtonListener());
		
		// Runs after this screen's own listeners and adapters are attached.
		initCommWidget();
		
	}
	
	/** handler 事件分发 */
	private void initHandler() {
		// One handler receives every asynchronous result. Server replies come through despatch and
		// handleErrorInfo, upload results through 13 and 14, and delayed UI steps through 2, 6 and
		// 302.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages that arrive after finish() has been called are dropped.
				if(isFinishing())
					return ;
				
				// 302 is posted by playEnd 150 ms after a clip finishes. It plays the completion
				// sound, and the player is created on first use.
				if(msg.what == 302){
					if(playSoundUtil2 == null){
						playSoundUtil2 = new PlaySoundUtil(ChatGroupMainActivity.this, R.raw.voice_play_completed);
					}
					playSoundUtil2.PlaySound();
					return ;
				}
				
				switch (msg.what) {
				case 1:
					InitFace();
					break;
				// Posted 100 ms after the keyboard is closed in onClick, so the extra-actions
				// panel opens after the keyboard is gone.
				case 2:
					img_chat_more.setVisibility(View.GONE);
					img_chat_hide.setVisibility(View.VISIBLE);
					face_operation_rl.setVisibility(View.VISIBLE);
					operation_gridview.setVisibility(View.VISIBLE);
					break;
				// Posted 500 ms after headLongOperation inserts a mention, to bring up the
				// keyboard on the input field.
				case 6:
					Commtool.openKeybord(ChatGroupMainActivity.this, message_et);
					break;
				case 13:
					// 13 marks the uploaded voice message (its position in arg1) as failed
					// (state 3) with uploading cleared; 14 below marks it sent (state 0).
					updateVoiceMessage(msg.arg1, 3);
					break;
				case 14:
					updateVoiceMessage(msg.arg1, 0);
					break;
				// A full load. The reply list replaces the current one. newId takes the id of the
				// newest message, the view scrolls to the bottom, and arg1 is the unread count
				// used for the banner.
				case 6017:
					chatting_lv.onRefreshComplete();
					chatGroupMessageInfos = (List<ChatGroupMessageInfo>) msg.obj;
					chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
					chatGroupAdapter.notifyDataSetChanged();
					if(chatGroupMessageInfos.size() > 0 )
						newId = chatGroupMessageInfos.get(chatGroupMessageInfos.size() -1).getMessageId();
					if(chatGroupMessageInfos.size() > 0){
						chatting_lv.requestFocusFromTouch();
						chatting_lv.setSelection(chatGroupMessageInfos.size() - 1);
					}
					setNewCount(msg.arg1);
					
					setUnloading();
					// The extra JSON carries the group's name, head, the user's nickname in the
					// group and the notice and top flags. arg2 carries the member count and is
					// applied only when positive. A parse failure leaves the group info as it was.
					if(msg.getData().get(CALLBACK_DATA1) != null){
						String groupUser = (String) msg.getData().get(CALLBACK_DATA1);
						try{
							JSONObject jsonObject = new JSONObject(groupUser);
							chatGroupInfo.setChatGroupName(jsonObject.optString("groupName",""));
							chatGroupInfo.setChatGroupHead(jsonObject.optString("groupHead", ""));
							myName = jsonObject.optString("name","");
							chatGroupInfo.setIsNotice(jsonObject.optInt("msgNotice", 0));
							chatGroupInfo.setIsSuper(jsonObject.optInt("msgTop", 0));
							if(msg.arg2 > 0)
								chatGroupInfo.setChatGroupMemberCount(msg.arg2);
							setTitle();
						}catch(Exception e){}
					}
					break;
				// Older history. The reply batch is inserted at the front, and the selection moves
				// to the last item of that batch, so the earlier top message stays just below it.
				// For example, 20 older rows put the selection on index 19. An empty batch shows a
				// "no more messages" toast.
				case 6018:
					setNewCount(0);
					chatting_lv.onRefreshComplete();
					List<ChatGroupMessageInfo> moreChatGroupMessageInfos = (List<ChatGroupMessageInfo>) msg.obj;
					
					if(moreChatGroupMessageInfos.size() > 0){
						chatGroupMessageInfos.addAll(0, moreChatGroupMessageInfos);
						chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
						chatGroupAdapter.notifyDataSetChanged();
						
						chatting_lv.setSelection(moreChatGroupMessageInfos.size() - 1);
					}else{
						XiehouApplication.getInstance().showToast("没有更多消息");
					}
					
					setUnloading();
					
					break;
				// Shared error case for failed requests. arg2 holds the error code. Code 904 also
				// deletes this group's local data and leaves the screen through quit.
				case 100000:
					setUnloading();
					chatting_lv.onRefreshComplete();
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					if(msg.arg2 == 904){
						quit();
					}
					break;
				// 刷新最新消息
				case 6019:
					chatting_lv.onRefreshComplete();
					chatGroupMessageInfos = (List<ChatGroupMessageInfo>) msg.obj;
					chatGroupAdapter = new ChatGroupAdapter(ChatGroupMainActivity.this, chatGroupMessageInfos, getMyUid());
					chatting_lv.setAdapter(chatGroupAdapter);
					if(chatGroupMessageInfos.size() > 1){
						chatting_lv.requestFocusFromTouch();
						chatting_lv.setSelection(1);
						newId = chatGroupMessageInfos.get(chatGroupMessageInfos.size() -1).getMessageId();
					}
					setUnloading();
					setNewCount(0);
					break;
				// Reply to getUserInfo. The user is cached in userMap by uid, and headOperation
				// runs again for the same message. This time it finds the cache and shows the
				// popup.
				case 6023:
					setUnloading();
					UserInfo userInfo = (UserInfo) msg.obj;
					ChatGroupMessageInfo chatGroupMessageInfo = (ChatGroupMessageInfo) msg.getData().get(CALLBACK_DATA1);
					if(userMap == null )
						userMap = new HashMap<String, UserInfo>();
					userMap.put(userInfo.getUid(), userInfo);
					headOperation(chatGroupMessageInfo);
					break;
				// Reply to checkBriberyMoney, with the packet state in arg1. State 4 opens the
				// packet detail screen, 1 to 3 show the reusable dialog for that state, and any
				// other value shows an error toast.
				case 6028:
					setUnloading();
					BriberyMoneyInfo briberyMoneyInfo = (BriberyMoneyInfo) msg.getData().get(CALLBACK_DATA1);
					int state = msg.arg1;
					if(state > 0 && state < 5){
						if(state == 4){
							Intent it = new Intent(ChatGroupMainActivity.this,BriberyMoneyMainActivity.class);
							it.putExtra("briberyMoneyInfo", briberyMoneyInfo);
							startActivity(it);
							
						}else{
							if(briberyMoneyDialog == null)
								briberyMoneyDialog = new BriberyMoneyDialog(ChatGroupMainActivity.this, 0);
							briberyMoneyDialog.showDialog(briberyMoneyInfo, state);
						}
					}else{
						XiehouApplication.getInstance().showToast("红包状态错误");
					}
					break;
				default:				
					break;
				}				
			}		
		};
	}
	
	
	/**
	 * 删除本地的群消息并退出
	 */
	private void quit(){
		// Removes this group's stored messages and its local record, then broadcasts so the
		// message list can refresh before the screen finishes. The DAO is created on first use
		// here and in updateMessage.
		if(remoteMessageDao == null)
			remoteMessageDao = new RemoteMessageDao(XiehouApplication.getInstance().getSqliteInstance(),this);
		remoteMessageDao.DeleteChatGroupMessageByid(chatGroupInfo.getChatGroupId());
		chatGroupDao.deleteRecord(chatGroupInfo.getChatGroupId());
		Intent itIntent = new Intent("com.xiehou.action.message_list");
		sendBroadcast(itIntent);
		finish();
	}
	
	
	/**
	 * 有多少条新消息
	 * @param count
	 */
	private void setNewCount(int count){
		// Stores the count used by the jump request in getData. The banner appears only above 20
		// pending messages and only when maxId is a real local id. For example, 35 shows "35条新消息"
		// and 150 shows "99+条新消息".
		newCount = count;
		if(count > 20 && maxId != null && !maxId.equals("0")){
			new_count_ll.setVisibility(View.VISIBLE);
			new_count_tv.setText((count > 100 ? "99+" : ""+count)+"条新消息");
		} else{
			new_count_ll.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 更新语音消息的上传状态
	 * @param positon
	 * @param state
	 */
	private void updateVoiceMessage(int positon,int state){
		// Applies only if the row at that position is still a voice message, type 3. An
		// out-of-range position, such as -1 from handleErrorInfo after destruction, throws inside
		// the try and is ignored.
		try{
			if(chatGroupMessageInfos.get(positon).getType() == 3){
				chatGroupMessageInfos.get(positon).setState(state);
				chatGroupMessageInfos.get(positon).setUploading(0);
				chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
				chatGroupAdapter.notifyDataSetChanged();
			}
		}catch(Exception e){}
	}
	
	
	/**
	 * 重发或者是 复制
	 * @param position
	 * @param chatGroupMessageInfo
	 * @param resend true 重发，false 复制
	 */
	public void showCopyResendDialog(int position,ChatGroupMessageInfo chatGroupMessageInfo,boolean resend){
		// The dialog is created once and reused. Each call sets a new item listener bound to the
		// current message and position, so the previous message's action cannot run.
		if(commListviewDialog == null)
			commListviewDialog = new CommListviewDialog(this);
		if(resend){
			commListviewDialog.showDialogList(resends, R.string.operation);
			commListviewDialog.setOnitemClick(getOnitemClickListener(resend,position,chatGroupMessageInfo));
		}else{
			commListviewDialog.showDialogList(copys, R.string.operation);
			commListviewDialog.setOnitemClick(getOnitemClickListener(resend,position,chatGroupMessageInfo));
		}
	}
	
	
	/**
	 * Each list holds a single entry, so the clicked position is ignored and the resend flag alone
	 * picks the action. The dialog closes before the action runs.
	 */
	private AdapterView.OnItemClickListener getOnitemClickListener(final boolean resend, final int index, final ChatGroupMessageInfo chatGroupMessageInfo){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				commListviewDialog.dismiss();
				if(resend){
					reSend(index, chatGroupMessageInfo);
				}else{
					// Uses the android.text ClipboardManager. Null content is copied as an empty
					// string.
					ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(chatGroupMessageInfo.getContent() == null ? "" : chatGroupMessageInfo.getContent());
				}
			}
		};
	}
	

	/**
	 * 语音的点击事件
	 * @param chatGroupMessageInfo
	 * @param position
	 */
	public void voiceClick(ChatGroupMessageInfo chatGroupMessageInfo,int position){
		// Clears the unplayed marker that onReceive sets on incoming voice messages. Then it acts
		// as a toggle: if a clip is playing, it is stopped and its row's playing flag cleared. A
		// different row then starts playing, while the same row just stays stopped.
		try{
			if(chatGroupMessageInfo.getHasPlay() == 1){
				chatGroupMessageInfos.get(position).setHasPlay(0);
				chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
				chatGroupAdapter.notifyDataSetChanged();
			}
			
			if(voiceBroadcastOperation.isPlaying()){
				voiceBroadcastOperation.stopPlay();
				chatGroupMessageInfos.get(voiceBroadcastOperation.getMyPosition()).setPlaying(0);
				chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
				chatGroupAdapter.notifyDataSetChanged();
				if(position != voiceBroadcastOperation.getMyPosition())
					playVoice(position, chatGroupMessageInfo,true);
			}else{
				playVoice(position, chatGroupMessageInfo,true);
			}
		}catch(Exception e){}
	}
	
	
	/**
	 * 播放 声音
	 * @param position
	 * @param chatGroupMessageInfo
	 * @param load
	 */
	private void playVoice(int position,ChatGroupMessageInfo chatGroupMessageInfo,boolean load){
		// The position is stored before playback starts, because the player's callbacks (decode,
		// playEnd, playError, handleMediaError) report it back. A remote clip plays from its
		// cached file if one exists. Otherwise it is downloaded only when load is true. decode
		// calls in with load false, so that path plays only a file that is already present.
		try{
			voiceBroadcastOperation.setMyPosition(position);
			if(chatGroupMessageInfo.getVoiceUrl().contains("http")){
				if(voiceBroadcastOperation.isFileExit(chatGroupMessageInfo.getVoiceUrl())){
					chatGroupMessageInfos.get(position).setPlaying(1);
					chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
					chatGroupAdapter.notifyDataSetChanged();
					voiceBroadcastOperation.playUrl(chatGroupMessageInfo.getVoiceUrl(),position);
				}else if(load){
					voiceBroadcastOperation.downLoadFile(chatGroupMessageInfo.getVoiceUrl(),position);
				}
			}else{
				chatGroupMessageInfos.get(position).setPlaying(1);
				chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
				chatGroupAdapter.notifyDataSetChanged();
				voiceBroadcastOperation.play(chatGroupMessageInfo.getVoiceUrl(),position);
			}
		}catch(Exception e){}
	}
	
	
	/**
	 * Matches on mobileId, the UUID given to each outgoing message in buildMessage. The scan runs
	 * from the newest row backwards, since status updates usually concern recent sends, and stops
	 * at the first match. A server id replaces the row's id only for state 0 with a numeric id.
	 */
	private void updateMessageState(int state,String mobileId,String id){
		try{
			int size = chatGroupMessageInfos.size() - 1;
			String queryMobileId ;
			for(int i = size; i > -1;i -- ){
				queryMobileId = chatGroupMessageInfos.get(i).getMobileId();
				if(queryMobileId.equals(mobileId)){
					chatGroupMessageInfos.get(i).setState(state);
					if(state == 0 && Commtool.isNumeric(id))
						chatGroupMessageInfos.get(i).setMessageId(id);
					chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
					chatGroupAdapter.notifyDataSetChanged();
					break;
				}
			}
		}catch(Exception e){}
	}
	
	
	/**
	 * 重新发送消息 当前的网络状态必须准备完成
	 * @param index
	 * @param chatGroupMessageInfo
	 */
	private void reSend(int index,ChatGroupMessageInfo chatGroupMessageInfo){
		// Does nothing unless the connection check passes. The row is switched to state 1 before
		// the type-specific resend.
		if(checkConnectState()){
			try {
				int type = chatGroupMessageInfo.getType();
				updateMessageState(1, chatGroupMessageInfo.getMobileId(), "");
				switch(type){
				// Text (1), mention text (5) and face (6) messages are sent again unchanged over
				// the XMPP connection.
				case 1:
					NotificationService.getXmpp().sendChatGroupMessage(chatGroupMessageInfo);
					break;
				// A location message starts a new location lookup for this row index. getLongLat
				// fills in the coordinates and sends it.
				case 2:
					chatGroupMessageInfos.get(index).setPlaying(1);
					chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
					chatGroupAdapter.notifyDataSetChanged();
					BLocation location = new BLocation(XiehouApplication.getInstance(), this,index);
					location.bLocation();
					break;
				case 3:
					// Only a local recording that still exists on disk is uploaded again. The row
					// shows as uploading until 13 or 14 updates it.
					if(Commtool.stringValid(chatGroupMessageInfo.getVoiceUrl()) && !chatGroupMessageInfo.getVoiceUrl().contains("http")){
						File file = new File(chatGroupMessageInfo.getVoiceUrl());
						if(file.exists()){
							chatGroupMessageInfos.get(index).setPlaying(0);
							chatGroupMessageInfos.get(index).setUploading(1);
							chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
							chatGroupAdapter.notifyDataSetChanged();
							
							// Replaces the shared uploader, which handleErrorInfo checks to tell
							// whether an error belongs to a media upload.
							uploadMultiMedia = new UploadMultiMedia(getApplicationContext(), this,MutilMediaType.chatGroupVoice);
							
							// The upload callbacks post 13 or 14 with this index; a failed token
							// request (handleErrorInfo) uses getMyPosition, so it is set before the
							// upload starts.
							voiceBroadcastOperation.setMyPosition(index);
							
							HashMap<String, String> map = new HashMap<String, String>();
							// Extra upload parameters: voice length in seconds, the message's
							// mobileId, the group and the sender.
							map.put("x:second", ""+chatGroupMessageInfo.getVoiceTime());
							map.put("x:mid", chatGroupMessageInfo.getMobileId());
							map.put("x:groupId", chatGroupInfo.getChatGroupId());
							map.put("x:uid", getMyUid());
							uploadMultiMedia.setExtra(map);
							uploadMultiMedia.put(file, new JSONObjectRet() {
								@Override
								public void onFailure(Exception ex) {
									// The failed row is marked through the handler. The error is
									// also reported when the exception message, upload type and
									// token are all present.
									handler.sendMessage(handler.obtainMessage(13, index, 0));
									if(Commtool.stringValid(ex.getMessage()) && Commtool.stringValid(uploadMultiMedia.getType()) 
											&& Commtool.stringValid(uploadMultiMedia.getUptoken())){
										QiniuUploadTool	qiniuUploadTool = new QiniuUploadTool(ChatGroupMainActivity.this, uploadMultiMedia.getUptoken(), uploadMultiMedia.getType(),ex.getMessage());
										qiniuUploadTool.sendData();
									}
								}
								@Override
								public void onSuccess(JSONObject response) {
									handler.sendMessage(handler.obtainMessage(14, index, 0));
								}
								
							});
						}
					}
					break;
				// For an image message, only the row's playing flag is set.
				case 4:
					chatGroupMessageInfos.get(index).setPlaying(1);
					chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
					chatGroupAdapter.notifyDataSetChanged();
					break;
				case 5:
					NotificationService.getXmpp().sendChatGroupMessage(chatGroupMessageInfo);
					break;
				case 6:
					NotificationService.getXmpp().sendChatGroupMessage(chatGroupMessageInfo);
					break;
				default :
					break;
				}
			}catch(Exception e){}
		}
	}
	
	
	
	/**
	 * 长按事件 
	 * @param chatGroupMessageInfo
	 */
	public void headLongOperation(ChatGroupMessageInfo chatGroupMessageInfo){
		// Applies only to other users whose message has a name and a numeric uid. The uid-to-name
		// pair goes into contactsMap, which sendTextMessage uses to build mention content.
		if(Commtool.stringValid(chatGroupMessageInfo.getName()) && Commtool.isNumeric(chatGroupMessageInfo.getUid()) && !chatGroupMessageInfo.getUid().equals(getMyUid())){
			face_operation_rl.setVisibility(View.GONE);
			operation_gridview.setVisibility(View.GONE);
			int index = message_et.getSelectionStart();
			Editable edit = message_et.getEditableText();
			contactsMap.put(chatGroupMessageInfo.getUid(), chatGroupMessageInfo.getName());
			// With the cursor inside the text, the mention goes in at the cursor. For example, "hi
			// there" with the cursor at 3 and the name "Li" becomes "hi @Li there", with the
			// cursor at 3+4=7. A cursor at the end, where index equals the length, falls to the
			// else branch and appends.
			if(index >= 0 && index < edit.length()){
				edit.insert(index, "@"+chatGroupMessageInfo.getName()+" ");
				// Setting the text again re-applies the smiley spans, which drops the cursor
				// position, so the selection is restored right after.
				message_et.setText(faceUtil.addSmileySpans(message_et.getText()));
				Editable ea = message_et.getText();
				Selection.setSelection(ea, ("@"+chatGroupMessageInfo.getName()+" ").length()+index);
			}else{
				message_et.setText(faceUtil.addSmileySpans(message_et.getText().toString() + "@"+chatGroupMessageInfo.getName())+" ");
				Editable ea = message_et.getText();
				Selection.setSelection(ea, ea.length());
			}
			
			message_et.setFocusable(true);
			message_et.setFocusableInTouchMode(true);
			message_et.requestFocus();
			handler.sendEmptyMessageDelayed(6, 500);
		}
	}

	/**
	 * Applies the state and playing flag only to an image row, type 4. In either case, the row's
	 * mobileId is then passed to removeChatgroupMessage.
	 */
	public void updateImageMessageState(int position,int state,int playing){
		try{
			if(chatGroupMessageInfos.get(position).getType() == 4){
				chatGroupMessageInfos.get(position).setState(state);
				chatGroupMessageInfos.get(position).setPlaying(playing);
				chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
				chatGroupAdapter.notifyDataSetChanged();
			}
			XiehouApplication.getInstance().removeChatgroupMessage(chatGroupMessageInfos.get(position).getMobileId());
		}catch(Exception e){}
	}
	
	/**
	 * 检查红包
	 * @param chatGroupMessageInfo
	 */
	private void checkBriberyMoney(ChatGroupMessageInfo chatGroupMessageInfo){
		// Skipped while another request is running. The request is 6028 with type 1.
		if(!loading){
			setLoading(R.string.loading_data, null);
			ChatGroupOperation chatGroupOperation = new ChatGroupOperation(this, this, "http://mob3.chatservice.example/call.do?cmd=mobileGroup.packet",
					6028);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", 1);
			map.put("loginKey", getLoginKey());
			map.put("uid", getMyUid());
			map.put("groupId", chatGroupInfo.getChatGroupId());
			map.put("packetId", chatGroupMessageInfo.getBriberyMoneyId());
			
			// Built from the message and handed to the request, so the 6028 case can read it back
			// from CALLBACK_DATA1 and pass it to the dialog or the detail screen.
			BriberyMoneyInfo briberyMoneyInfo = new BriberyMoneyInfo();
			briberyMoneyInfo.setBriberyMoneyId(chatGroupMessageInfo.getBriberyMoneyId());
			briberyMoneyInfo.setUserName(chatGroupMessageInfo.getName());
			briberyMoneyInfo.setHead(chatGroupMessageInfo.getHead());
			briberyMoneyInfo.setUid(chatGroupMessageInfo.getUid());
			briberyMoneyInfo.setContent(chatGroupMessageInfo.getContent());
			briberyMoneyInfo.setGroupId(chatGroupInfo.getChatGroupId());
			
			chatGroupOperation.requestActions(map, 0, briberyMoneyInfo);
		}
	}
	
	/** 聊天记录的 点击事件  */
	public void itemClick(ChatGroupMessageInfo chatGroupMessageInfo,int position){
		// A negative position is the adapter's signal for a tap on a head. Without braces, the
		// switch below is the else branch.
		if(position < 0){//表示 是点击头像
			headOperation(chatGroupMessageInfo);
		}else
			
		switch (chatGroupMessageInfo.getType()) {
			case 2:
				// Opens the map only when both coordinates are present. A value that fails to
				// parse as a double is swallowed inside the try.
				if(Commtool.stringValid(chatGroupMessageInfo.getLat()) && Commtool.stringValid(chatGroupMessageInfo.getLon())){
					try{ 
						Intent it = new Intent(this,MapViewActivity.class);
						it.putExtra("lat", Double.parseDouble(chatGroupMessageInfo.getLat()));
						it.putExtra("lon", Double.parseDouble(chatGroupMessageInfo.getLon()));
						startActivity(it);
					}catch(Exception e){}
				}
				break;
			case 3:		//声音
				voiceClick(chatGroupMessageInfo, position);
				break;
			case 4://图片
				// The image viewer is told the file is local when the big-image path has no "http"
				// in it.
				if(Commtool.stringValid(chatGroupMessageInfo.getImageBig()) && Commtool.stringValid(chatGroupMessageInfo.getImageSmall())){
					
					Intent it = new Intent(this,SquareImageActivity.class);
					it.putExtra("url", chatGroupMessageInfo.getImageBig());
					it.putExtra("small_url", chatGroupMessageInfo.getImageBig());
					if(chatGroupMessageInfo.getImageBig().contains("http"))
						it.putExtra("local", false);
					else
						it.putExtra("local", true);
					startActivity(it);
				}
				break;
			case 11://点击红包
				userconfigShareprefence.addOneClick(ClickAnalysisConfigs.CHATGROUP_ALA_3, 0);
				checkBriberyMoney(chatGroupMessageInfo);
				break;
			default :break;		
		}
	}
	
	/**
	 * 头像的点击事件
	 * @param chatGroupMessageInfo
	 */
	public void headOperation(ChatGroupMessageInfo chatGroupMessageInfo){
		// A cached user opens the popup directly. A user not in the cache is fetched with
		// getUserInfo, and the 6023 reply calls back into this method. Null content is replaced
		// with fixed report text before reaching the popup.
		if(userMap != null && userMap.get(chatGroupMessageInfo.getUid()) != null){
			showUserinfoPopwindow(userMap.get(chatGroupMessageInfo.getUid()),(chatGroupMessageInfo.getContent() == null ? "群组举报内容为空" : chatGroupMessageInfo.getContent()), chatGroupMessageInfo.getMessageId());
		}else{
			getUserInfo(chatGroupMessageInfo);
		}
	}
	
	/**
	 * 获取点击用户的信息
	 * @param chatGroupMessageInfo
	 */
	private void getUserInfo(ChatGroupMessageInfo chatGroupMessageInfo){
		// Only one request runs at a time, so a tap during loading just shows a toast. The message
		// travels with the request and comes back as CALLBACK_DATA1 in the 6023 case.
		if(loading){
			XiehouApplication.getInstance().showToast("正在加载数据");
		}else{
			setLoading(R.string.loading_data, null);
			ChatGroupOperation chatGroupOperation = new ChatGroupOperation(this, this, "http://mob3.chatservice.example/call.do?cmd=mobileGroup.get",
					6023);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("uid", getMyUid());
			map.put("loginKey", getLoginKey());
			map.put("type", 8);
			map.put("tid", chatGroupMessageInfo.getUid());
			chatGroupOperation.requestActions(map, 0, chatGroupMessageInfo);
		}
	}
	
	/**
	 * 显示弹出窗口
	 * @param userInfo
	 * @param content
	 * @param rid
	 */
	private void showUserinfoPopwindow(UserInfo userInfo,String content,String rid){
		// The popup is shown only for a numeric uid. It is created once and refilled for each
		// user, anchored at the bottom centre.
		if(Commtool.isNumeric(userInfo.getUid())){
			if(pop == null)
				pop = new ChatGroupUsrOpationPop(this);
			pop.setViewValue(userInfo, content,rid,chatGroupInfo.getChatGroupId());
			pop.setAnimationStyle(R.style.animation_fade);
			pop.showAtLocation(title_right_imagebutton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	
	
	private void sendLocationMessage(){
		// The coordinates start as "0" until getLongLat receives a location.
		ChatGroupMessageInfo chatGroupMessageInfo = buildMessage();
		chatGroupMessageInfo.setType(2);
		chatGroupMessageInfo.setPlaying(1);
		chatGroupMessageInfo.setLat("0");
		chatGroupMessageInfo.setLon("0");
		chatGroupMessageInfo.setContent("[位置]");
		boolean connect_state = checkConnectState();
		
		// Offline, the row is added as failed (state 3) and no location lookup starts. Online, it
		// is queued with the application and the lookup starts.
		if(!connect_state){
			chatGroupMessageInfo.setState(3);
		}else{
			chatGroupMessageInfo.setState(1);
			XiehouApplication.getInstance().inputChatGroupMessage(chatGroupMessageInfo);
			// The lookup gets the current list size as its position, which is the index this
			// message takes once it is added below. For example, with 10 rows it becomes row 10.
			BLocation location = new BLocation(XiehouApplication.getInstance(), this,chatGroupMessageInfos.size());
			location.bLocation();
		}
		
		chatGroupMessageInfos.add(chatGroupMessageInfo);
		chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
		chatGroupAdapter.notifyDataSetChanged();
		chatting_lv.setSelection(chatGroupMessageInfos.size() -1);
	}
	
	/**
	 * 发送图片消息
	 * @param image 图片的地址
	 */
	public void sendImageMessage(String image){
		ChatGroupMessageInfo chatGroupMessageInfo = buildMessage();
		chatGroupMessageInfo.setType(4);
		// The full-size path is the thumbnail path with "small-" removed. For example,
		// ".../small-a1.jpg" becomes ".../a1.jpg".
		chatGroupMessageInfo.setImageBig(image.replace("small-", ""));
		chatGroupMessageInfo.setImageSmall(image);
		chatGroupMessageInfo.setContent("[图片]");
		// The playing flag stays set until updateImageMessageState reports the outcome for this
		// row.
		chatGroupMessageInfo.setPlaying(1);
		XiehouApplication.getInstance().inputChatGroupMessage(chatGroupMessageInfo);
		chatGroupMessageInfos.add(chatGroupMessageInfo);
		chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
		chatGroupAdapter.notifyDataSetChanged();
		chatting_lv.setSelection(chatGroupMessageInfos.size() -1);
	}
	
	/**
	 * 只建立基本信息
	 * @return
	 */
	private ChatGroupMessageInfo buildMessage(){
		// Fills the fields that every outgoing message shares. The random mobileId is how
		// updateMessageState later finds this row. The name prefers the user's nickname in the
		// group, taken from a 6017 reply or a settings broadcast, over the account name. State
		// starts at 1.
		ChatGroupMessageInfo chatGroupMessageInfo = new ChatGroupMessageInfo();
		chatGroupMessageInfo.setDection(1);
		chatGroupMessageInfo.setHead(SharedPreEditor.getUserInfo(this, "Head"));
		chatGroupMessageInfo.setMobileId(Commtool.getRanUUID());
		chatGroupMessageInfo.setChatGroupId(chatGroupInfo.getChatGroupId());
		chatGroupMessageInfo.setName(Commtool.stringValid(myName)?myName : getMyName());
		chatGroupMessageInfo.setTime(Commtool.getCurrentdate());
		chatGroupMessageInfo.setUid(getMyUid());
		chatGroupMessageInfo.setVipLevel(userconfigShareprefence.getIntValue("vipLevel", 0));
		
		chatGroupMessageInfo.setState(1);
		
		return chatGroupMessageInfo;
		
	}
	
	/**
	 * 发送消息 具体操作 
	 * @param chatGroupMessageInfo 
	 */
	private void sendMessage(ChatGroupMessageInfo chatGroupMessageInfo){
		// Text and mention messages, types 1 and 5, clear the input field. Offline, the row is
		// shown as failed (state 3) without being sent. Online, it is shown, queued with the
		// application and sent over XMPP. Its final state arrives through the message_state
		// broadcast.
		boolean connect_state = checkConnectState();
		/** 如果是文字消息 */
		if(chatGroupMessageInfo.getType() == 1 || chatGroupMessageInfo.getType() == 5)
			message_et.setText("");
		
		if(!connect_state){
			chatGroupMessageInfo.setState(3);
			chatGroupMessageInfos.add(chatGroupMessageInfo);
			chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
			chatGroupAdapter.notifyDataSetChanged();
			chatting_lv.setSelection(chatGroupMessageInfos.size() -1);
		}else{
			chatGroupMessageInfos.add(chatGroupMessageInfo);
			chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
			chatGroupAdapter.notifyDataSetChanged();
			chatting_lv.setSelection(chatGroupMessageInfos.size() -1);
			XiehouApplication.getInstance().inputChatGroupMessage(chatGroupMessageInfo);
			NotificationService.getXmpp().sendChatGroupMessage(chatGroupMessageInfo);
		}
	}
	
	/**
	 * Without any recorded mentions, the body is sent as plain text, type 1. With mentions,
	 * buildHtmlContent converts it. Unchanged output still goes out as type 1, and changed output
	 * goes out as type 5 with the converted content. The mention map is cleared either way, so it
	 * does not carry over to the next message.
	 */
	private void sendTextMessage(String body){
		if(checkNeedBind()){
			showBindDialog();
		}else{
			ChatGroupMessageInfo chatGroupMessageInfo = buildMessage();
			if(contactsMap.size() < 1){
				chatGroupMessageInfo.setContent(body);
				chatGroupMessageInfo.setType(1);
			}else{
				String content = buildHtmlContent(body);
				if(content.equals(body)){
					chatGroupMessageInfo.setContent(body);
					chatGroupMessageInfo.setType(1);
				}else{
					chatGroupMessageInfo.setContent(content);
					chatGroupMessageInfo.setType(5);
				}
				contactsMap.clear();
			}
			sendMessage(chatGroupMessageInfo);
		}
	}
	
	
	/**
	 * 发送语音消息
	 */
	@Override
	public void  sendVoiceMessage(){
		// Does nothing when the recorder produced no file. The row is added as uploading
		// (uploading 1, not playing), and a short sound confirms the send.
		super.sendVoiceMessage();
		if(voiceBroadcastOperation.getAudioFile() != null){
			ChatGroupMessageInfo chatGroupMessageInfo = buildMessage();
			chatGroupMessageInfo.setType(3);
			chatGroupMessageInfo.setVoiceTime(chat_record_voice_view.getTime());
			chatGroupMessageInfo.setVoiceUrl(voiceBroadcastOperation.getAudioFile().getAbsolutePath());
			chatGroupMessageInfo.setPlaying(0);
			chatGroupMessageInfo.setUploading(1);
			XiehouApplication.getInstance().inputChatGroupMessage(chatGroupMessageInfo);
			chatGroupMessageInfos.add(chatGroupMessageInfo);
			chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
			chatGroupAdapter.notifyDataSetChanged();
			chatting_lv.setSelection(chatGroupMessageInfos.size() -1);
			
			if(playSoundUtil1 == null){
				playSoundUtil1 = new PlaySoundUtil(this,R.raw.voice_after_upload);
			}
			playSoundUtil1.PlaySound();
			
			uploadMultiMedia = new UploadMultiMedia(getApplicationContext(), this,MutilMediaType.chatGroupVoice);
			
			// The new row's index is captured for the upload callbacks and stored as the player
			// position, which handleErrorInfo uses if the upload token request fails.
			final int position = chatGroupMessageInfos.size() -1;
			voiceBroadcastOperation.setMyPosition(position);
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("x:second", String.valueOf(chat_record_voice_view.getTime()));
			map.put("x:mid", chatGroupMessageInfo.getMobileId());
			map.put("x:groupId", chatGroupInfo.getChatGroupId());
			map.put("x:uid", getMyUid());
			uploadMultiMedia.setExtra(map);
			uploadMultiMedia.put(voiceBroadcastOperation.getAudioFile(), new JSONObjectRet() {
				@Override
				public void onFailure(Exception ex) {
	 				// Marks the row failed through the handler, then reports the upload error when
	 				// the exception message, type and token are all present.
	 				handler.sendMessage(handler.obtainMessage(13, position, 0));
					if(Commtool.stringValid(ex.getMessage()) && Commtool.stringValid(uploadMultiMedia.getType()) 
							&& Commtool.stringValid(uploadMultiMedia.getUptoken())){
						QiniuUploadTool	qiniuUploadTool = new QiniuUploadTool(ChatGroupMainActivity.this, uploadMultiMedia.getUptoken(), uploadMultiMedia.getType(),ex.getMessage());
						qiniuUploadTool.sendData();
					}
				}
				
				@Override
				public void onSuccess(JSONObject response) {
					handler.sendMessage(handler.obtainMessage(14, position, 0));
				}
			});
		}
	}
	
	
	/**
	 * 发消息按钮
	 */
	@Override
	public void sendOperation() {
		super.sendOperation();
		// Sends whatever is in the input field as a text or mention message.
		sendTextMessage(message_et.getText().toString());
	}
	
	/**
	 * 发表情消息
	 * @param faceInfo void
	 */
	@Override
	public void sendFaceInfo(FaceInfo faceInfo) {
		super.sendFaceInfo(faceInfo);
		// Unbound accounts get the bind dialog. Otherwise a face message, type 6, is sent with the
		// face image URL and its name as the content.
		if(checkNeedBind()){
			showBindDialog();
		}else{
			ChatGroupMessageInfo chatGroupMessageInfo = buildMessage();
			chatGroupMessageInfo.setGifUrl(faceInfo.getFaceImageUrl());
			chatGroupMessageInfo.setType(6);
			chatGroupMessageInfo.setContent(faceInfo.getFaceName());
			sendMessage(chatGroupMessageInfo);
		}
	}
	
	/**显示礼物动画*/
	private void showGiftAnimation(GiftInfo giftInfo){
		// Plays only when the animation flag is clear, and sets the flag first so that gifts
		// arriving during an animation are skipped. Gift type 1 uses AnimationGiftView and type 2
		// uses AnimationGiftView2 sized to the screen. Each view is created and added to show_rl
		// once, then reused. Other types and gifts without an image are ignored.
		if(!XiehouApplication.getInstance().isAnimaiotn_show()){
			if(Commtool.stringValid(giftInfo.getGiftImage())&& giftInfo.getGifType() == 1){
				XiehouApplication.getInstance().setAnimaiotn_show(true);
				if(animationGiftView == null){
					animationGiftView = new AnimationGiftView(this);
					show_rl.addView(animationGiftView);
				}
				animationGiftView.reSetView(giftInfo);
			}else if(Commtool.stringValid(giftInfo.getGiftImage())&& giftInfo.getGifType() == 2){
				XiehouApplication.getInstance().setAnimaiotn_show(true);
				if(animationGiftView2 == null){
					animationGiftView2 = new AnimationGiftView2(this,screenWidth,screenHeight);
					show_rl.addView(animationGiftView2);
				}
				animationGiftView2.reSetView(giftInfo);
			}
		}
	}
	
	@Override
	public void onReceive(Intent intent) {
		// newId follows every incoming message, including types that isChatGroupType filters out.
		// Accepted incoming voice messages are marked unplayed, and gift messages, type 10, also
		// trigger the animation.
		if (intent.getAction().equals("com.xiehou.chatgroup.messsage")) {
			ChatGroupMessageInfo chatGroupMessageInfo = (ChatGroupMessageInfo) intent.getExtras().get("chatGroupMessageInfo");
			newId = chatGroupMessageInfo.getMessageId();
				if(MessageTipUtil.isChatGroupType(chatGroupMessageInfo.getType())){
					if(chatGroupMessageInfo.getType() == 3)
						chatGroupMessageInfo.setHasPlay(1);
					chatGroupMessageInfos.add(chatGroupMessageInfo);
					chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
					chatGroupAdapter.notifyDataSetChanged();
					if(chatGroupMessageInfo.getType() == 10 && chatGroupMessageInfo.getGiftInfo() != null){
						showGiftAnimation(chatGroupMessageInfo.getGiftInfo());
					}
				}
		}else if("com.xiehou.face_change".equals(intent.getAction()) || "com.xiehou.face_load".equals(intent.getAction())){
			changeFace(intent);
		}else if(intent.getAction().equals("com.xiehou.action.unread_notification")){
			if(from_message){
				setUnreadCount();
			}
		}else if(intent.getAction().equals("com.xiehou.chatgroup.quit")){
			// Closes the screen only when the quit concerns this group. Unlike quit(), this path
			// leaves local data alone.
			String groupId = intent.getStringExtra("groupId");
			if(Commtool.stringValid(groupId) && groupId.equals(chatGroupInfo.getChatGroupId())){
				XiehouApplication.getInstance().showToast("你已退出该群组");
				finish();
			}
		} else if("com.xiehou.chatgroup.message_state".equals(intent.getAction())){//消息发送后返回的状态
			// Delivery result for a sent message. A numeric server id also becomes newId, so the
			// read marker written in updateMessage includes the user's own messages.
			int state = intent.getIntExtra("state", 0);
			String mobileId = intent.getStringExtra("mobileId");
			String id = intent.getStringExtra("id");
			
			if(Commtool.isNumeric(id))
				newId = id;
			
			updateMessageState(state, mobileId, id);
		}else if("com.xiehou.chatgroup.setting.success".equals(intent.getAction())){
			int type = intent.getIntExtra("type", 0);
			String groupId = intent.getStringExtra("groupId");
			
			// Only types 1 to 8 for this group are applied. Types 1 and 2 add or subtract members:
			// a count of 12 with type 1 and value 3 gives a title of "Name(15)". Type 3 renames
			// the group and type 4 sets the user's nickname. Type 5 sets the head, types 6 and 7
			// set the top and notice flags, and type 8 deletes local data and leaves.
			if(type > 0 && type < 9 && groupId != null && groupId.equals(chatGroupInfo.getChatGroupId())){
				switch(type){
				case 1:
					chatGroupInfo.setChatGroupMemberCount(chatGroupInfo.getChatGroupMemberCount()+intent.getIntExtra("value", 0));
					setTitle();
					break;
				case 2:
					chatGroupInfo.setChatGroupMemberCount(chatGroupInfo.getChatGroupMemberCount()-intent.getIntExtra("value", 0));
					setTitle();
					break;
				case 3:
					String name = intent.getStringExtra("value");
					if(Commtool.stringValid(name)){
						chatGroupInfo.setChatGroupName(name);
						setTitle();
					}
					break;
				case 4:
					if(Commtool.stringValid(intent.getStringExtra("value")))
						myName = intent.getStringExtra("value");
					break;
				case 5:
					if(Commtool.stringValid(intent.getStringExtra("value")))
						chatGroupInfo.setChatGroupHead(intent.getStringExtra("value"));
					break;
				case 6:
					if(intent.getIntExtra("value", -1) > -1)
						chatGroupInfo.setIsSuper(intent.getIntExtra("value", -1));
					break;
				case 7:
					if(intent.getIntExtra("value", -1) > -1)
						chatGroupInfo.setIsNotice(intent.getIntExtra("value", -1));
					break;
				case 8:
					quit();
					break;
				}
			}
		} else{
			// The remaining actions are the four connection events. The title shown with the
			// network state uses the same "name(count)" form as onCreate.
			if(chatGroupInfo.getChatGroupMemberCount() > 0)
				setNetState(intent.getAction(), chatGroupInfo.getChatGroupName()+"("+chatGroupInfo.getChatGroupMemberCount()+")");
			else
				setNetState(intent.getAction(), chatGroupInfo.getChatGroupName());
		}
	}

	@Override
	public void decode(int position) {//播放声音
		// Starts a clip only when nothing is playing. load is false, so a clip that is still
		// remote without a cached file does not start another download.
		if(voiceBroadcastOperation != null && !voiceBroadcastOperation.isPlaying()){
			playVoice(position, chatGroupMessageInfos.get(position), false);
		}
	}

	@Override
	public void handleMediaError(String err,int positon) {
		XiehouApplication.getInstance().showToast(err);
		try{		
			chatGroupMessageInfos.get(positon).setPlaying(0);
			chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
			chatGroupAdapter.notifyDataSetChanged();
		}catch(Exception e){}
	}

	@Override
	public void playEnd(int positon) {
		// Clears the finished row's playing flag only when the position still exists. The
		// completion sound (302) follows after 150 ms.
		if(positon < chatGroupMessageInfos.size()){
			try{		
				chatGroupMessageInfos.get(positon).setPlaying(0);
				chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
				chatGroupAdapter.notifyDataSetChanged();
				handler.sendEmptyMessageDelayed(302, 150);
			}catch(Exception e){}
		}
	}

	@Override
	public void playError(String error, int position) {
		XiehouApplication.getInstance().showToast(error);
		try{		
			chatGroupMessageInfos.get(position).setPlaying(0);
			chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
			chatGroupAdapter.notifyDataSetChanged();
		}catch(Exception e){}
		
	}

	@Override
	public void recordError(String eror, int position) {
		// Sets the base-class recordError flag and resets the record button view after a failed
		// recording.
		recordError = true;
		XiehouApplication.getInstance().showToast(eror);
		chat_record_voice_view.reState();
	}
	
	
	@Override
	public void despatch(Object object, Object object1, Object extra, int type,
			int arg1, int arg2) {
		// Turns a server reply into a handler message. type becomes what, the two ints become arg1
		// and arg2, and the main result becomes obj. The secondary objects go into the data bundle
		// as CALLBACK_DATA1 and CALLBACK_DATA2, so they must be Serializable or the cast throws.
		Message message = new Message();
		message.what = type;
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = object;
		if(object1 != null){
			message.getData().putSerializable(CALLBACK_DATA1, (Serializable) object1);
		}
		if(extra!=null)
			message.getData().putSerializable(CALLBACK_DATA2, (Serializable) extra);
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		// Errors that belong to a media upload mark the voice row failed (the row the upload set
		// with setMyPosition; none once the screen is destroyed). All others go to 100000 with the
		// error code in arg2.
		if(uploadMultiMedia != null && uploadMultiMedia.MutilMediaError(type)){
			handler.sendMessage(handler.obtainMessage(13, voiceBroadcastOperation != null ? voiceBroadcastOperation.getMyPosition() : -1, 0));
		}else{
			Message message = new Message();
			message.what = 100000;
			message.obj = err;
			message.arg1 = type;
			message.arg2 = code;
			handler.sendMessage(message);
		}
	}
	
	@Override
	public void backAction() {
		// The message-list summary is written before the screen finishes.
		super.backAction();
		updateMessage();
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_tv: backAction();break;
		// Opens the group settings screen with the current group info.
		case R.id.title_right_tv:
			Intent it = new Intent(this,ChatGroupSettingActivity.class);
			it.putExtra("chatGroupInfo", chatGroupInfo);
			startActivity(it);
			break;
		case R.id.img_chat_more://更多聊天操作
			// If the face panel is open, the face scroller is swapped for the actions grid
			// straight away. Otherwise the keyboard is closed first, and case 2 opens the panel
			// 100 ms later.
			if(face_operation_rl.getVisibility() == View.VISIBLE){
				scrollface_operation.setVisibility(View.GONE);
				operation_gridview.setVisibility(View.VISIBLE);
				img_chat_more.setVisibility(View.GONE);
				img_chat_hide.setVisibility(View.VISIBLE);
			}else{
				Commtool.closeKeybord(this, message_et);
				scrollface_operation.setVisibility(View.GONE);
				handler.sendEmptyMessageDelayed(2, 100);
			}
			break;
			
		case R.id.img_chat_hide://隐藏
			operation_gridview.setVisibility(View.GONE);
			face_operation_rl.setVisibility(View.GONE);
			img_chat_hide.setVisibility(View.GONE);
			img_chat_more.setVisibility(View.VISIBLE);
			break;
		
		case R.id.btn_send_msg://发送txt消息
			sendTextMessage(message_et.getText().toString());
			break;
		case R.id.new_count_ll:
			// Jumps to the newest messages with request 6019 and server query type 3, unless a
			// request is already running.
			if(!loading)
				getData(6019, maxId,3);
			break;
		// Clicks not handled here go to the base class's shared handler.
		default : commClick(v);break;
		}
	}
	
	@Override
	public void getLongLat(BDLocation location, int position) {
		try{
			// Applies only to a location row, type 2, and clears its pending flag. A null
			// location, or a coordinate equal to Double.MIN_VALUE, marks the row failed (state 3)
			// and calls removeChatgroupMessage with its mobileId.
			if(position >= 0 && chatGroupMessageInfos.get(position).getType() == 2){
				chatGroupMessageInfos.get(position).setPlaying(0);
				if(location == null || location.getLongitude() == Double.MIN_VALUE ||location.getLatitude() == Double.MIN_VALUE){
					chatGroupMessageInfos.get(position).setState(3);
					chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
					chatGroupAdapter.notifyDataSetChanged();
					XiehouApplication.getInstance().removeChatgroupMessage(chatGroupMessageInfos.get(position).getMobileId());
				}else{
					chatGroupMessageInfos.get(position).setLat(""+location.getLatitude());
					chatGroupMessageInfos.get(position).setLon(""+location.getLongitude());
					ChatGroupMessageInfo chatGroupMessageInfo = chatGroupMessageInfos.get(position);
					// The content becomes "longitude#latitude". For example, longitude 116.4 and
					// latitude 39.9 give "116.4#39.9". Offline, the row is marked failed and not
					// sent.
					chatGroupMessageInfo.setContent(location.getLongitude()+"#"+location.getLatitude());
					
					boolean connect_state = checkConnectState();
					
					if(!connect_state){
						chatGroupMessageInfos.get(position).setState(3);
					}else{
						chatGroupMessageInfos.get(position).setState(1);
						NotificationService.getXmpp().sendChatGroupMessage(chatGroupMessageInfo);
					}
					chatGroupAdapter.setChatGroupMessageInfos(chatGroupMessageInfos);
					chatGroupAdapter.notifyDataSetChanged();
				}
			}
		}catch(Exception e){}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// ImgHandler turns the picker result into a status code. Code 11 means an image is ready,
		// code 2 means the image was too small, and codes 4, 5, 10 and 12 are shown to the user as
		// an error with the code attached.
		int rt = imgHandler.activityResult(requestCode, resultCode, data);
		
			if (rt == 11) {//获得图片
				// Builds <external storage>/xiehou/img_cache/<uid>/<first returned name>. Only the
				// first name from getRtName is sent, and the list is set to keep scrolling to new
				// rows.
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(Environment.getExternalStorageDirectory().getPath() );
				stringBuffer.append(File.separator);
				stringBuffer.append("xiehou");
				stringBuffer.append(File.separator);
				stringBuffer.append("img_cache");
				stringBuffer.append(File.separator);
				stringBuffer.append(SharedPreEditor.getUserInfo(this, "Uid"));
				List<String> image = imgHandler.getRtName(data);
				chatting_lv.setTranscriptMode(ChatListView.TRANSCRIPT_MODE_ALWAYS_SCROLL); 
				sendImageMessage(stringBuffer.append(File.separator).append(image.get(0)).toString());
				operation_gridview.setVisibility(View.GONE);
				face_operation_rl.setVisibility(View.GONE);
				img_chat_hide.setVisibility(View.GONE);
				img_chat_more.setVisibility(View.VISIBLE);
			}else if(rt == 2){//图片太小的错误
				XiehouApplication.getInstance().showToast("图片太小，无法上传");
			}else if(rt == 5 || rt == 10 ||
					rt == 12 || rt == 4){
				XiehouApplication.getInstance().showToast("图片操作出错"+rt);
			}
	}
	
	/**
	 * 更新消息
	 */
	private void updateMessage(){
		// Only runs when the list has rows, and summarises the newest one. A numeric newId is
		// saved as this group's read marker.
		int size = chatGroupMessageInfos.size();
		if(size > 0){
			ChatGroupMessageInfo chatGroupMessageInfo = chatGroupMessageInfos.get(size-1);
			if(Commtool.isNumeric(newId))
				chatGroupDao.insertReadMessage(chatGroupInfo.getChatGroupId(),newId);
			
			if(remoteMessageDao == null)
				remoteMessageDao = new RemoteMessageDao(XiehouApplication.getInstance().getSqliteInstance(),this);
			// Builds a message-list entry for the group with fresh random ids, msgType "38", the
			// newest message's time as the send time, and the group's top flag as msgModel.
			NotificationIQ notificationIQ = new NotificationIQ();
			notificationIQ.setFromUid(chatGroupInfo.getChatGroupId());
			notificationIQ.setFromUsername(chatGroupInfo.getChatGroupName());
			notificationIQ.setHead(chatGroupInfo.getChatGroupHead());
			notificationIQ.setSendTime(chatGroupMessageInfo.getTime());
			notificationIQ.setDection(0);
			notificationIQ.setMsgModel(chatGroupInfo.getIsSuper());
			notificationIQ.setIsAuth(0);
			notificationIQ.setM_id(Commtool.getRanUUID());
			notificationIQ.setId(Commtool.getRanUUID());
			notificationIQ.setMsgType("38");
			// System notices, type 7, use calcuteUser on the content with the user's uid, or the
			// fixed "系统通知" text when the content is empty. Every other type uses the tip text from
			// MessageTipUtil.
			if(chatGroupMessageInfo.getType() == 7){
				if(Commtool.stringValid(chatGroupMessageInfo.getContent()))
					notificationIQ.setBody(Commtool.calcuteUser(chatGroupMessageInfo.getContent(),getMyUid()));
				else
					notificationIQ.setBody("系统通知");
			}else{
				notificationIQ.setBody(MessageTipUtil.getChatGroupMessageTip(chatGroupMessageInfo));
			}
			// The entry is passed to checkInsertChatGroupMessage, and the broadcast prompts the
			// message list to refresh.
			remoteMessageDao.checkInsertChatGroupMessage(notificationIQ,false);
			Intent itIntent = new Intent("com.xiehou.action.message_list");
			sendBroadcast(itIntent);
		}
	}


	
}
