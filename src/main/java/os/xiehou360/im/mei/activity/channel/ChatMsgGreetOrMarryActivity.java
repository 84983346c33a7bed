/*
 * Shows one of two message lists, chosen by the "type" intent extra: 0 shows marriage messages
 * read from the local database on a worker thread, and any other value shows greeting messages
 * loaded by an AsyncTask, sorted and given per-sender unread counts. Both modes share the messages
 * list and the single main-thread Handler. Marriage actions go through MarryOperation, whose
 * replies come back through despatch or handleErrorInfo as handler messages; the what code picks
 * which state update runs. Worker threads change messages in place and then post code 2 to redraw.
 * Broadcasts received after onCreate trigger reloads, and onDestroy announces changes to other
 * screens when change is set.
 */
package os.xiehou360.im.mei.activity.channel;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.MarryInfo;
import com.cn.nortenex.andengine.model.MemorialDayInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.marry.MarryCertificateListActivity;
import os.xiehou360.im.mei.activity.marry.MarryDiaryDetailActivity;
import os.xiehou360.im.mei.activity.marry.MarryDiaryListActivity;
import os.xiehou360.im.mei.activity.marry.MarryMemorialdayEditActivity;
import os.xiehou360.im.mei.activity.marry.MarryMemorialdayMainActivity;
import os.xiehou360.im.mei.activity.marry.MarryTitleListActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.MessageSort;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class ChatMsgGreetOrMarryActivity extends BaseActivity implements HttpMsg,IBroadcastReceiveListener,OnClickListener{
	/**
	 * Handler code that carries the list read by getMarryLocalData; the handler makes that list
	 * the new messages.
	 */
	private final int GET_MARRY_DATA_CODE = 15;
	/**
	 * Read from the "type" extra, defaulting to 0; 0 selects marriage mode, any other value
	 * selects greeting mode.
	 */
	private int mType;
	private PullToRefreshListView listview;//列表
	private ChatMarryMsgAdapter mMarryAdapter;//婚约消息
	private ChatGreetAdapter mGreetAdapter;//打招呼
	/**
	 * List shown by whichever adapter is active. Loaders replace it as a whole. Row ids and
	 * msg.arg1 values are used as indexes into whatever list is current at that moment.
	 */
	private List<NotificationIQ> messages = new ArrayList<NotificationIQ>();
	/**
	 * When true, onDestroy broadcasts the message_list and unread actions so other screens refresh
	 * their counts.
	 */
	private boolean change;//是否发生了改变
	/**
	 * Cached from the 2200 reply; once set, the certificate button reuses it and does not request
	 * it again.
	 */
	private MarryInfo marryInfo;
	UserconfigShareprefence userconfigShareprefence;
	private Handler handler;
	private BaseReceiver baseReceiver;
	/**
	 * Greeting unread count passed in by the caller. It is subtracted from the app-wide total for
	 * the header and reset to 0 after the first load.
	 */
	private int unreadCount;
	private MessageSort messageSort;
	private RemoteMessageDao remoteMessageDao;//远程数据访问对象
	private MessageDao messageDao;
	private ImageButton title_left_imagebutton;
	private ChatMsgAlertPop mMsgAlertPop;
	private ChatMsgOperationPop mMsgOperationPop;
	private ChannelMarryChooseGiftPop marryChooseGiftPop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_message);
		mType = getIntent().getIntExtra("type", 0);
		messageDao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
		remoteMessageDao = new RemoteMessageDao(XiehouApplication.getInstance().getSqliteInstance(), this);
		userconfigShareprefence = new UserconfigShareprefence(this);
		String [] fiter={"cn.elderen.client.NOTIFICATION_MSG","com.xiehou.message.greet_change"};
		baseReceiver = new BaseReceiver(this, this);
		baseReceiver.register(fiter);
		// initHandler must run before initWidget, because initWidget may start a worker that posts
		// to handler; findWidget must run first because initWidget reads those views.
		initHandler();
		findWidget();
		initWidget();
	}
	
	private void initHandler() {
		// Created on the main thread in onCreate, so every case below runs there and may touch
		// views. msg.arg1 is the row position that despatch copied from the request.
		handler = new Handler()
		{
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Codes 2 and GET_MARRY_DATA_CODE push the list into the marriage adapter after a
				// worker thread has changed it; GET_MARRY_DATA_CODE first swaps in the list it read.
				case 2:
					setUnloading();
					mMarryAdapter.setMessages(messages);
					mMarryAdapter.notifyDataSetChanged();
					break;
				case GET_MARRY_DATA_CODE:
					// Unchecked cast of the worker's result; later positions index into this new
					// list.
					messages = (List<NotificationIQ>) msg.obj;
					setUnloading();
					mMarryAdapter.setMessages(messages);
					mMarryAdapter.notifyDataSetChanged();
					break;
				// Reply to the getMarryInfo request made by the certificate button; a null payload
				// leaves marryInfo unset, so the next click requests it again.
				case 2200:
					setUnloading();
					if (msg.obj != null) {
						marryInfo = (MarryInfo)msg.obj;
						toCertificate();
					}
					break;
				case 2205:
					// Only when no level is stored (default -1) does it record level 0 and the
					// sender's uid from row msg.arg1; an existing level is kept.
					if (userconfigShareprefence.getIntValue("marryLevel", -1) < 0) {
						userconfigShareprefence.setValue_int("marryLevel", 0);
						userconfigShareprefence.setConfig("marryUid", messages.get(msg.arg1).getFromUid());
					}
					// msg.obj becomes the row id for the database write; a null payload changes
					// the row state in memory only.
					updateDataTotal(msg.arg1, "4", msg.obj != null ? String.valueOf(msg.obj): null);
					break;
				case 2206:
					updateDataTotal(msg.arg1, "3", msg.obj != null ? String.valueOf(msg.obj): null);
					break;
				case 2214:
					// These reply codes reset the stored level to -1 and clear the partner uid
					// before updating row states.
					userconfigShareprefence.setValue_int("marryLevel", -1);
					userconfigShareprefence.setConfig("marryUid", "");
					updataData(msg.arg1,"4", msg.obj != null ? String.valueOf(msg.obj): null);
					// Other rows from the same sender whose body is exactly "4" are set to "10" by
					// updateDataTotalOther.
					updateDataTotalOther(msg.arg1,"4",msg.obj != null ? String.valueOf(msg.obj): null,"4");
					break;
				case 2215:
					setUnloading();
					updataData(msg.arg1,"3",msg.obj != null ? String.valueOf(msg.obj): null);
					break;
				case 2216:
					userconfigShareprefence.setValue_int("marryLevel", -1);
					userconfigShareprefence.setConfig("marryUid", "");
					updataData(msg.arg1,"3", msg.obj != null ? String.valueOf(msg.obj): null);
					updateDataTotalOther(msg.arg1, "3", msg.obj != null ? String.valueOf(msg.obj): null,"6");
					break;
				case 2218:
					userconfigShareprefence.setValue_int("marryLevel", -1);
					userconfigShareprefence.setConfig("marryUid", "");
					updateDataTotalOther(msg.arg1, "4", msg.obj != null ? String.valueOf(msg.obj): null,"8");
					break;
				case 2219:
					setUnloading();
					updataData(msg.arg1,"3", msg.obj != null ? String.valueOf(msg.obj): null);
					break;
				case 2220:
					userconfigShareprefence.setValue_int("marryLevel", -1);
					userconfigShareprefence.setConfig("marryUid", "");
					updateDataTotalOther(msg.arg1, "3", msg.obj != null ? String.valueOf(msg.obj): null,"10");
					break;
				case 2240:
					setUnloading();
					// The type check skips any payload that is not a MemorialDayInfo, so only a
					// real detail opens the editor.
					if (msg.obj != null&&msg.obj instanceof MemorialDayInfo) {
						MemorialDayInfo memorialDayInfo = (MemorialDayInfo) msg.obj;
						Intent itIntent = new Intent(ChatMsgGreetOrMarryActivity.this, MarryMemorialdayEditActivity.class);
						itIntent.putExtra("memorialDayInfo", memorialDayInfo);
						// Memorial type 1 opens the editor with type 2, type 2 opens it with type
						// 3, and any other type opens it with type 5.
						if (memorialDayInfo.getType() == 1) {
							itIntent.putExtra("type", 2);
						}else if(memorialDayInfo.getType() == 2){
							itIntent.putExtra("type", 3);
						}
						else {
							itIntent.putExtra("type", 5);
						}
						startActivity(itIntent);
					}
					break;
				// Built by handleErrorInfo; only the text in obj is used, shown as a toast after
				// loading is cleared.
				case 100000:
					setUnloading();
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * 获取婚约本地消息
	 */
	private void getMarryLocalData(final boolean update){
		// While a loading state is active the reload is skipped, not queued, so a notification
		// that arrives during an operation does not refresh the list.
		if (!loading) {
			new Thread(){
				@Override
				public void run() {
					super.run();
					// The database is read off the main thread; the result is handed to the
					// handler so messages is only replaced on the main thread.
					final List<NotificationIQ> list=messageDao.getMarryMessageList();
					// update is true only when a type-31 notification arrives. In that case the
					// type-31 unread count is cleared, the app total is refreshed and change is
					// set.
					if (update) {
						change=true;
						remoteMessageDao.UpdateMessageUnreadCountByType(Integer.valueOf("31"));
						XiehouApplication.getInstance().unreadcount = remoteMessageDao.getUnreadCount();
					}
					handler.sendMessage(handler.obtainMessage(GET_MARRY_DATA_CODE, list));
				};
			}.start();
		}
	}

	/**
	 * 更新指定条目的状态
	 */
	private void updataData(int position, String state,String id) {
		// Runs on the main thread; the list is redrawn before the database write.
		messages.get(position).setState(state);
		mMarryAdapter.setMessages(messages);
		mMarryAdapter.notifyDataSetChanged();
		// A null id changes only the in-memory state.
		if (id != null) {
			messageDao.updateMarryMessageState(id, state);
		}
	}
	/**
	 * 更新指定条目及相关求婚条目的状态
	 */
	private void updateDataTotal(final int position, final String state,final String id) {
		// Runs on a worker thread and changes messages in place; the adapter only sees the result
		// when code 2 reaches the handler.
		new Thread(){
			@Override
			public void run() {
				super.run();
				// The target row is captured first so its sender uid can be compared against every
				// other row.
				NotificationIQ notificationIQ = messages.get(position);
				// For each other row with a "1@#" body and the same numeric sender uid, the row
				// gets the same state in memory and in the database.
				if (state.equals("3")) {//拒绝
					for (int i = 0; i < messages.size(); i++) {
						if (i != position && messages.get(i).getBody().startsWith("1@#")) {
							if (Commtool.isNumeric(notificationIQ.getFromUid())&&Commtool.isNumeric(messages.get(i).getFromUid())) {
								if (messages.get(i).getFromUid().equals(notificationIQ.getFromUid())) {
									// stringValid false means the row has no state yet; rows that
									// already have a state keep it.
									if (!Commtool.stringValid(messages.get(i).getState())) {
										messages.get(i).setState(state);
										messageDao.updateMarryMessageStateByUid(messages.get(i).getId(), state, messages.get(i).getFromUid());
									}
								}
							}
						}
					}
				}else if (state.equals("4")) {//同意
					// For each other pending "1@#" row, rows from the same sender get "4" and rows
					// from any other sender get "3", written to the database only. Example: target
					// A from uid 7, B from 7, C from 9, all pending: B becomes 4 and C becomes 3
					// in the database, while in memory only A changes.
					for (int i = 0; i < messages.size(); i++) {
						if (i != position) {
							if (Commtool.stringValid(messages.get(i).getBody())&&messages.get(i).getBody().startsWith("1@#")) {
								if (messages.get(i).getFromUid().equals(notificationIQ.getFromUid())) {
									if (!Commtool.stringValid(messages.get(i).getState())) {
										messageDao.updateMarryMessageStateByUid(messages.get(i).getId(), state, messages.get(i).getFromUid());
									}
								}else {
									if (!Commtool.stringValid(messages.get(i).getState())) {
										messageDao.updateMarryMessageStateByUid(messages.get(i).getId(), "3", messages.get(i).getFromUid());
									}
								}
							}
						}
					}
				}
				// The target row is set after the loop, so the loops above see its old state.
				messages.get(position).setState(state);
				if (id != null) {
					messageDao.updateMarryMessageState(id, state);
				}
				// Code 2 pushes the changed list into the marriage adapter on the main thread.
				handler.sendEmptyMessage(2);
			};
		}.start();
	}
	/**
	 * 更新指定条目状态，并把同一用户的同类消息标记为已处理
	 */
	private void updateDataTotalOther(final int position, final String state,final String id,final String body) {
		// Worker-thread update: every other row whose body equals body and whose numeric sender
		// uid matches the target row is set to "10" in memory and in the database. Example: for
		// body "6" and a target row from uid 5, the other rows from uid 5 with body "6" become 10.
		new Thread(){
			@Override
			public void run() {
				super.run();
				NotificationIQ notificationIQ = messages.get(position);
				for (int i = 0; i < messages.size(); i++) {
					if (i != position) {
						if (body.equals(messages.get(i).getBody())) {
							if (Commtool.isNumeric(notificationIQ.getFromUid())&&Commtool.isNumeric(messages.get(i).getFromUid())) {
								if (messages.get(i).getFromUid().equals(notificationIQ.getFromUid())) {
									messages.get(i).setState("10");
									messageDao.updateMarryMessageStateByUid(messages.get(i).getId(), "10", messages.get(i).getFromUid());
								}
							}
						}
					}
				}
				messages.get(position).setState(state);
				if (id != null) {
					messageDao.updateMarryMessageState(id, state);
				}
				handler.sendEmptyMessage(2);
			};
		}.start();
	}
	/**
	 * 查找控件
	 */
	private void findWidget() {
		listview = (PullToRefreshListView)findViewById(R.id.message_list);
		title_tv = (TextView)findViewById(R.id.title_tv);
		title_right_tv = (TextView)findViewById(R.id.title_right_tv);
		title_left_tv = (TextView)findViewById(R.id.title_left_tv);
		title_left_imagebutton=(ImageButton)findViewById(R.id.title_left_imagebutton);
		unread_count_tv = (TextView)findViewById(R.id.unread_count_tv);
	}

	private void initWidget() {
		if (mType == 0) {
			title_left_imagebutton.setVisibility(View.VISIBLE);
			title_left_imagebutton.setOnClickListener(this);
			title_left_tv.setVisibility(View.GONE);
			title_right_tv.setVisibility(View.GONE);
			unread_count_tv.setVisibility(View.GONE);
			title_tv.setText("婚姻消息");
			mMarryAdapter = new ChatMarryMsgAdapter(this);
			mMarryAdapter.setGreetOrMarryActivity(this);
			// The load posts its result asynchronously, so setAdapter below runs before the list
			// arrives.
			getMarryLocalData(false);
			listview.setAdapter(mMarryAdapter);
		}else {
			title_left_imagebutton.setVisibility(View.GONE);
			title_left_tv.setVisibility(View.VISIBLE);
			title_left_tv.setOnClickListener(this);
			title_right_tv.setVisibility(View.VISIBLE);
			title_right_tv.setOnClickListener(this);
			title_right_tv.setText(R.string.clear);
			unread_count_tv.setVisibility(View.VISIBLE);
			title_tv.setText("打招呼");
			unreadCount = getIntent().getIntExtra("unreadCount", 0);
			messageSort = new MessageSort();
			mGreetAdapter = new ChatGreetAdapter(this);
			listview.setAdapter(mGreetAdapter);
			// Broadcast and nearby-contact counts are excluded from the header. Example: total 20,
			// unreadCount 5, broadcast 2 plus nearby 1 shows 12.
			int not = userconfigShareprefence.getIntConfig("broadcast_count", 0)+userconfigShareprefence.getIntConfig("near_broadcast_contact_count", 0);
			setUnreadCountText(XiehouApplication.getInstance().unreadcount - unreadCount - not);
			new getDataTask().execute();
		}
		
		listview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, not position, indexes messages; rows with a negative id are ignored.
				if (id >=0) {
					final int index = (int) id;
					if (mMsgOperationPop == null) {
						mMsgOperationPop = new ChatMsgOperationPop(ChatMsgGreetOrMarryActivity.this);
					}
					mMsgOperationPop.showDelete(getDeleteClickListener(index));
					mMsgOperationPop.showAtLocation(title_tv, Gravity.BOTTOM, 0, 0);
				}
				// Returning true consumes the long press so the item click does not also fire.
				return true;
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (id < 0) {
					return;
				}
				// Marriage rows act through the listeners built by getOnClickListener, not through
				// row clicks.
				if (mType == 0) {
					return;
				}
				change=true;
				int index = (int) id;
				NotificationIQ messageIq = messages.get(index);
				// Only unread rows adjust counts: the app total is reduced, the counts are stored,
				// the list is resorted and the sender's notification is cancelled.
				if (messageIq.getUnreadCount()>0) {
					int not = userconfigShareprefence.getIntConfig("broadcast_count", 0)+userconfigShareprefence.getIntConfig("near_broadcast_contact_count", 0);
					// Clamped at zero. Example: total 3 with 5 unread on the row gives 0, not -2.
					XiehouApplication.getInstance().unreadcount=XiehouApplication.getInstance().unreadcount-messageIq.getUnreadCount()>0?XiehouApplication.getInstance().unreadcount-messageIq.getUnreadCount():0;
					setUnreadCountText(XiehouApplication.getInstance().unreadcount-not);
					remoteMessageDao.updateSayhiUnreadCount(messageIq.getUnreadCount());
					messageDao.updateSayhiUnreadCount(messageIq.getFromUid());
					
					messages.get(index).setUnreadCount(0);
					// Resorting after zeroing can move the row; messageIq was captured before the
					// sort, so the intent below still uses the clicked message.
					Collections.sort(messages,messageSort);
					mGreetAdapter.notifyDataSetChanged();
					
					if (Commtool.isNumeric(messageIq.getFromUid())) {
						NotificationManager notificationManager = (NotificationManager) ChatMsgGreetOrMarryActivity.this
								.getSystemService(NOTIFICATION_SERVICE);
						// The notification id is the sender uid parsed as an int, which is why
						// isNumeric guards this call.
						notificationManager.cancel(Integer.valueOf(messageIq.getFromUid()));
					}
				}
				
				Intent it = new Intent(ChatMsgGreetOrMarryActivity.this, ChatPersonActivity.class);
				it.putExtra("uid", messageIq.getFromUid());
				it.putExtra("name", messageIq.getFromUsername());
				it.putExtra("dis", messageIq.getDis()==null ? "-1" : messageIq.getDis());
				it.putExtra("greet", true);
				it.putExtra("from_message", true);
				it.putExtra("head", messageIq.getHead());
				it.putExtra("vipLevel",messageIq.getVipCode());
				it.putExtra("other_msg",getIntent().getBooleanExtra("other_msg", false));
				startActivity(it);
			}
		});
		
		findViewById(R.id.parent_rl).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An ACTION_UP touch above the top of parent_ll closes the screen; the listener
				// consumes every touch on this layout.
				int height0 = findViewById(R.id.parent_ll).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height0) {
						setResult(RESULT_OK);
						finish();
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * index is captured at long-press time and used as a list index when Delete is tapped.
	 */
	private OnClickListener getDeleteClickListener(final int index) {
		return new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mMsgOperationPop.dismiss();
				// The message is captured before removal so its id or uid is still available for
				// the database delete.
				NotificationIQ message = messages.get(index);
				if (mType == 0) {
					messages.remove(index);
					mMarryAdapter.setMessages(messages);
					mMarryAdapter.notifyDataSetChanged();
					messageDao.deleteOneMarryMessage(message.getId());
					// When the last marriage row is deleted, the remote marriage entry is deleted
					// too and the screen closes with change set.
					if (messages.size()==0) {
						remoteMessageDao.DeleteMarryMessage();
						change = true;
						setResult(RESULT_OK);
						finish();
					}
				}else {
					messages.remove(index);
					Collections.sort(messages,messageSort);
					mGreetAdapter.setMessages(messages);
					mGreetAdapter.notifyDataSetChanged();
					// Greeting rows are deleted by sender uid, so every stored greeting from that
					// sender goes.
					messageDao.DeleteSayHiMessageByUid(message.getFromUid());
					if (messages.size()==0) {
						remoteMessageDao.DeleteSayhiMessage();
						setResult(RESULT_OK);
						finish();
					}
				}
			}
		};
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key down sets the result and finishes; the event is still passed to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_tv:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.title_right_tv://清空消息
			if (mMsgAlertPop == null) {
				mMsgAlertPop = new ChatMsgAlertPop(ChatMsgGreetOrMarryActivity.this);
			}
			mMsgAlertPop.setShowContext(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mMsgAlertPop.dismiss();
				}
			}, clearListener, "提醒", "确定要删除所有招呼信息吗?", "取消", "确认");
			mMsgAlertPop.showAtLocation(title_left_imagebutton, Gravity.CENTER, 0, 0);
			break;
		case R.id.title_left_imagebutton:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Replaces the default exit animation on every path that calls finish.
		overridePendingTransition(0,R.anim.slide_out_to_bottom);
	}
	
	/**
	 * Reads greeting messages and a per-uid unread map in the background and writes each count
	 * into the matching message; onPostExecute swaps the list in on the main thread.
	 */
	class getDataTask extends AsyncTask<Void, Void, Void>{
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		List<NotificationIQ> list;
		@Override
		protected Void doInBackground(Void... params) {
			list=messageDao.getSayHiMessages();
			map = messageDao.getSayhiCount();
			for (int i = 0; i < list.size(); i++) {
				// Senders with no map entry keep their current unread count.
				if (map.get(list.get(i).getFromUid()) != null) {
					list.get(i).setUnreadCount(map.get(list.get(i).getFromUid()));
				}
			}
			return null;
		}
			
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			messages=list;
			Collections.sort(messages,messageSort);
			mGreetAdapter.setMessages(messages);
			mGreetAdapter.notifyDataSetChanged();
			// If the caller reported unread items but the map sums to less than 1, the remote
			// greeting count is cleared and the other screens are told. unreadCount is then
			// zeroed, so later reloads skip this check.
			if (unreadCount>0) {//如果有未读信息
				Iterator<String> iter= map.keySet().iterator();
				int count=0;
				while (iter.hasNext()) {
					String key = iter.next();
					// Sums every sender's count. Example: {a:2, b:0} gives 2, so nothing is
					// cleared.
					count=count+map.get(key);
				}
				if (count<1) {
					remoteMessageDao.clearSayHiUnreadcount();
					Intent it = new Intent("com.xiehou.action.message_list");
					sendBroadcast(it);
					Intent bootom_unread_it = new Intent("com.xiehou.action.unread");
					sendBroadcast(bootom_unread_it);
					int not = userconfigShareprefence.getIntConfig("broadcast_count", 0)+userconfigShareprefence.getIntConfig("near_broadcast_contact_count", 0);
					setUnreadCountText(XiehouApplication.getInstance().unreadcount-not);
				}
				unreadCount = 0;
			}
			// An empty list removes the remote greeting entry and closes the screen.
			if (messages.size()==0) {
				remoteMessageDao.DeleteSayhiMessage();
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onReceive(Intent intent) {
		if ("cn.elderen.client.NOTIFICATION_MSG".equals(intent.getAction())) {
			NotificationIQ notificationIQ = (NotificationIQ) intent.getExtras().get("notificationEntity");
			// Marriage mode reloads, with unread clearing, only for msgType "31".
			if (mType == 0 && notificationIQ.getMsgType().equals("31")) {
				getMarryLocalData(true);
			}
			// Greeting mode reloads for msgType 51, 52, 53, 54 or 34; other types are ignored.
			if (mType != 0 && (notificationIQ.getMsgType().equals("51")||notificationIQ.getMsgType().equals("52")||notificationIQ.getMsgType().equals("53")||notificationIQ.getMsgType().equals("54")||notificationIQ.getMsgType().equals("34"))) {
				new getDataTask().execute();
			}
		}
		
		// greet_change also reloads the list, but only in greeting mode.
		if(mType != 0 && "com.xiehou.message.greet_change".equals(intent.getAction())){
			new getDataTask().execute();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler!=null) {
			// Drops pending worker and network results so the handler does not touch views after
			// destroy.
			handler.removeCallbacksAndMessages(null);
		}
		if (baseReceiver!=null) {
			unregisterReceiver(baseReceiver);
		}
		// Tells the other screens to refresh only if something here changed counts or contents.
		if (change) {
			Intent it = new Intent("com.xiehou.action.message_list");
			sendBroadcast(it);
			Intent bootom_unread_it = new Intent("com.xiehou.action.unread");
			sendBroadcast(bootom_unread_it);
		}
	}
	/**
	 * 获取结婚响应事件
	 */
	public OnClickListener getOnClickListener(final int type,final NotificationIQ notificationIQ,final int postion){
		// Builds the listener for a marriage row button. type picks the action; postion is passed
		// on to network calls so the reply's arg1 points back at the row.
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (type) {
				case 1:
					// The body is split on "@#" and the second part is parsed as gift JSON; any
					// parse failure is swallowed and nothing is shown.
					String [] type_contnt = notificationIQ.getBody().split("@#");
					if (type_contnt.length>1) {
						try {
							JSONObject jsonObject= new JSONObject(type_contnt[1]);
							GiftInfo giftInfo = new GiftInfo();
							giftInfo.parsingGiftInfoMessage(jsonObject);
							if (marryChooseGiftPop == null) {
								marryChooseGiftPop = new ChannelMarryChooseGiftPop(ChatMsgGreetOrMarryActivity.this);
							}
							// The two buttons send request types 4 and 3, whose replies arrive as
							// handler codes 2206 and 2205.
							marryChooseGiftPop.showGiftDialog(giftInfo, getOperationClickListener(4, postion, notificationIQ, 2206), getOperationClickListener(3, postion, notificationIQ, 2205),notificationIQ.getFromUsername() + "手持戒指，单膝跪地向你求婚");
							marryChooseGiftPop.setAnimationStyle(R.style.popwin_anim_style);
							marryChooseGiftPop.showAtLocation((View) findViewById(R.id.parent_rl), Gravity.NO_GRAVITY, 0, 80);
						} catch (Exception e) {
						}
					}
					break;
				case 6:
					if (mMsgAlertPop == null) {
						mMsgAlertPop = new ChatMsgAlertPop(ChatMsgGreetOrMarryActivity.this);
					}
					mMsgAlertPop.setShowContext(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mMsgAlertPop.dismiss();
						}
					}, getOperationClickListener(14, postion, notificationIQ, 2216), "强制解除婚约", "强制解除需要花费"+userconfigShareprefence.getAppInfo_Int("relieve_price", 100)+(userconfigShareprefence.getAppInfo_Int("relieve_costType", 2) == 2?"钻石":"魔豆")+"手续费，是否强制解除？", "取消", "强制解除");
					mMsgAlertPop.showAtLocation(title_left_imagebutton, Gravity.CENTER, 0, 0);
					break;
				case 10:
					if (mMsgAlertPop == null) {
						mMsgAlertPop = new ChatMsgAlertPop(ChatMsgGreetOrMarryActivity.this);
					}
					mMsgAlertPop.setShowContext(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mMsgAlertPop.dismiss();
						}
					}, getOperationClickListener(18, postion, notificationIQ, 2220),"强制离婚", "强制离婚需要花费"+userconfigShareprefence.getAppInfo_Int("divoce_price", 200)+(userconfigShareprefence.getAppInfo_Int("divoce_costType", 2) == 2?"钻石":"魔豆")+"手续费，是否强制离婚？", "取消", "强制离婚");
					mMsgAlertPop.showAtLocation(title_left_imagebutton, Gravity.CENTER, 0, 0);
					break;
				case 12:
					Intent it = new Intent(ChatMsgGreetOrMarryActivity.this, MarryDiaryListActivity.class);
					it.putExtra("tid", notificationIQ.getFromUid());
					startActivity(it);
					break;
				case 21://个人资料
					toPersonalView(notificationIQ);
					break;
				case 30:
					toMemorialDayView(notificationIQ.getFromUid());
					break;
				case 31://纪念日
					toMemorialDayDetailVeiw(notificationIQ);
					break;
				case 52://查看证书
					// With no cached info, the request's 2200 reply opens the certificate once the
					// info arrives.
					if (marryInfo == null) {
						MarryOperation marryOperation = new MarryOperation(getApplicationContext(), ChatMsgGreetOrMarryActivity.this, 2200);
						marryOperation.getMarryInfo(getMyUid(), null,getLoginKey(), true);
					}else {
						toCertificate();
					}
					break;
				case 57://称号列表
					// The title list opens only when the stored level is above 0.
					if (userconfigShareprefence.getIntValue("marryLevel", -1) > 0) {
						Intent titleIntent = new Intent(ChatMsgGreetOrMarryActivity.this, MarryTitleListActivity.class);
						titleIntent.putExtra("tid", notificationIQ.getFromUid());
						startActivity(titleIntent);
					}else {
						XiehouApplication.getInstance().showToast("当前还未结婚");
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * 查看证书
	 */
	private void toCertificate() {
		// Callers ensure marryInfo is set: the handler checks the payload, and the button checks
		// the cache.
		if (marryInfo.getMarryLevel()>0) {
			Intent itIntent = new Intent(ChatMsgGreetOrMarryActivity.this, MarryCertificateListActivity.class);
			itIntent.putExtra("marryInfo", marryInfo);
			startActivity(itIntent);
		}else {
			XiehouApplication.getInstance().showToast("当前还未结婚");
		}
	}
	
	/**
	 * 查看个人资料
	 */
	private void toPersonalView(NotificationIQ notificationIQ) {
		// Non-numeric sender uids are ignored; the user's own uid opens the self profile instead
		// of the other-user profile.
		if (Commtool.isNumeric(notificationIQ.getFromUid())) {
			if (notificationIQ.getFromUid().equals(getMyUid())) {
				Intent it = new Intent(ChatMsgGreetOrMarryActivity.this, UserInfoSelfActivity.class);
				startActivity(it);
			}else {
				UserInfo userInfo = new UserInfo();
				userInfo.setUid(notificationIQ.getFromUid());
				userInfo.setName(notificationIQ.getFromUsername());
				userInfo.setHead(notificationIQ.getHead());
				Intent it = new Intent(ChatMsgGreetOrMarryActivity.this, UserInfoOtherActivity.class);
				it.putExtra("userInfo", userInfo);
				startActivity(it);
			}
		}
	}

	/**
	 * 纪念日
	 */
	private void toMemorialDayView(String tid) {
		// The memorial list opens only when the stored marriage level is above 0; otherwise a
		// toast is shown.
		if (userconfigShareprefence.getIntValue("marryLevel", -1) > 0) {
			Intent it = new Intent(ChatMsgGreetOrMarryActivity.this, MarryMemorialdayMainActivity.class);
			it.putExtra("tid", tid);
			startActivity(it);
		}else{
			XiehouApplication.getInstance().showToast("当前还未结婚");
		}
	}
	/**
	 * 查看纪念日详情
	 */
	public void toMemorialDayDetailVeiw(NotificationIQ notificationIQ){
		// A numeric third "@#" part is requested as a memorial detail with reply 2240; any other
		// body falls back to the memorial list.
		String [] type_contnt = notificationIQ.getBody().split("@#");
		if (type_contnt.length>2) {
			if (Commtool.isNumeric(type_contnt[2])) {
				setLoading(R.string.loading_data, "正在加载数据，请稍后...");
				MarryOperation marryOperation = new MarryOperation(getApplicationContext(), ChatMsgGreetOrMarryActivity.this, 2240);
				marryOperation.memorialDetailInfo(getMyUid(), getLoginKey(),Integer.valueOf(type_contnt[2]), notificationIQ.getFromUid());
			}
			else {
				toMemorialDayView(notificationIQ.getFromUid());
			}
		}else {
			toMemorialDayView(notificationIQ.getFromUid());
		}
	}
	
	/**
	 * 婚约操作按钮点击事件
	 */
	public OnClickListener getOperationClickListener(final int requestType,final int postion,
			final NotificationIQ notificationIQ,final int myType){
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popups are dismissed even when a request is already running.
				if (marryChooseGiftPop!=null) {
					marryChooseGiftPop.dismiss();
				}
				if(mMsgAlertPop!=null){
					mMsgAlertPop.dismiss();
				}
				// Taps during loading send nothing, so a double tap cannot send two requests.
				if (!loading) {
					setLoading(R.string.loading_data, "正在加载数据，请稍后...");
					MarryOperation marryOperation = new MarryOperation(getApplicationContext(), ChatMsgGreetOrMarryActivity.this, myType);
					// postion is passed so that despatch returns it as msg.arg1 for the row
					// update.
					marryOperation.marryAction(getMyUid(), notificationIQ.getFromUid(), requestType, getLoginKey(), -1, postion, notificationIQ.getId(),-1);
				}
			}
		};
	}
	/**
	 * Opens the diary detail only when content is numeric; any other content does nothing.
	 */
	public OnClickListener getDiaryClick(final String content,final String tid){
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Commtool.isNumeric(content)) {
					Intent it = new Intent(ChatMsgGreetOrMarryActivity.this, MarryDiaryDetailActivity.class);
					it.putExtra("id", Integer.valueOf(content));
					it.putExtra("tid", tid);
					it.putExtra("from_message", true);
					startActivity(it);
				}
			}
		};
	}
	
	/**
	 * Deletes all greeting messages locally and remotely, sets change and closes the screen.
	 */
	private OnClickListener clearListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mMsgAlertPop.dismiss();
			change=true;
			messageDao.DeleteSayHiMessage();
			remoteMessageDao.DeleteSayhiMessage();
			setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	public void despatch(Object obj, Object extra1, Object extra2,int what,int extra4,int position) {
		Message message = new Message();
		message.what=what;
		message.arg1=position;
		message.obj=obj;
		handler.sendMessage(message);
	}
	@Override
	public void handleErrorInfo(String info,int code,int type) {
		 Message message = new Message();
		 message.arg1=code;
		 message.arg2=type;
		 message.obj=info;
		 message.what=100000;
		 handler.sendMessage(message);
	}
}
