package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;
import cn.elderen.client.NotificationSender;
import cn.elderen.client.NotificationSenderListener;
import cn.elderen.client.NotificationService;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.DynamicNum;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.MessageAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.ExposureDao;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.XiehouDialog;

public class MessageActivity extends Activity implements NotificationSenderListener, HttpMsg {
	private static final String TAG = "MessageActivity";
	private Button title_left_btn;// 左
	private Button title_right_btn;// 右
	private TextView title_text;// 标题
	private ListView message_lv;
	private MessageAdapter messageAdapter;
	MessageDao messageDao;
	RemoteMessageDao remoteMessageDao;
	ExposureDao exposureDao;
	private LinearLayout clear_delete_ll;
	private TextView clear_mark_tv;
	private TextView delete_message_tv;
	private List<NotificationIQ> messageVOs = new ArrayList<NotificationIQ>();
	private Handler noticeIQ = null;
	private BroadcastReceiver notificationSender;
	UserconfigShareprefence userconfigShareprefence;
	private XiehouDialog xiehouDialog;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);
		MobclickAgent.updateOnlineConfig(this);
		Commtool.addActivity(this);
		userconfigShareprefence = new UserconfigShareprefence(this);
		remoteMessageDao = new RemoteMessageDao(XiehouApplication.getInstance().getSqliteInstance(), this);
		messageDao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
		exposureDao = new ExposureDao(XiehouApplication.getInstance().getSqliteInstance());
		notificationSender = new NotificationSender(MessageActivity.this);
		// The receiver is registered here and unregistered in onDestroy, so the two must stay
		// paired.
		registerNotificationSender();
		title_text = (TextView) findViewById(R.id.title_text);
		// The initial title reflects the network state and the XMPP connection. After this, the
		// connection broadcasts keep it up to date.
		if (!this.isNetworkConnected()) {
			title_text.setText("无网络");
		} else {
			if (NotificationService.getXmpp() != null && NotificationService.getXmpp().isConnected()) {
				title_text.setText(R.string.message);
			} else {
				title_text.setText("连接中...");
			}
		}
		clear_delete_ll = (LinearLayout) findViewById(R.id.clear_delete_ll);
		clear_mark_tv = (TextView) findViewById(R.id.clear_mark_tv);
		delete_message_tv = (TextView) findViewById(R.id.delete_message_tv);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_left_btn = (Button) findViewById(R.id.title_left_btn);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setBackgroundResource(R.drawable.btn_title_right);
		title_left_btn.setText("删除");
		title_right_btn.setText("好友");
		clear_mark_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (messageAdapter.getMessageVOs().size() == 0) {
					Commtool.messageBox(MessageActivity.this, "消息列表为空");
				} else {
					OnClickListener onClickListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							clear_delete_ll.setVisibility(View.GONE);
							title_left_btn.setText("删除");
							messageAdapter.setDelete(false);
							messageAdapter.notifyDataSetChanged();
							// Marking all as read clears unread in the database, then zeroes every
							// in-memory count so the list matches without a reload.
							remoteMessageDao.ignoreUnread();
							messageVOs = messageAdapter.getMessageVOs();
							for (int i = 0; i < messageVOs.size(); i++) {
								messageVOs.get(i).setUnreadCount(0);
							}
							messageAdapter.setMessageVOs(messageVOs);
							messageAdapter.notifyDataSetChanged();
							// Other screens listen for this action to refresh the overall unread
							// count.
							Intent itIntent = new Intent("com.xiehou.action.unread");
							sendBroadcast(itIntent);
							xiehouDialog.dismiss();
						}
					};
					xiehouDialog = new XiehouDialog(MessageActivity.this, true, onClickListener, R.string.clear_mark_text, null);
					xiehouDialog.show();
				}
			}
		});
		delete_message_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (messageAdapter.getMessageVOs().size() == 0) {
					Commtool.messageBox(MessageActivity.this, "消息列表为空");
				} else {
					OnClickListener onClickListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							clear_delete_ll.setVisibility(View.GONE);
							title_left_btn.setText("删除");
							messageAdapter.setDelete(false);
							messageAdapter.notifyDataSetChanged();
							// Deleting everything clears all three stores and the adapter's list,
							// then broadcasts so the unread totals drop to zero.
							messageDao.DeleteAllMessage();
							remoteMessageDao.DeleteAllMessage();
							exposureDao.deleteExposure();
							messageAdapter.getMessageVOs().clear();
							messageAdapter.notifyDataSetChanged();
							Intent itIntent = new Intent("com.xiehou.action.unread");
							sendBroadcast(itIntent);
							xiehouDialog.dismiss();
						}
					};
					xiehouDialog = new XiehouDialog(MessageActivity.this, true, onClickListener, R.string.clear_mark_text, "确定删除全部消息？");
					xiehouDialog.show();
				}
			}
		});
		title_left_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The left button toggles delete mode. It can be entered only when the list has
				// rows, and leaving it always hides the clear/delete bar.
				if (!messageAdapter.isDelete()) {
					if (messageAdapter.getMessageVOs().size() == 0) {
						Commtool.messageBox(MessageActivity.this, "消息列表为空");
					} else {
						title_left_btn.setText("完成");
						clear_delete_ll.setVisibility(View.VISIBLE);
						messageAdapter.setDelete(true);
						messageAdapter.notifyDataSetChanged();
					}
				} else {
					clear_delete_ll.setVisibility(View.GONE);
					title_left_btn.setText("删除");
					messageAdapter.setDelete(false);
					messageAdapter.notifyDataSetChanged();
				}
			}
		});
		title_right_btn.setOnClickListener(new Button.OnClickListener() {// 创建监听对象
					public void onClick(View v) {
						MobclickAgent.onEvent(MessageActivity.this, "friends");
						Intent itIntent = new Intent(MessageActivity.this, FriendActivity.class);
						startActivity(itIntent);
					}
				});
		message_lv = (ListView) findViewById(R.id.message_lv);
		messageVOs = remoteMessageDao.getMessages();
		messageAdapter = new MessageAdapter(messageVOs, this, false);
		message_lv.setAdapter(messageAdapter);
		message_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int location, long id) {
				// Row 0 is the friend-dynamics entry, so message rows sit one place later. A list
				// row at id n maps to messageVOs index n - 1. Nothing happens while the adapter is
				// in delete mode.
				if (id >= -1 && !messageAdapter.isDelete()) {
					// Opening the dynamics screen resets the dynamics badge to 0 locally and tells
					// other screens through the dynamic_unread broadcast.
					if (location == 0) {
						if (messageAdapter.getCount() > 0) {
							messageAdapter.setCount(0);
							messageAdapter.notifyDataSetChanged();
							Intent it_1 = new Intent("com.xiehou.action.dynamic_unread");
							it_1.putExtra("dynamic_count", 0);
							sendBroadcast(it_1);
						}
						Intent it = new Intent(MessageActivity.this, FriendsDinamicActivity.class);
						startActivity(it);
					} else {
						// The row id is used as the position, so messageVOs and the adapter's rows
						// must stay in the same order.
						int position = (int) id;
						final NotificationIQ notificationIQ = messageVOs.get(position - 1);
						String messagetype = notificationIQ.getMsgType();
						int unreadcount = notificationIQ.getUnreadCount();
						if (messagetype.equals("9") || messagetype.equals("51") || messagetype.equals("52") || messagetype.equals("7") || messagetype.equals("15") || messagetype.equals("8")) {
							Intent itIntent = new Intent(MessageActivity.this, MessageDetailActivity.class);
							itIntent.putExtra("message_type", messagetype);
							startActivity(itIntent);
						} else if (messagetype.equals("22") || messagetype.equals("23") || messagetype.equals("21")) {
							Intent itIntent = new Intent(MessageActivity.this, MessageDetailActivity.class);
							itIntent.putExtra("message_type", messagetype);
							startActivity(itIntent);
						} else if (messagetype.equals("6")) {
							// 好友请求
							Intent itIntent = new Intent(MessageActivity.this, FriendActivity.class);
							itIntent.putExtra("unread", unreadcount);
							startActivity(itIntent);

							// Friend requests, praise (13) and visitors (14) are removed from the
							// list once opened. The early return skips the unread-clearing step
							// below, because the row no longer exists.
							deleteMessage(notificationIQ, position - 1);
							return;
						} else if (messagetype.equals("1") || messagetype.equals("4") || messagetype.equals("3") || messagetype.equals("2") || messagetype.equals("16") || messagetype.equals("28")) {
							// 聊天
							Intent it = new Intent(MessageActivity.this, ChattingActivity.class);
							// getDection() 0 means the message came from the other user, so the
							// chat opens with the sender. Any other value opens it with the
							// recipient.
							it.putExtra("userUid", notificationIQ.getDection() == 0 ? notificationIQ.getFromUid() : notificationIQ.getToUid());
							it.putExtra("userName", notificationIQ.getDection() == 0 ? notificationIQ.getFromUsername() : notificationIQ.getToUsername());
							it.putExtra("head_url", notificationIQ.getHead());
							// A missing distance is passed on as "0.0" so the chat screen always
							// receives a value.
							it.putExtra("dis", notificationIQ.getDis() == null ? "0.0" : notificationIQ.getDis());
							startActivity(it);
						} else if (messagetype.equals("13")) {
							Intent itIntent = new Intent(MessageActivity.this, PraiseActivity.class);
							startActivity(itIntent);

							deleteMessage(notificationIQ, position - 1);
							return;
						} else if (messagetype.equals("14")) {
							Intent itIntent = new Intent(MessageActivity.this, Visitor.class);
							startActivity(itIntent);

							deleteMessage(notificationIQ, position - 1);
							return;
						} else if (messagetype.equals("17")) {
							Intent itIntent = new Intent(MessageActivity.this, ExposureListActivity.class);
							startActivity(itIntent);
						} else if (messagetype.equals("27")) {
							Intent it = new Intent("cn.elderen.client.client.BROADCAST_CONTACT_ME");
							sendBroadcast(it);

							Intent itIntent = new Intent("com.xiehou.action.tab");
							itIntent.putExtra("tab_number", 3);
							sendBroadcast(itIntent);
						}
						// Types that stay in the list have their unread badge cleared here. This
						// updates the in-memory item, the system notification, the row view, both
						// tables and the global unread count, in that order.
						if (notificationIQ.getUnreadCount() > 0) {
							messageAdapter.getMessageVOs().get(position - 1).setUnreadCount(0);
							NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							// The notification id is the other party's uid. When getDection() is 0
							// that is the sender, otherwise the receiver. For example, a message
							// from uid 1024 is cancelled with id 1024. The uid must parse as an
							// int.
							notificationManager.cancel(notificationIQ.getDection() == 0 ? Integer.valueOf(notificationIQ.getFromUid()) : Integer.valueOf(notificationIQ.getToUid()));
							view.findViewById(R.id.unread_tv).setVisibility(View.GONE);
							messageDao.updateHead(notificationIQ);
							remoteMessageDao.UpdateMessageState(notificationIQ.getId());
							Intent itIntent = new Intent("com.xiehou.action.unread");
							sendBroadcast(itIntent);
						}
					}
				}
			}
		});
		handlerNotificationIQ();
		initHandler();
		DynamicNum dynamicNum = new DynamicNum(this, this);
		dynamicNum.getDynamicNun(SharedPreEditor.getUserInfo(this, "Uid"), userconfigShareprefence.getIntConfig("dynamic_id", 0));
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A what of 1 comes only from despatch(). Only numeric counts above zero update
				// the dynamics badge, so a zero or failed result leaves the current count
				// unchanged.
				if (msg.what == 1) {
					if (msg.obj != null) {
						String count = String.valueOf(msg.obj);
						if (Commtool.isNumeric(count)) {
							if (Integer.valueOf(count) > 0) {
								// The adapter can still be null if the request answers before
								// onCreate has created it.
								if (messageAdapter != null) {
									messageAdapter.setCount(Integer.valueOf(count));
									messageAdapter.notifyDataSetChanged();
									Intent it = new Intent("com.xiehou.action.dynamic_unread");
									it.putExtra("dynamic_count", Integer.valueOf(count));
									MessageActivity.this.sendBroadcast(it);
								}
							}
						}
					}
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A connection that is still being set up counts as connected, so the title shows "连接中..."
		// rather than "无网络".
		return (ni != null && ni.isConnectedOrConnecting());
	}

	/**
	 * The stored row is deleted first. Then the unread broadcast lets other screens recount, and
	 * finally the adapter's list entry at index is removed.
	 */
	public void deleteMessage(NotificationIQ message, int index) {
		remoteMessageDao.DeleteMessageByid(message.getId(), message.getM_id());
		Intent itIntent = new Intent("com.xiehou.action.unread");
		sendBroadcast(itIntent);
		messageAdapter.getMessageVOs().remove(index);
		messageAdapter.notifyDataSetChanged();
	}

	/**
	 * 注册广播接收消息
	 * 
	 */
	private void registerNotificationSender() {
		// These actions drive the message list reload, the per-message state, and the connection
		// text in the title.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.elderen.client.NOTIFICATION_MSG");
		filter.addAction("cn.elderen.client.NOTIFICATION_STATE");
		filter.addAction("cn.elderen.client.CONNECT_NETWORK");
		filter.addAction("cn.elderen.client.DISCONNECT_NETWORK");
		filter.addAction("cn.elderen.client.CONNECT_SUCCESS");
		filter.addAction("cn.elderen.client.CLOSE_CONNECT");
		filter.addAction("cn.elderen.client.RECONNECTION");
		registerReceiver(notificationSender, filter);
	}

	/**
	 * 取消注册广播接收消息
	 * 
	 */
	private void unregisterNotificationReceiver() {
		unregisterReceiver(notificationSender);
	}

	// 收到新消息时重新加载消息列表的Handler
	@SuppressLint("HandlerLeak")
	private void handlerNotificationIQ() {
		noticeIQ = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The handler reloads the whole list from the database for each new-message
				// broadcast, so the list always shows what is stored.
				if (remoteMessageDao == null) {
					remoteMessageDao = new RemoteMessageDao(XiehouApplication.getInstance().getSqliteInstance(), MessageActivity.this);
				}
				messageVOs = remoteMessageDao.getMessages();
				messageAdapter.setMessageVOs(messageVOs);
				messageAdapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public void receiveNotificationSenderResult(Intent iResult) {
		String action = iResult.getAction();
		Log.v(TAG, "接收消息广播意向=" + action);
		// A new message only signals a reload. The message content itself is read back from the
		// database by noticeIQ.
		if ("cn.elderen.client.NOTIFICATION_MSG".equals(action)) {
			Message iq = new Message();
			noticeIQ.sendMessage(iq);
		} else if ("cn.elderen.client.NOTIFICATION_STATE".equals(action)) {
			// A state update carries the changed NotificationIQ under the "state" extra.
			NotificationIQ notificationIQ = (NotificationIQ) iResult.getExtras().get("state");
			changeNotificationState(notificationIQ);
		} else if ("cn.elderen.client.CONNECT_NETWORK".equals(action)) {
			title_text.setText("连接中...");
		} else if ("cn.elderen.client.DISCONNECT_NETWORK".equals(action)) {
			title_text.setText("无网络");
		} else if ("cn.elderen.client.CONNECT_SUCCESS".equals(action)) {
			title_text.setText(R.string.message);
		} else if ("cn.elderen.client.CLOSE_CONNECT".equals(action)) {
			title_text.setText("通讯已断开");
		} else if ("cn.elderen.client.RECONNECTION".equals(action)) {
			title_text.setText("重连中...");
		}
	}

	private void changeNotificationState(NotificationIQ notificationIQ) {
		String state = notificationIQ.getState();
		String mobileId = notificationIQ.getM_id();
		// The update goes ahead if either field is set. Only the first row whose M_id matches is
		// changed.
		if (state != null || mobileId != null) {
			Log.v(TAG, "收到消息状态state=" + state);
			Log.v(TAG, "收到消息id=" + mobileId);
			for (int i = 0; i < messageVOs.size(); i++) {
				// This calls getM_id() on each listed message, so every row's M_id must be
				// non-null here.
				if (messageVOs.get(i).getM_id().equals(mobileId)) {
					messageVOs.get(i).setState(state);
					messageAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterNotificationReceiver();
	}

	/**
	 * This is the DynamicNum callback. It is forwarded to the main thread through the handler
	 * because it touches the adapter and views.
	 */
	@Override
	public void despatch(Object result) {
		Message message = new Message();
		message.what = 1;
		message.obj = result;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String info) {
	}
}
