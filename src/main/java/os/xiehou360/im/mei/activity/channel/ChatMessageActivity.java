/*
 * Shows a message-box list of conversations read from local SQLite tables, and lets the user open,
 * delete or mark them all read. onCreate registers a broadcast receiver and builds the widgets,
 * then getMessageList loads the data on a worker thread and hands it to the handler. The handler
 * swaps in the new notificationIQs list, sorts it and feeds it to the adapter. Taps open a screen
 * chosen by the numeric message type, then clear notifications and unread counts, and long presses
 * open a delete popup. Incoming broadcasts either reload the whole list or patch one item's state,
 * and every way of closing sends the "unread" broadcast first.
 */
package os.xiehou360.im.mei.activity.channel;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.ChatGroupInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.birthday.BirthdayMainActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileUtil;
import os.xiehou360.im.mei.utils.MessageSort;
import os.xiehou360.im.mei.utils.MessageTipUtil;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * notificationIQs is shared state: the handler and onReceive replace it whole, while the click,
 * delete and state handlers index into it. Each change is followed by setMessageVOs and
 * notifyDataSetChanged so the adapter shows the current list.
 */
public class ChatMessageActivity extends BaseActivity implements
		IBroadcastReceiveListener, android.view.View.OnClickListener {
	/**
	 * Created in initHandler; it receives what=2 (loaded list in obj, say-hi count in arg1) and
	 * what=3 (unread counts were ignored in the database).
	 */
	private Handler handler;
	private PullToRefreshListView message_list;
	private List<NotificationIQ> notificationIQs;
	private ChatMessageAdapter messageAdapter;
	private MessageSort messageSort;
	private ImageButton title_left_imagebutton;
	private BaseReceiver baseReceiver;
	private RemoteMessageDao remoteMessageDao;
	private MessageDao messageDao;
	private UserconfigShareprefence userconfigShareprefence;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_message);
		// Both DAOs share the application's single SQLite instance.
		remoteMessageDao=new RemoteMessageDao(
				XiehouApplication.getInstance().getSqliteInstance(), this);
		messageDao=new MessageDao(XiehouApplication.getInstance()
				.getSqliteInstance());
		// This activity is both the context and the listener, so matching broadcasts arrive in
		// onReceive until onDestroy unregisters the receiver.
		baseReceiver = new BaseReceiver(this, this);
		String[] actions = { "com.xiehou.action.friendlist.addconcerns",
				"com.xiehou.action.friendlist.addfans",
				"com.xiehou.action.friendlist.deletefans",
				"cn.elderen.client.NOTIFICATION_MSG", "cn.elderen.client.NOTIFICATION_STATE",
				"com.xiehou.action.message_list",
				"com.xiehou.message.contacts_me",
				"com.xiehou.broadcast.contact.clear" };
		// onReceive acts only on NOTIFICATION_MSG, message_list and NOTIFICATION_STATE; the other
		// registered actions reach it but match no branch there.
		baseReceiver.register(actions);
		userconfigShareprefence=new UserconfigShareprefence(this);
		// Order matters: getMessageList's thread posts to handler and drops its result if handler
		// is still null, and findWidget must create the adapter and empty list before initWidget
		// or the handler use them.
		initHandler();
		findWidget();
		initWidget();
		getMessageList();

	}

	/**
	 * 获取消息盒子列表
	 */
	private void getMessageList() {
		// Both queries run off the main thread, and the results come back in a single Message:
		// what=2, obj = list, arg1 = say-hi count.
		new Thread(){
			@Override
			public void run() {
				super.run();
				int sayhi_count=messageDao.getSayHiCount();
				List<NotificationIQ> messages = remoteMessageDao
						.getMessages();
				Message msg=new Message();
				msg.what=2;
				msg.obj=messages;
				msg.arg1=sayhi_count;
				if(handler!=null){
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void findWidget() {
		// Starts empty so the adapter has a non-null list before the first load finishes.
		notificationIQs = new ArrayList<NotificationIQ>();
		title_left_imagebutton = (ImageButton) findViewById(R.id.title_left_imagebutton);
		title_right_tv=(TextView) findViewById(R.id.title_right_tv);
		message_list = (PullToRefreshListView) findViewById(R.id.message_list);
		messageAdapter = new ChatMessageAdapter(notificationIQs, this);
		message_list.setAdapter(messageAdapter);
		messageSort = new MessageSort();
	}

	public void initWidget() {
		title_left_imagebutton.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// The row id (rowId), not the position, is used as the index into
				// notificationIQs, so the adapter's item ids must equal list indexes.
				if (rowId >= 0) {
					int id = (int) rowId;
					NotificationIQ notificationIQ = notificationIQs.get(id);
					int msg_type;
					// A non-numeric type becomes -1 and the tap is ignored, so Integer.valueOf
					// never parses bad text.
					if(Commtool.isNumeric(notificationIQ.getMsgType())){
						msg_type = Integer.valueOf(notificationIQ.getMsgType());
					}else{
						msg_type=-1;
					}
					
					int unreadcount = notificationIQ.getUnreadCount();
					if(msg_type==-1){
						return;
					}
					// One-to-one chat types open the chat screen with the peer.
					if (msg_type == 1 || msg_type == 2 || msg_type == 3
							|| msg_type == 4 || msg_type == 5 || msg_type == 7
							|| msg_type == 8 || msg_type == 16 || msg_type==28
							||msg_type==9 || msg_type == 155 || msg_type == 33 ||msg_type == 80 || msg_type ==50) {
						Intent it = new Intent(ChatMessageActivity.this,
								ChatPersonActivity.class);
						// getDection()==0 means the peer is the sender, otherwise the receiver;
						// for example, an entry with dection 1 sent from A to B opens the chat
						// with B.
						it.putExtra(
								"uid",
								(notificationIQ.getDection() == 0 ? notificationIQ
										.getFromUid() : notificationIQ
										.getToUid()));
						it.putExtra(
								"name",
								notificationIQ.getDection() == 0 ? notificationIQ
										.getFromUsername() : notificationIQ
										.getToUsername());
						it.putExtra("head", notificationIQ.getHead());
						it.putExtra(
								"dis",
								notificationIQ.getDis() == null ? "-1"
										: notificationIQ.getDis());
						it.putExtra("from_message", true);
						it.putExtra("vipLevel", notificationIQ.getVipCode());
						it.putExtra("head_decoration", notificationIQ.getHeadDecoration());
						it.putExtra("other_msg", getIntent().getBooleanExtra("other_msg", false));
						startActivity(it);
						overridePendingTransition(R.anim.slide_in_from_bottom, 0);
						// chat=true cancels the notification whose id is the peer's numeric uid.
						cancelNotification(notificationIQ,true);
					} else if (msg_type == 51||msg_type == 52||msg_type == 53||msg_type == 54||msg_type == 55
							||msg_type == 34){
						Intent it = new Intent(ChatMessageActivity.this,
								ChatMsgGreetOrMarryActivity.class);
						it.putExtra("type", 1);
						it.putExtra("unreadCount", unreadcount);
						it.putExtra("other_msg", getIntent().getBooleanExtra("other_msg", false));
						startActivityForResult(it, 20145);
						overridePendingTransition(R.anim.slide_in_from_bottom, 0);
						cancelNotification(notificationIQ,false);
						return;
					} else if(msg_type == Integer.valueOf("38")){
						Intent it = new Intent(ChatMessageActivity.this,
								ChatGroupMsgActivity.class);
						ChatGroupInfo chatGroupInfo=new ChatGroupInfo();
						chatGroupInfo.setChatGroupHead(notificationIQ.getHead());
						chatGroupInfo.setChatGroupId(notificationIQ.getFromUid());
						chatGroupInfo.setChatGroupName(notificationIQ.getFromUsername());
						chatGroupInfo.setIsSuper(notificationIQ.getMsgModel());
						chatGroupInfo.setIsNotice(notificationIQ.getIsAuth());
						it.putExtra("other_msg", getIntent().getBooleanExtra("other_msg", false));
						it.putExtra("from_message", true);
						it.putExtra("chatGroupInfo", chatGroupInfo);
						startActivity(it);
						overridePendingTransition(R.anim.slide_in_from_bottom, 0);
						// Group entries clear both unread count and isAuth in the database and in
						// memory, then return so the generic reset below does not run as well.
						if (unreadcount > 0 || notificationIQ.getIsAuth() > 0) {
							remoteMessageDao.UpdateChatGroupMessageState(notificationIQ
									.getFromUid());
							notificationIQs.get(id).setUnreadCount(0);
							notificationIQs.get(id).setIsAuth(0);
							updateList();
						}
						return;
					}else if (msg_type == 31) {
						Intent it = new Intent(ChatMessageActivity.this,
								ChatMsgGreetOrMarryActivity.class);
						it.putExtra("type", 0);
						it.putExtra("other_msg",
								getIntent().getBooleanExtra("other_msg", false));
						startActivityForResult(it, 20145);
						overridePendingTransition(R.anim.slide_in_from_bottom, 0);
						cancelNotification(notificationIQ,false);
					}else if(msg_type == 43){
						//跳转到生日页面
						Intent i = new Intent(ChatMessageActivity.this,
								BirthdayMainActivity.class);
						i.putExtra("time", notificationIQ.getSendTime());
						startActivity(i);
						cancelNotification(notificationIQ,false);
					}
					
					// Reached by the chat, type 31 and type 43 branches and by numeric types that
					// match no branch. A nonzero unread count is cleared in the database, the
					// header row is updated and the list is re-sorted.
					if (unreadcount > 0) {
						remoteMessageDao.UpdateMessageState(notificationIQ
								.getId());
						messageDao.updateHead(notificationIQ);
						notificationIQs.get(id).setUnreadCount(0);
						// updateList re-sorts, so the tapped entry may move to another index.
						updateList();
					}
				}

			}
		});
		message_list
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long rowId) {
						// The id captured here is the index the delete listener later removes. The
						// popup is created once and reused for every long press.
						if (rowId >= -1) {
							final int id = (int) rowId;
							if(mMsgOperationPop==null){
								mMsgOperationPop = new ChatMsgOperationPop(ChatMessageActivity.this);
							}
							mMsgOperationPop.showDelete(getDeleteOnClickListener(id));
							mMsgOperationPop.showAtLocation(title_left_imagebutton,
								Gravity.BOTTOM, 0, 0);
						}
						return true;
					}
				});
		//这个是透明区域的触屏事件，用于关闭界面
		findViewById(R.id.parent_rl).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// A release above the top of the inner content layout, in the transparent area,
				// closes the screen. Returning true consumes every touch on this view.
				int top=findViewById(R.id.parent_ll).getTop();
				
				int y=(int) event.getY();
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
						if(y<top){
							
							finishMsgList();
						}
						
					break;
				}
				return true;
			}
		});
	}
	private ChatMsgOperationPop mMsgOperationPop;
	/**
	 * 删除某个消息
	 * @param id
	 */
	private View.OnClickListener getDeleteOnClickListener(final int id) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMsgOperationPop.dismiss();
				try {
					NotificationIQ notificationIQ = notificationIQs.get(id);
					notificationIQs.remove(id);
					messageAdapter.setMessageVOs(notificationIQs);
					messageAdapter.notifyDataSetChanged();
					remoteMessageDao.DeleteMessageByid(notificationIQ.getId(),
							notificationIQ.getM_id());
					Intent it = new Intent("com.xiehou.action.unread");
					ChatMessageActivity.this.sendBroadcast(it);
					String type = notificationIQ.getMsgType();
					// Same chat types as the tap handler: the whole conversation with the peer,
					// chosen by dection, is deleted.
					if(type.equals("1")||type.equals("2")||type.equals("3")||type.equals("4")||type.equals("16")||type.equals("28")
							||type.equals("9")||type.equals("8")||type.equals("7")||type.equals("5")|| type.equals("155")
							|| type.equals("33")|| type.equals("80")|| type.equals("50")){
						messageDao.DeleteMessageByUid(notificationIQ.getDection()==0?notificationIQ.getFromUid():notificationIQ.getToUid());
						cancelNotification(notificationIQ,true);
					}else if(type.equals("51")||type.equals("52")||type.equals("53")||type.equals("54")||type.equals("55")||type.equals("34")){
						// All say-hi messages are deleted together because they share one list
						// entry.
						messageDao.DeleteSayHiMessage();
						cancelNotification(notificationIQ,true);
					}else if(type.equals("31")){
						messageDao.deleteMarryMessage();
						cancelNotification(notificationIQ,false);
					}else if(type.equals("30")){
						messageDao.deleteMasterMessage();
						cancelNotification(notificationIQ,false);
					}else if(type.equals("43")){//清除生日奖励缓存
						// The birthday cache file, named "birthday_data" plus the user's uid, is
						// overwritten with an empty string.
						FileUtil.writeFileData("birthday_data"+SharedPreEditor.getUserInfo(ChatMessageActivity.this, "Uid"), "", ChatMessageActivity.this);
						cancelNotification(notificationIQ,false);
					}else{
						cancelNotification(notificationIQ,false);
					}
				} catch (Exception e) {
					System.out.println(Commtool.getErrorStack(e, -1));
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 20145 is the request code used by both greeting-screen launches; the list reloads only
		// when that screen reports RESULT_OK.
		if (requestCode == 20145 && resultCode ==RESULT_OK) {
			getMessageList();
		}
	}

	/**
	 * 清除消息对应的通知
	 * 
	 * @param notificationIQ
	 */
	public void cancelNotification(NotificationIQ notificationIQ,boolean chat) {
		// Chat notifications are keyed by the peer's numeric uid, and others by the numeric
		// message type. Group type 38 is cleared through MessageTipUtil by group id. Non-numeric
		// keys cancel nothing, so Integer.valueOf cannot throw here.
		if (chat) {
			if(Commtool.isNumeric(notificationIQ.getFromUid())){
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager
						.cancel(Integer.valueOf(notificationIQ.getFromUid()));
			}
			
		} else {
			if(Commtool.isNumeric(notificationIQ.getMsgType())){
				//为了处理群消息显示唯一的通知
				if(notificationIQ.getMsgType().equals("38")){
					MessageTipUtil.clearNotification(notificationIQ.getFromUid(), this);
				}else{
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager
							.cancel(Integer.valueOf(notificationIQ.getMsgType()));
				}
			}
			
		}
	}

	private void updateList() {
		// The "unread" broadcast goes out before sorting. A failing sort is ignored, and the list
		// is shown in its current order.
		Intent counetIntent = new Intent("com.xiehou.action.unread");
		this.sendBroadcast(counetIntent);
		try {
			Collections.sort(notificationIQs, messageSort);
		} catch (Exception e) {

		}
		messageAdapter.setMessageVOs(notificationIQs);
		messageAdapter.notifyDataSetChanged();
	}
	
	@SuppressLint("HandlerLeak")
	public void initHandler() {
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Sent by ignoreUnreadRead after the database update, so the adapter drops its
				// unread badges.
				if(msg.what==3){
					messageAdapter.ignoreUnreadData();
				}else if(msg.what==2){
					int sayhi_count=msg.arg1;
					if(msg.obj!=null){
						// A null result keeps the previous list. messageSort is recreated if
						// missing before the sort.
						notificationIQs=(List<NotificationIQ>) msg.obj;
					}
					if(messageSort==null){
						messageSort=new MessageSort();
					}
					try {
						Collections.sort(notificationIQs, messageSort);
					} catch (Exception e) {

					}

					messageAdapter.setMessageVOs(notificationIQs);
					messageAdapter.setGreet_count(sayhi_count);
					messageAdapter.notifyDataSetChanged();
					// An empty or null list hides the list view and shows the empty-state layout.
					if (notificationIQs != null && !notificationIQs.isEmpty()) {
						message_list.setVisibility(View.VISIBLE);
						findViewById(R.id.ll_empty).setVisibility(View.GONE);
					} else {
						message_list.setVisibility(View.GONE);
						findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
					}
				}
				
			}

		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (baseReceiver != null) {
			unregisterReceiver(baseReceiver);
		}
	}
	
	/**
	 * Runs when either state or m_id is non-null. It copies the state onto the first entry whose
	 * m_id matches, refreshes the adapter and stops.
	 */
	private void changeNotificationState(NotificationIQ notificationIQ){
		String state=notificationIQ.getState();
		String m_id=notificationIQ.getM_id();
		if(state!=null||m_id!=null){
			for(int i=0;i<notificationIQs.size();i++){
				if(notificationIQs.get(i).getM_id().equals(m_id)){
					notificationIQs.get(i).setState(state);
					messageAdapter.setMessageVOs(notificationIQs);
					messageAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	@Override
	public void onReceive(Intent intent) {
		// Unlike getMessageList, this reloads synchronously on the thread delivering the
		// broadcast. It then makes the list visible and hides the empty view regardless of how
		// many entries were loaded.
		if (intent.getAction().equals("cn.elderen.client.NOTIFICATION_MSG")
				|| intent.getAction().equals("com.xiehou.action.message_list")) {
			notificationIQs = remoteMessageDao.getMessages();
			int sayhi_count=messageDao.getSayHiCount();
			messageAdapter.setGreet_count(sayhi_count);
			try {
				Collections.sort(notificationIQs, messageSort);
			} catch (Exception e) {

			}

			messageAdapter.setMessageVOs(notificationIQs);
			messageAdapter.notifyDataSetChanged();
			if (message_list.getVisibility() != View.VISIBLE) {
				message_list.setVisibility(View.VISIBLE);
				findViewById(R.id.ll_empty).setVisibility(View.GONE);
			}
			
		} else if (intent.getAction().equals("cn.elderen.client.NOTIFICATION_STATE")) {
			// The "state" extra carries a NotificationIQ holding the m_id and new state to apply.
			NotificationIQ notificationIQ = (NotificationIQ) intent.getExtras()
					.get("state");
			changeNotificationState(notificationIQ);
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-up of back closes the screen through finishMsgList. That up event is not
		// passed to super, so default back handling does not run for it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP) {
			finishMsgList();
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	/**
	 * 关闭界面
	 */
	private void finishMsgList(){
		// Broadcasting "unread" before finishing lets other screens refresh their unread counts.
		Intent it = new Intent("com.xiehou.action.unread");
		ChatMessageActivity.this.sendBroadcast(it);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_tv:
			showIgnoreUnread();
			break;
		case R.id.title_left_imagebutton:
			finishMsgList();
			break;
		default:
			 
			break;
		}

	}
	
	@Override
	public void finish() {
		super.finish();
		// Applies to every close path, sliding the screen out downward to match the slide-in used
		// when opening screens.
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}
	
	private ChatMsgAlertPop mMsgAlertPop;
	
	private void showIgnoreUnread(){
		if(userconfigShareprefence==null){
			userconfigShareprefence=new UserconfigShareprefence(this);
		}
		// Broadcast counts are excluded from the app-wide unread total. For example, total 5 minus
		// broadcast 2 and nearby 3 leaves 0, so the toast says there is nothing unread.
		int not = userconfigShareprefence.getIntConfig(
				"broadcast_count", 0)
				+ userconfigShareprefence.getIntConfig(
						"near_broadcast_contact_count", 0);
		if(XiehouApplication.getInstance().unreadcount-not<=0){
			XiehouApplication.getInstance().showToast("没有未读消息");
		}else{
			// The confirmation popup is shown only the first time. The flag is saved before the
			// popup appears, so even cancelling it means later taps skip straight to
			// ignoreUnreadRead.
			if(userconfigShareprefence.getBooleanConfig("channel_msg_tip_first", false)){
				ignoreUnreadRead();
			}else{
				userconfigShareprefence.setBooleanConfig("channel_msg_tip_first", true);
				if(mMsgAlertPop==null){
					mMsgAlertPop=new ChatMsgAlertPop(this);
				}
				mMsgAlertPop.setShowContext(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mMsgAlertPop.dismiss();
					}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mMsgAlertPop.dismiss();
						ignoreUnreadRead();
					}
				}, "提醒", "未读数量提示会消失，消息不会丢失，对方也不会显示已读", "取消", "确认");
				mMsgAlertPop.showAtLocation(title_left_imagebutton, Gravity.CENTER, 0, 0);
			}
		}
	}
	/**
	 * 忽略未读数量
	 */
	private void ignoreUnreadRead(){
		// The database update runs off the main thread, and message 3 then tells the handler to
		// clear the adapter's unread display.
		new Thread(){
			@Override
			public void run() {
				super.run();
				remoteMessageDao.ignoreUnread();
				handler.sendEmptyMessage(3);
			}
		}.start();
	}
}
