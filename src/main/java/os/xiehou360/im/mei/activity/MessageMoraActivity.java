/*
 * Shows a pull-to-refresh list of message entries, loaded by a MoraLoadThread into a list that
 * MoraAdapter also reads. onCreate opens a MessageDao and a MoraStore on the application database,
 * builds the views, creates the MoraHandler and then registers for two broadcast actions. Network
 * callbacks and broadcasts never touch views directly; each is packed into a Message and handed to
 * the handler. On destroy, queued messages are dropped, the receiver is unregistered, and two
 * refresh broadcasts go out if shouldNotify was set.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.entity.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.BroadcastListener;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.data.MoraStore;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 猜拳消息列表界面
 */
public class MessageMoraActivity extends BaseActivity implements
		View.OnClickListener, RequestCallback, BroadcastListener {

	/**
	 * Shared by reference with MoraAdapter, so any change made here appears after
	 * notifyDataSetChanged. sendMessage casts its entries to NotificationIQ.
	 */
	List messages = new ArrayList();
	MessageDao messageStore;
	MoraStore moraStore;
	private PullToRefreshListView listView;
	CommListviewDialog dialog;
	MoraAdapter adapter;
	private BaseReceiver receiver;
	Handler handler;
	boolean shouldNotify;// 为true时销毁页面会发送刷新广播
	/**
	 * Index into messages that sendMessage edits. defaultPosition (-2) can never be a valid list
	 * index.
	 */
	int selectedPosition;
	private final int defaultPosition = -2;

	private AdapterView.OnItemClickListener createItemClickListener(
			final int position) {
		return new MoraItemClickListener(this, position);
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		initTitle();
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		titleRight.setVisibility(View.GONE);
		titleLeft.setText(R.string.message);
		titleText.setText("猜拳消息");
		titleLeft.setOnClickListener(this);
		adapter = new MoraAdapter(this, messages);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new MoraItemLongClickListener(this));
	}

	/**
	 * 更新选中消息的内容并保存
	 * 
	 * @param message
	 */
	private void sendMessage(String message) {
		// Changes the selected entry in place, writes the same text to the store under that
		// entry's m_id, then redraws. Any exception, such as an out-of-range selectedPosition, is
		// caught here, and the method then returns without redrawing.
		try {
			cn.elderen.client.NotificationIQ item = (cn.elderen.client.NotificationIQ) messages.get(selectedPosition);
			item.setBody(message);

			// Re-reads the same entry after setBody(message), so getM_id() is taken from the list as it stands
			// now and the stored content matches the text shown.
			item = (cn.elderen.client.NotificationIQ) messages.get(selectedPosition);
			messageStore.updateContent(item.getM_id(), message);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * 加载信息
	 * 
	 */
	private void loadMessages(boolean isImmediate) {
		// A new MoraLoadThread starts only while isLoading is false. isImmediate is passed to the
		// thread unchanged.
		if (!isLoading) {
			MoraLoadThread thread = new MoraLoadThread(this, isImmediate);
			thread.start();
		}
	}

	private void initHandler() {
		handler = new MoraHandler(MessageMoraActivity.this);
	}

	@Override
	public void onReceive(Intent intent) {
		if (intent.getAction().equals("com.xiehou.action.unread_notification")) {
			refreshUnreadCount();
		} else if (intent.getAction().equals("com.xiehou.action.mora_message_change")) {
			// Forwarded as handler message 100, with the id in the data bundle and the state in
			// arg1, delayed by 1500 ms. If the intent has no state extra, arg1 is 0.
			String messageId = intent.getStringExtra("messageId");
			int freq = intent.getIntExtra("state", 0);
			Message msg = new Message();
			msg.what = 100;
			msg.getData().putString("messageId", messageId);
			msg.arg1 = freq;
			handler.sendMessageDelayed(msg, 1500);
		}
	}

	/* 重写接口方法 */

	@Override
	public void onSuccess(Object response, Object requestData, Object msgtype,
			int args0, int args1, int args2) {
		// The response becomes msg.obj and args0 becomes the message code, so MoraHandler decides
		// what each result means.
		Message msg = new Message();
		msg.what = args0;
		msg.obj = response;
		handler.sendMessage(msg);
	}

	@Override
	public void onFailure(String errorMsg, int args0, int args1) {
		// Every failure uses code 100000 and carries the error text plus both int arguments.
		Message msg = new Message();
		msg.what = 100000;
		msg.obj = errorMsg;
		msg.arg1 = args0;
		msg.arg2 = args1;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.title_left_tv) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);

		receiver = new BaseReceiver(this, this);
		messageStore = new MessageDao(XiehouApplication.getInstance()
				.getDatabase());
		moraStore = new MoraStore(XiehouApplication.getInstance()
				.getDatabase(), this.getApplicationContext());
		initViews();
		// The handler is created before receiver.register below, so a broadcast that arrives right
		// after registration never finds handler null.
		initHandler();
		String[] actions = new String[] { "com.xiehou.action.unread_notification",
				"com.xiehou.action.mora_message_change" };
		receiver.register(actions);
		refreshUnreadCount();
		loadMessages(false);
	}

	@Override
	protected void onDestroy() {
		// Clearing the queue first drops any still-delayed code-100 message, so it cannot run
		// after the screen is gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (shouldNotify) {
			Intent intent = new Intent("com.xiehou.action.message_list");
			sendBroadcast(intent);
			sendBroadcast(new Intent("com.xiehou.action.unread"));
		}
	}
}
