/*
 * Shows marriage notifications read from the local message database in a pull-to-refresh list, and
 * lets the user answer them. onCreate builds the DAOs, widgets and a main-thread Handler,
 * registers for push and unread broadcasts, and loads the list on a worker thread that hands it
 * back as a LOCALDATA message. The adapter splits each message body into a numeric type code and
 * optional content, which decide the row text and buttons. Button taps start MarryOperation
 * requests; their replies reach despatch or handleErrorInfo and become Handler messages keyed by
 * request code. Those messages update row states, the stored "marryLevel"/"marryUid" preferences
 * and the database, and set change so onDestroy broadcasts refreshes.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.MarryInfo;
import com.cn.nortenex.andengine.model.MemorialDayInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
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
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.MarryChooseGiftDialog;
import os.xiehou360.im.mei.widget.UserNameTextView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 婚姻通知
 */
public class MessageMarryActivity extends BaseActivity implements
		OnClickListener, IBroadcastReceiveListener, HttpMsg {

	private PullToRefreshListView listview;

	// 数据库操作
	private RemoteMessageDao remoteMessageDao;
	private MessageDao messageDao;

	/**
	 * 是否当前页面改变了 true -- Activity打开时 改变了 false -- 没改变 用来刷新上一个页面
	 */
	private boolean change;

	/**
	 * The activity's working list. LOCALDATA replaces it with a new list object, and the adapter
	 * keeps its own reference, so each replacement must be followed by
	 * marryMessageAdapter.setMessages. Worker threads in updateDataTotal and updateDataTotalOther
	 * also read rows from it and change their state.
	 */
	private List<NotificationIQ> messages = new ArrayList<NotificationIQ>();

	private MarryMessageAdapter marryMessageAdapter;

	/**
	 * Removes every pending Handler message, so no queued load result or request reply is handled
	 * after destruction. It then unregisters the receiver, and broadcasts list and unread
	 * refreshes only if something changed here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// A null token matches all callbacks and messages, whatever their what code.
			handler.removeCallbacksAndMessages(null);
		}
		if (baseReceiver != null) {
			unregisterReceiver(baseReceiver);
		}
		if (change) {
			// 刷新上一个列表
			Intent it = new Intent(
					"com.xiehou.action.message_list");
			sendBroadcast(it);

			// 刷新所有未读数量
			Intent bootom_unread_it = new Intent(
					"com.xiehou.action.unread");
			sendBroadcast(bootom_unread_it);
		}
	}

	/**
	 * Handler code for a finished local load. The other codes the Handler uses are 2, the 22xx
	 * request codes given to MarryOperation, 2240 and 100000, so a new code must not reuse any of
	 * these.
	 */
	private final int LOCALDATA = 1;
	private BaseReceiver baseReceiver;

	/**
	 * Filled by the 2200 reply. Once it is set, the certificate button opens the certificate list
	 * directly instead of asking the server again.
	 */
	private MarryInfo marryInfo;

	/**
	 * Order matters here: initWidget creates the adapter and initHandler creates the Handler
	 * before getLocalData starts the worker thread, which posts to handler and whose result is
	 * pushed into the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		baseReceiver = new BaseReceiver(this, this);
		userconfigShareprefence = new UserconfigShareprefence(
				getApplicationContext());

		messageDao = new MessageDao(XiehouApplication.getInstance()
				.getSqliteInstance());
		remoteMessageDao = new RemoteMessageDao(XiehouApplication.getInstance()
				.getSqliteInstance(), getApplicationContext());

		initWidget();
		initHandler();
		// The two broadcast actions onReceive reacts to: a new push notification and an
		// unread-count refresh.
		String[] fiter = new String[] {
				"cn.elderen.client.NOTIFICATION_MSG",
				"com.xiehou.action.unread_notification" };
		baseReceiver.register(fiter);
		// false means the first load neither marks the page as changed nor rewrites unread counts.
		getLocalData(false);
	}

	/**
	 * Created in initHandler on the main thread, so handleMessage runs on the UI thread even when
	 * worker threads or request callbacks post to it.
	 */
	private Handler handler;

	private CommDialog commDialog;
	private CommListviewDialog commListviewDialog;
	private MarryChooseGiftDialog marryChooseGiftDialog;

	/**
	 * Holds "marryLevel" and "marryUid". The Handler writes level -1 and an empty uid when a
	 * marriage or engagement ends, and level 0 plus the proposer's uid when a proposal is accepted
	 * while the level is below zero. Several buttons are enabled only when the level is above 0.
	 */
	UserconfigShareprefence userconfigShareprefence;

	private void initWidget() {
		// findTitleView must run first, because the title_* views used below are assigned by it.
		findTitleView();
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setText(R.string.message);
		title_tv.setText("婚姻消息");
		title_left_tv.setOnClickListener(this);
		marryMessageAdapter = new MarryMessageAdapter(messages);
		listview.setAdapter(marryMessageAdapter);
		// Uses id rather than position: getItemId returns the adapter position, so id indexes
		// messages directly. A negative id is ignored. The handler returns true, which consumes
		// the long press.
		listview.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (id >= 0) {
					final int index = (int) id;
					if (commListviewDialog == null) {
						commListviewDialog = new CommListviewDialog(
								MessageMarryActivity.this);
					}
					commListviewDialog.showDialogList(getResources()
							.getStringArray(R.array.delete_message),
							R.string.delete_message);
					// The delete listener captures this index now, so it deletes the row that was
					// long-pressed when the dialog opened.
					commListviewDialog.setOnitemClick(getDeleteOnItemClickListener(index));
				}
				return true;
			}
		});
	}

	/**
	 * Whichever dialog entry is tapped, the row at index is deleted, because position is never
	 * consulted. The row is removed from memory and the adapter first, then from the database. If
	 * the list becomes empty, the category entry is deleted too and the activity finishes, and
	 * onDestroy then broadcasts because change is set.
	 */
	private OnItemClickListener getDeleteOnItemClickListener(final int index) {
		return new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				commListviewDialog.dismiss();
				// The row is fetched before it is removed so its id is still available for the
				// database delete.
				NotificationIQ message = messages.get(index);
				messages.remove(index);

				marryMessageAdapter.setMessages(messages);
				marryMessageAdapter.notifyDataSetChanged();
				// 删除本地数据内容
				messageDao.deleteOneMarryMessage(message.getId());
				// 若列表已经没有内容，则删除列表，并刷新上级页面
				if (messages.size() == 0) {
					// Removes this category's entry from the remote message list, so the previous
					// page drops it after the refresh broadcast.
					remoteMessageDao.DeleteMarryMessage();
					change = true;
					finish();
				}
			}
		};
	}

	/** 获取本地缓存的数据 */
	private void getLocalData(final boolean update) {
		if (!loading) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					// Reads the database on a worker thread into a new list; the LOCALDATA
					// message hands it to the main thread, which swaps it in for the activity
					// and the adapter.
					final List<NotificationIQ> list = messageDao.getMarryMessageList();
					if (update) {
						change = true;
						// 更新此类消息的未读数量
						remoteMessageDao
								.UpdateMessageUnreadCountByType(Integer.valueOf("31"));
						// 更新全部未读数量
						XiehouApplication.getInstance().unreadcount = remoteMessageDao
								.getUnreadCount();
					}
					// The list travels in msg.obj and is installed on the main thread by the
					// LOCALDATA case.
					handler.sendMessage(handler.obtainMessage(LOCALDATA, list));
				}
			}.start();
		}
	}

	/** 处理异步返回的数据消息 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOCALDATA:
					// Unchecked cast: this object is the list posted by getLocalData.
					messages = (List<NotificationIQ>) msg.obj;
					setUnloading();
					setUnreadCount();
					marryMessageAdapter.setMessages(messages);
					marryMessageAdapter.notifyDataSetChanged();
					break;
				// 后台线程修改状态后刷新列表
				case 2:
					setUnloading();
					marryMessageAdapter.setMessages(messages);
					marryMessageAdapter.notifyDataSetChanged();
					break;

				// Reply to the getMarryInfo request from the certificate button. A null result
				// leaves marryInfo as it was and opens nothing.
				case 2200:
					setUnloading();
					if (msg.obj != null) {
						marryInfo = (MarryInfo) msg.obj;
						toCertificate();
					}
					break;

				// 同意求婚
				case 2205:
					// Only records a new engagement when no level is stored. Example: level -1 and
					// row 2 accepted: level becomes 0 and marryUid becomes row 2's fromUid. With
					// level 0 or higher, nothing changes.
					if (userconfigShareprefence.getIntValue("marryLevel", -1) < 0) {
						userconfigShareprefence.setValue_int("marryLevel", 0);
						userconfigShareprefence.setConfig("marryUid",
								messages.get(msg.arg1).getFromUid());
					}
					// State "4" marks the row as accepted. updateDataTotal also settles the other
					// pending proposals: see that method.
					updateDataTotal(
							msg.arg1,
							"4",
							msg.obj == null ? null : String.valueOf(msg.obj));
					break;
				// 拒绝求婚
				case 2206:
					updateDataTotal(
							msg.arg1,
							"3",
							msg.obj == null ? null : String.valueOf(msg.obj));
					break;
				// 同意解约
				case 2214:
					userconfigShareprefence.setValue_int("marryLevel", -1);
					userconfigShareprefence.setConfig("marryUid", "");
					updataData(
							msg.arg1,
							"4",
							msg.obj == null ? null : String.valueOf(msg.obj));
					updateDataTotalOther(
							msg.arg1,
							"4",
							msg.obj == null ? null : String.valueOf(msg.obj),
							"4");
					break;
				// 拒绝解约
				case 2215:
					// Refusing only changes this row, so it clears loading itself instead of
					// waiting for message 2.
					setUnloading();
					updataData(
							msg.arg1,
							"3",
							msg.obj == null ? null : String.valueOf(msg.obj));
					break;
				// 强制解除婚约
				case 2216:
					userconfigShareprefence.setValue_int("marryLevel", -1);
					userconfigShareprefence.setConfig("marryUid", "");
					updataData(
							msg.arg1,
							"3",
							msg.obj == null ? null : String.valueOf(msg.obj));
					updateDataTotalOther(
							msg.arg1,
							"3",
							msg.obj == null ? null : String.valueOf(msg.obj),
							"6");
					break;

				// 拒绝离婚
				case 2219:
					setUnloading();
					updataData(
							msg.arg1,
							"3",
							msg.obj == null ? null : String.valueOf(msg.obj));
					break;
				// 同意离婚
				case 2218:
					userconfigShareprefence.setValue_int("marryLevel", -1);
					userconfigShareprefence.setConfig("marryUid", "");
					updateDataTotalOther(
							msg.arg1,
							"4",
							msg.obj == null ? null : String.valueOf(msg.obj),
							"8");
					break;
				// 强制离婚
				case 2220:
					userconfigShareprefence.setValue_int("marryLevel", -1);
					userconfigShareprefence.setConfig("marryUid", "");
					updateDataTotalOther(
							msg.arg1,
							"3",
							msg.obj == null ? null : String.valueOf(msg.obj),
							"10");
					break;
				// The memorial type is mapped to an editor type extra: 1 becomes 2, 2 becomes 3,
				// any other value becomes 5. Example: a MemorialDayInfo with type 2 opens the
				// editor with type 3.
				case 2240:
					setUnloading();
					if (msg.obj != null
							&& msg.obj instanceof MemorialDayInfo) {
						MemorialDayInfo memorialDayInfo = (MemorialDayInfo) msg.obj;
						Intent itIntent = new Intent(MessageMarryActivity.this,
								MarryMemorialdayEditActivity.class);
						itIntent.putExtra("memorialDayInfo", memorialDayInfo);
						if (memorialDayInfo.getType() == 1) {
							itIntent.putExtra("type", 2);
						} else if (memorialDayInfo.getType() == 2) {
							itIntent.putExtra("type", 3);
						} else {
							itIntent.putExtra("type", 5);
						}
						startActivity(itIntent);
					}
					break;
				// Built by handleErrorInfo. Only the error text is shown; the code and type in
				// arg1 and arg2 are not read here.
				case 100000:
					setUnloading();
					XiehouApplication.getInstance().showToast(
							String.valueOf(msg.obj));
					break;
				}
			}
		};
	}

	/**
	 * 跳转到证书界面
	 */
	private void toCertificate() {
		if (marryInfo.getMarryLevel() > 0) {
			Intent itIntent = new Intent(this,
					MarryCertificateListActivity.class);
			itIntent.putExtra("marryInfo", marryInfo);
			startActivity(itIntent);
		} else {
			XiehouApplication.getInstance().showToast("当前还未结婚");
		}
	}

	/** 修改 数据内容 */
	private void updataData(int position, final String state, final String id) {
		messages.get(position).setState(state);
		marryMessageAdapter.setMessages(messages);
		marryMessageAdapter.notifyDataSetChanged();
		if (id != null) {// 修改本地数据库内当条消息的数据内容
			messageDao.updateMarryMessageState(id, state);
		}
	}

	/** 处理 数据修改内容 */
	private void updateDataTotal(final int position, final String state,
			final String id) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				NotificationIQ notificationIQ = messages.get(position);
				if (state.equals("3")) {// 拒绝
					// 对求婚消息内的其他消息进行状态设置
					for (int i = 0; i < messages.size(); i++) {
						if (i != position) {
							if (messages.get(i).getBody().startsWith("1@#")
									&& Commtool
											.isNumeric(notificationIQ
													.getFromUid())
									&& Commtool.isNumeric(messages.get(i)
											.getFromUid())) {
								if (messages.get(i).getFromUid()
										.equals(notificationIQ.getFromUid())) {
									if (!Commtool.stringValid(messages
											.get(i).getState())) {
										messages.get(i).setState(state);
										messageDao
												.updateMarryMessageStateByUid(
														messages.get(i)
																.getId(),
														state, messages.get(
																i)
																.getFromUid());
									}
								}
							}
						}
					}
				} else if (state
						.equals("4")) {
					for (int i = 0; i < messages.size(); i++) {
						if (i != position) {
							if (Commtool.stringValid(messages.get(i).getBody())) {
								if (messages.get(i).getBody().startsWith("1@#")) {
									if (messages.get(i).getFromUid()
											.equals(notificationIQ.getFromUid())) {
										if (!Commtool.stringValid(messages
												.get(i).getState())) {
											messageDao
													.updateMarryMessageStateByUid(
															messages.get(i)
																.getId(),
															state, messages.get(
																i)
																	.getFromUid());
										}
									} else {
										if (!Commtool.stringValid(messages.get(i)
												.getState())) {
											messageDao.updateMarryMessageStateByUid(
															messages.get(i).getId(),
															"3",
															messages.get(i).getFromUid());
										}
									}
								}
							}
						}
					}
				}
				// The answered row's own state is set last, after the loop that compares other
				// rows with it.
				messages.get(position).setState(state);
				if (id != null) {
					messageDao.updateMarryMessageState(id, state);
				}
				handler.sendEmptyMessage(2);
			}
		}.start();
	}

	/** 处理 数据修改内容 */
	private void updateDataTotalOther(final int position, final String state,
			final String id, final String body) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				NotificationIQ notificationIQ = messages.get(position);
				for (int i = 0; i < messages.size(); i++) {
					if (i != position) {
						// An exact match on the whole body string: a body such as "4@#x" does not
						// equal "4" and is left alone.
						if (body.equals(messages.get(i).getBody())
								&& Commtool.isNumeric(notificationIQ
										.getFromUid())
								&& Commtool.isNumeric(messages.get(i)
										.getFromUid())) {
							if (messages.get(i).getFromUid()
									.equals(notificationIQ.getFromUid())) {
								messages.get(i).setState("10");
								messageDao.updateMarryMessageStateByUid(messages
										.get(i).getId(), "10", messages
										.get(i).getFromUid());
							}
						}
					}
				}
				messages.get(position).setState(state);
				if (id != null) {
					messageDao.updateMarryMessageState(id, state);
				}
				handler.sendEmptyMessage(2);
			}
		}.start();
	}

	/**
	 * May be called off the main thread; posting to handler moves the work onto the UI thread.
	 * object1, extra and arg1 are not used.
	 */
	@Override
	public void despatch(Object object, Object object1, Object extra, int type,
			int arg1, int position) {
		// Reply fields map as: object becomes obj (the result or message id), type the request code
		// (what), position the row position (arg1).
		Message message = new Message();
		message.what = type;
		message.arg1 = position;
		message.obj = object;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		Message message = new Message();
		message.arg1 = code;
		message.arg2 = type;
		message.obj = err;
		message.what = 100000;
		handler.sendMessage(message);
	}

	// 刷新在前台时候的界面
	@Override
	public void onReceive(Intent intent) {
		if (intent.getAction().equals(
				"cn.elderen.client.NOTIFICATION_MSG")) {// 处理新的推送消息
			NotificationIQ notificationIQ = (NotificationIQ) intent
					.getExtras().get(
							"notificationEntity");
			if (notificationIQ.getMsgType().equals(
					"31")) {
				getLocalData(true);
			}
		} else if (intent.getAction().equals(
				"com.xiehou.action.unread_notification")) {// 刷新未读数量
			setUnreadCount();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		}
	}

	/**
	 * Keeps its own list reference, replaced through setMessages. getItem returns the position
	 * instead of the message, and getItemId returns the position too, which the long-click handler
	 * relies on.
	 */
	class MarryMessageAdapter extends BaseAdapter {

		private List<NotificationIQ> messages;

		public MarryMessageAdapter(List<NotificationIQ> messages) {

			this.messages = messages;
		}

		public List<NotificationIQ> getMessages() {
			return messages;
		}

		public void setMessages(List<NotificationIQ> messages) {
			this.messages = messages;
		}

		private LayoutInflater mLayoutInflater = LayoutInflater
				.from(MessageMarryActivity.this.getApplicationContext());

		private ImageLoader imageLoader = ImageLoader
				.getInstance(getApplicationContext());

		private Resources resources = getResources();

		public int getCount() {
			return messages.size();
		}

		public Object getItem(int position) {
			return position;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		public long getItemId(int position) {
			return position;
		}

		/** 跳转个人界面 */
		private void toPersonalView(NotificationIQ notificationIQ) {
			if (Commtool.isNumeric(notificationIQ.getFromUid())) {
				if (notificationIQ.getFromUid().equals(getMyUid())) {
					Intent it = new Intent(MessageMarryActivity.this,
							UserInfoSelfActivity.class);
					startActivity(it);
				} else {
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(notificationIQ.getFromUid());
					userInfo.setName(notificationIQ.getFromUsername());
					userInfo.setHead(notificationIQ.getHead());
					Intent it = new Intent(MessageMarryActivity.this,
							UserInfoOtherActivity.class);
					it.putExtra("userInfo", userInfo);
					startActivity(it);
				}
			}
		}

		private void toMemorialDayView(String tid) {
			// The memorial list opens only when the stored marriage level is above 0.
			if (userconfigShareprefence.getIntValue("marryLevel", -1) > 0) {
				Intent it = new Intent(MessageMarryActivity.this,
						MarryMemorialdayMainActivity.class);
				it.putExtra("tid", tid);
				startActivity(it);
			} else {
				XiehouApplication.getInstance().showToast("当前还未结婚");
			}
		}

		/**
		 * type is the code parsed from the body in getView, and postion is the row index. Types
		 * not handled in the switch do nothing.
		 */
		private OnClickListener getOnClickListener(final int type,
				final NotificationIQ notificationIQ, final int postion) {
			return new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (type) {
					case 1:// 查看求婚戒指
						// The part after the first "@#" must be JSON gift data. A body without it,
						// or JSON that fails to parse, silently shows no dialog.
						String[] type_contnt = notificationIQ.getBody().split(
								"@#");
						if (type_contnt.length > 1) {
							try {

								JSONObject jsonObject = new JSONObject(
										type_contnt[1]);
								GiftInfo giftInfo = new GiftInfo();
								giftInfo.parsingGiftInfoMessage(jsonObject);

								if (marryChooseGiftDialog == null) {
									marryChooseGiftDialog = new MarryChooseGiftDialog(
											MessageMarryActivity.this);
								}
								// The first listener sends request 4 with reply code 2206
								// (refuse); the second sends request 3 with reply code 2205
								// (accept).
								marryChooseGiftDialog
										.showGiftDialog(
												giftInfo,
												getOperationClickListener(
														4,
														postion, notificationIQ,
														2206),
												getOperationClickListener(
														3,
														postion, notificationIQ,
														2205),
												notificationIQ.getFromUsername()
														+ "手持戒指，单膝跪地向你求婚");
							} catch (Exception e) {
							}
						}
						break;
					case 52:// 查看结婚证
						// The first tap fetches marriage info, and its reply (2200) opens the
						// certificate. Later taps reuse the cached marryInfo.
						if (marryInfo == null) {
							MarryOperation marryOperation = new MarryOperation(
									getApplicationContext(),
									MessageMarryActivity.this,
									2200);
							marryOperation.getMarryInfo(getMyUid(), null,
									getLoginKey(), true);
						} else {
							toCertificate();
						}
						break;
					case 12:// 查看日记
						Intent it = new Intent(MessageMarryActivity.this,
								MarryDiaryListActivity.class);
						it.putExtra("tid", notificationIQ.getFromUid());
						startActivity(it);
						break;
					case 21:// 查看个人页
						toPersonalView(notificationIQ);
						break;
					case 6:// 强制解除婚约
						if (commDialog == null) {
							commDialog = new CommDialog(
									MessageMarryActivity.this);
						}
						// The fee text uses the configured price, default 100. A relieve_costType
						// of 2 (also the default) picks the first currency label, and any other
						// value picks the second. Confirming sends request 14 with reply code
						// 2216.
						commDialog
								.showDialogComm(
										getOperationClickListener(
												14,
												postion, notificationIQ,
												2216),
										47,
										"强制解除需要花费"
												+ userconfigShareprefence
														.getAppInfo_Int(
																"relieve_price",
																100)
												+ (userconfigShareprefence
														.getAppInfo_Int(
																"relieve_costType",
																2) == 2 ? "钻石"
														: "魔豆") + "手续费，是否强制解除？",
										null);
						break;
					case 10:// 强制离婚
						if (commDialog == null) {
							commDialog = new CommDialog(
									MessageMarryActivity.this);
						}
						// Same as the forced dissolution dialog, with price default 200 and
						// request 18 with reply code 2220.
						commDialog
								.showDialogComm(
										getOperationClickListener(
												18,
												postion, notificationIQ,
												2220),
										47,
										"强制离婚需要花费"
												+ userconfigShareprefence
														.getAppInfo_Int(
																"divoce_price",
																200)
												+ (userconfigShareprefence
														.getAppInfo_Int(
																"divoce_costType",
																2) == 2 ? "钻石"
														: "魔豆") + "手续费，是否强制离婚？",
										null);
						break;
					case 57:// 查看称号列表
						if (userconfigShareprefence.getIntValue("marryLevel",
								-1) > 0) {
							Intent titleIntent = new Intent(
									MessageMarryActivity.this,
									MarryTitleListActivity.class);
							titleIntent.putExtra("tid",
									notificationIQ.getFromUid());
							startActivity(titleIntent);
						} else {
							XiehouApplication.getInstance().showToast(
									"当前还未结婚");
						}
						break;
					case 31:// 查看纪念日详情通知
						toMemorialDayDetailVeiw(notificationIQ);
						break;
					case 30:// 查看纪念日列表通知
						toMemorialDayView(notificationIQ.getFromUid());
						break;
					default:
						break;
					}
				}
			};
		}

		/**
		 * 跳转到单个纪念日
		 */
		private void toMemorialDayDetailVeiw(NotificationIQ notificationIQ) {
			String[] type_contnt = notificationIQ.getBody().split("@#");
			if (type_contnt.length > 2) {
				if (Commtool.isNumeric(type_contnt[2])) {
					setLoading(R.string.loading_data,
							"正在加载数据，请稍后...");
					MarryOperation marryOperation = new MarryOperation(
							getApplicationContext(),
							MessageMarryActivity.this,
							2240);
					marryOperation.memorialDetailInfo(getMyUid(),
							getLoginKey(), Integer.valueOf(type_contnt[2]),
							notificationIQ.getFromUid());
				} else {
					toMemorialDayView(notificationIQ.getFromUid());
				}
			} else {
				toMemorialDayView(notificationIQ.getFromUid());
			}
		}

		/**
		 * 获取处理点击事件
		 * 
		 * @param requestType
		 *            处理的类型
		 * @param postion
		 *            数组位置
		 * @param notificationIQ
		 *            数据内容
		 * @param myType
		 *            事务处理的类型
		 */
		private OnClickListener getOperationClickListener(
				final int requestType, final int postion,
				final NotificationIQ notificationIQ, final int myType) {
			return new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (marryChooseGiftDialog != null)
						marryChooseGiftDialog.dismiss();
					if (commDialog != null)
						commDialog.dismiss();
					if (!loading) {
						setLoading(R.string.loading_data,
								"正在加载数据，请稍后...");
						MarryOperation marryOperation = new MarryOperation(
								getApplicationContext(),
								MessageMarryActivity.this, myType);
						marryOperation.marryAction(getMyUid(),
								notificationIQ.getFromUid(), requestType,
								getLoginKey(), -1, postion,
								notificationIQ.getId(), -1);
					}
				}
			};
		}

		/**
		 * 查看日记详情
		 * 
		 * @param content
		 *            日记id
		 * @param tid
		 *            对方uid
		 */
		private OnClickListener getDiaryClick(final String content,
				final String tid) {
			return new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Commtool.isNumeric(content)) {
						Intent it = new Intent(MessageMarryActivity.this,
								MarryDiaryDetailActivity.class);
						it.putExtra("id", Integer.valueOf(content));
						it.putExtra("tid", tid);
						it.putExtra("from_message", true);
						startActivity(it);
					}
				}
			};
		}

		/**
		 * Rows are recycled through ViewHolder, so each call first resets enabled state,
		 * visibility and button text before the type switch applies this row's settings.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			
			final NotificationIQ message = messages.get(position);

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mLayoutInflater
						.inflate(R.layout.list_item_message_master_mora, null);
				holder = new ViewHolder();
				holder.head_img = (ImageView) convertView
						.findViewById(R.id.head_img);
				holder.btn_agree = (Button) convertView
						.findViewById(R.id.btn_agree);
				holder.username_tv = (UserNameTextView) convertView
						.findViewById(R.id.username_tv);
				holder.btn_refuse = (Button) convertView
						.findViewById(R.id.btn_refuse);

				holder.messge_state_tv = (TextView) convertView
						.findViewById(R.id.messge_state_tv);

				holder.content_tv = (TextView) convertView
						.findViewById(R.id.content_tv);

				holder.line_view1 = convertView.findViewById(R.id.line_view1);
				holder.line_view2 = convertView.findViewById(R.id.line_view2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			imageLoader.download(message.getHead(), holder.head_img,
					R.drawable.commhead);
			holder.head_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike toPersonalView, a sender uid of "0" is excluded here.
					if (Commtool.isNumeric(message.getFromUid())
							&& !message.getFromUid().equals("0")) {
						if (message.getFromUid().equals(getMyUid())) {
							Intent it = new Intent(MessageMarryActivity.this,
									UserInfoSelfActivity.class);
							startActivity(it);
						} else {
							Intent it = new Intent(MessageMarryActivity.this,
									UserInfoOtherActivity.class);
							UserInfo userInfo = new UserInfo();
							userInfo.setUid(message.getFromUid());
							userInfo.setName(message.getFromUsername());
							userInfo.setHead(message.getHead());
							it.putExtra("userInfo", userInfo);
							startActivity(it);
						}
					}
				}
			});

			// A purely numeric body is the type itself, with no content. Otherwise the body is
			// split on "@#": a numeric first segment is the type and the second segment is the
			// content. Example: "12@#345" gives type 12 and content "345"; "abc" gives type 0,
			// which falls to the default text. A body that fails stringValid also leaves type 0.
			String[] type_contnt = null;
			int type = 0;
			String content = null;
			if (Commtool.stringValid(message.getBody())) {
				if (Commtool.isNumeric(message.getBody())) {
					type = Integer.valueOf(message.getBody());
				} else {
					type_contnt = message.getBody().split("@#");
					if (type_contnt.length > 0 && Commtool.isNumeric(type_contnt[0])) {
						type = Integer.valueOf(type_contnt[0]);
					} else {
						type = 0;
					}
					if (type_contnt.length > 1) {
						content = type_contnt[1];
					} else {
						content = null;
					}
				}
			}

			holder.btn_agree.setEnabled(true);
			holder.btn_refuse.setEnabled(true);

			holder.btn_agree.setVisibility(View.VISIBLE);
			holder.btn_refuse.setVisibility(View.GONE);
			holder.messge_state_tv.setVisibility(View.GONE);
			holder.btn_agree.setText("查看");
			holder.btn_refuse.setText("拒绝");
			// Read once per row. Diary, memorial, certificate and title buttons keep their
			// listener but stay disabled while the level is 0 or below.
			int marryLevel = userconfigShareprefence.getIntValue("marryLevel",
					-1);

			holder.username_tv.setText(message.getFromUsername() == null ? ""
					: message.getFromUsername());
			StringBuffer sBuffer = new StringBuffer();

			switch (type) {
			case 1:// 求婚
				sBuffer.append("手捧玫瑰，单膝跪地，向你求婚！");
				if (Commtool.isNumeric(message.getState())) {
					if (message.getState().equals(
							"3")) {// 已经拒绝
						holder.messge_state_tv.setVisibility(View.VISIBLE);
						holder.messge_state_tv.setText("已拒绝");
						holder.btn_agree.setVisibility(View.GONE);
					} else if (message.getState().equals(
							"4")) {// 已经同意
						holder.messge_state_tv.setVisibility(View.VISIBLE);
						holder.messge_state_tv.setText("已同意");
						holder.btn_agree.setVisibility(View.GONE);
					} else {// 查看戒指
						holder.btn_agree
								.setOnClickListener(getOnClickListener(type,
										message, position));

					}
				} else {// 查看戒指
					holder.btn_agree.setOnClickListener(getOnClickListener(
							type, message, position));

				}
				break;
			case 2:// 同意了
				holder.btn_agree.setVisibility(View.GONE);
				sBuffer.append("答应了你的求婚，去准备婚礼吧");
				break;
			case 3:// 拒绝了
				sBuffer.append("拒绝了你的求婚！求婚戒指按原价返还");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			case 8:// 请求离婚
				sBuffer.append("请求离婚");
				if (Commtool.isNumeric(message.getState())) {
					if (message.getState().equals(
							"3")) {// 已经拒绝
						holder.messge_state_tv.setVisibility(View.VISIBLE);
						holder.messge_state_tv.setText("已拒绝");
						holder.btn_agree.setVisibility(View.GONE);
					} else if (message.getState().equals(
							"4")) {// 已经同意
						holder.messge_state_tv.setVisibility(View.VISIBLE);
						holder.messge_state_tv.setText("已同意");
						holder.btn_agree.setVisibility(View.GONE);
					}else if (message.getState().equals(
							"10")) {// 已经申请
						holder.btn_refuse.setVisibility(View.VISIBLE);
						holder.btn_agree.setText("同意");
						holder.btn_refuse.setEnabled(false);
						holder.btn_agree.setEnabled(false);
						holder.btn_agree.setOnClickListener(null);
						holder.btn_refuse.setOnClickListener(null);
					} else {
						holder.btn_refuse.setVisibility(View.VISIBLE);
						holder.btn_agree.setText("同意");
						holder.btn_agree.setOnClickListener(getOperationClickListener(
									16,
									position,
									message,
									2218));
						holder.btn_refuse.setOnClickListener(getOperationClickListener(
									17,
									position,
									message,
									2219));
					}
				} else {
					holder.btn_refuse.setVisibility(View.VISIBLE);
					holder.btn_agree.setText("同意");
					holder.btn_agree.setOnClickListener(getOperationClickListener(
								16,
								position,
								message,
								2218));
					holder.btn_refuse.setOnClickListener(getOperationClickListener(
								17,
								position,
								message,
								2219));
				}
				break;
			case 15:// 收到喜帖
				sBuffer.append("你的爱人发送了喜帖");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			case 11:// 对方已经强制和你离婚
				sBuffer.append("对方已强制和你离婚");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			case 21:// 摘到姻缘荷包
				sBuffer.append("摘到了你的姻缘荷包");
				holder.btn_agree.setOnClickListener(getOnClickListener(type,
						message, position));
				break;
			case 9:// 对方同意离婚，已离婚
				sBuffer.append("对方同意离婚，已离婚");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			case 10:// 对方拒绝离婚
				sBuffer.append("对方拒绝离婚");
				holder.btn_agree.setVisibility(View.GONE);
				if (Commtool.isNumeric(message.getState())
						&& message.getState().equals("3")) {
					holder.messge_state_tv.setVisibility(View.VISIBLE);
					holder.messge_state_tv.setText("已解除");
				}
				break;
			case 7:// 对方已强制解除婚姻
				sBuffer.append("对方已强制解除了婚约");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			case 6:// 对方拒绝解除婚约
				sBuffer.append("对方拒绝解除婚约");
				holder.btn_agree.setVisibility(View.GONE);
				if (Commtool.isNumeric(message.getState())) {
					if (message.getState().equals(
							"3")) {// 已经拒绝
						holder.messge_state_tv.setVisibility(View.VISIBLE);
						holder.messge_state_tv.setText("已解除");
						holder.btn_agree.setVisibility(View.GONE);
					}
				}
				break;
			case 16:// 收到新的喜帖
				sBuffer.append("收到新的喜帖");
				// Here and for types 30, 14 and 32, the sender name set above is replaced by a
				// fixed heading.
				holder.username_tv.setText("收到喜帖");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			case 17:// 我们结婚了
				sBuffer.append("我们结婚了");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			case 18:// 对日记发表了评论
				sBuffer.append("对日记发表了评论");
				holder.btn_agree.setOnClickListener(getDiaryClick(content,
						message.getFromUid()));
				holder.btn_agree.setEnabled(marryLevel > 0);
				break;
			case 31:// 纪念日提醒
				if (content == null) {
					content = "纪念日提醒";
				}
				sBuffer.append(content);
				holder.btn_agree.setOnClickListener(getOnClickListener(type,
						message, position));
				holder.btn_agree.setEnabled(marryLevel > 0);
				break;
			case 30:// 添加了新的纪念日
				sBuffer.append("添加了新的纪念日");
				holder.username_tv.setText("纪念日提醒");
				holder.btn_agree.setOnClickListener(getOnClickListener(type,
						message, position));
				holder.btn_agree.setEnabled(marryLevel > 0);
				break;
			case 25:// 布置了婚礼
				if (content == null) {
					content = "布置了婚礼";
				}
				sBuffer.append(content);
				holder.btn_agree.setVisibility(View.GONE);
				break;
			case 26:// 购买了喜帖
				if (content == null) {
					content = "购买了喜帖";
				}
				sBuffer.append(content);
				holder.btn_agree.setVisibility(View.GONE);
				break;
			case 22:// 购买了聘礼
				if (content == null) {
					content = "购买了聘礼";
				}
				sBuffer.append(content);
				holder.btn_agree.setVisibility(View.GONE);
				break;
			case 23:// 购买了对戒
				if (content == null) {
					content = "购买了对戒";
				}
				sBuffer.append(content);
				holder.btn_agree.setVisibility(View.GONE);
				break;
			case 24:// 购买了嫁妆
				if (content == null) {
					content = "购买了嫁妆";
				}
				sBuffer.append(content);
				holder.btn_agree.setVisibility(View.GONE);
				break;
			case 12:// 写了一篇新日记
				sBuffer.append("写了一篇新日记");
				holder.btn_agree.setOnClickListener(getDiaryClick(content,
						message.getFromUid()));
				holder.btn_agree.setEnabled(marryLevel > 0);
				break;
			case 27:// 已经开始了婚礼接受祝福
				sBuffer.append("已经开始了婚礼接受祝福");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			case 14:// 收到了祝福
				sBuffer.append("收到一条新祝福");
				holder.username_tv.setText("婚姻祝福");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			case 32:// 答应了对方的求婚
				holder.username_tv.setText("准备婚礼");
				sBuffer.append("你答应");
				sBuffer.append(message.getFromUsername());
				sBuffer.append("的求婚，去准备婚礼吧");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			case 52:// 领取了结婚证
				sBuffer.append("领取了新的结婚证");
				holder.btn_agree.setOnClickListener(getOnClickListener(type,
						message, position));
				holder.btn_agree.setEnabled(marryLevel > 0);
				break;
			case 57:// 点亮了称号
				sBuffer.append("点亮了一个爱情の鉴");
				holder.btn_agree.setOnClickListener(getOnClickListener(type,
						message, position));
				holder.btn_agree.setEnabled(marryLevel > 0);
				break;
			case 20:// 求婚超时
				sBuffer.append("求婚超时：求婚戒指已按原价返还");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			case 4:// 解除婚约
				sBuffer.append("请求解除婚约");
				if (Commtool.isNumeric(message.getState())) {
					if (message.getState().equals(
							"3")) {// 已经拒绝
						holder.messge_state_tv.setVisibility(View.VISIBLE);
						holder.messge_state_tv.setText("已拒绝");
						holder.btn_agree.setVisibility(View.GONE);
					} else if (message.getState().equals(
							"4")) {// 已经同意
						holder.messge_state_tv.setVisibility(View.VISIBLE);
						holder.messge_state_tv.setText("已同意");
						holder.btn_agree.setVisibility(View.GONE);
					}else if (message.getState().equals(
							"10")) {// 已经申请
						holder.btn_agree.setEnabled(false);
						holder.btn_refuse.setEnabled(false);
						holder.btn_refuse.setVisibility(View.VISIBLE);
						holder.btn_agree.setText("同意");
						holder.btn_agree.setOnClickListener(null);
						holder.btn_refuse.setOnClickListener(null);
					}else {
						holder.btn_refuse.setVisibility(View.VISIBLE);
						holder.btn_agree.setText("同意");
						holder.btn_agree
								.setOnClickListener(getOperationClickListener(
										12,
										position, message,
										2214));
						holder.btn_refuse
								.setOnClickListener(getOperationClickListener(
										13,
										position, message,
										2215));
					}
				} else {
					holder.btn_refuse.setVisibility(View.VISIBLE);
					holder.btn_agree.setText("同意");
					holder.btn_agree
							.setOnClickListener(getOperationClickListener(
									12,
									position, message,
									2214));
					holder.btn_refuse
							.setOnClickListener(getOperationClickListener(
									13,
									position, message,
									2215));
				}
				break;
			case 5:// 对方同意解除婚约
				sBuffer.append("对方已同意，婚约解除");
				holder.btn_agree.setVisibility(View.GONE);
				break;
			default:// 婚姻相关通知
				holder.btn_agree.setVisibility(View.GONE);
				sBuffer.append("婚姻消息");
				break;
			}

			// Body content is appended in several cases (31, 25, 26, 22, 23 and 24), so any HTML
			// markup it holds is rendered, not shown as text.
			holder.content_tv.setText(Html.fromHtml(sBuffer.toString()));

			// The last row gets the deep line color on both divider views; other rows use the item
			// background drawable on the first divider.
			if (position == messages.size() - 1) {
				holder.line_view1.setBackgroundColor(resources
						.getColor(R.color.line_color_deep));
				holder.line_view2.setBackgroundColor(resources
						.getColor(R.color.line_color_deep));
			} else {
				holder.line_view2.setBackgroundColor(resources
						.getColor(R.color.line_color_deep));
				holder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
			}

			return convertView;
		}
	}

	/**
	 * Caches the row's child views on the recycled convertView through setTag, so getView skips
	 * the findViewById lookups after the first inflate.
	 */
	final static class ViewHolder {
		ImageView head_img;
		Button btn_agree;
		Button btn_refuse;
		UserNameTextView username_tv;
		TextView content_tv;
		TextView messge_state_tv;
		View line_view1;
		View line_view2;
	}
}
