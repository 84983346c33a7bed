/*
 * Shows a pull-to-refresh list of messages and keeps it current from broadcasts. onCreate sets up
 * the DAO, manager, adapter and list listeners, registers a receiver for two actions, and then
 * starts the first LoadMessagesTask. A notification whose message type is "46" marks the list as
 * changed and reloads it unless the screen is paused, and the unread action re-runs refreshUnread.
 * On destroy the receiver is unregistered, and if a type-46 notification arrived, the message-list
 * and unread broadcasts are sent.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.BroadcastCallback;
import os.xiehou360.im.mei.db.MessageManager;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.adapter.MessageAdapter;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class MessageTalkActivity extends BaseActivity implements
		BroadcastCallback {

	PullToRefreshListView listView;
	List messages = new ArrayList();
	MessageAdapter messageAdapter;

	private BaseReceiver receiver;
	MessageDao dbHelper;
	MessageManager messageManager;
	// 是否需要刷新
	private boolean needRefresh;
	int unreadCount;
	CommListviewDialog dialog;
	UserconfigShareprefence preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		// Defaults to 0; only a positive count adds the footer for loading earlier messages.
		unreadCount = getIntent().getIntExtra("unreadcount", 0);
		dbHelper = new MessageDao(XiehouApplication.getInstance().getDatabase());
		messageManager = new MessageManager(XiehouApplication.getInstance().getDatabase(), this);
		preferences = new UserconfigShareprefence(this.getApplicationContext());
		receiver = new BaseReceiver(this, this);
		initTitleBar();
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		titleTv.setText("炼爱说消息");
		titleRightTv.setVisibility(View.GONE);
		titleLeftTv.setText(R.string.message);

		titleLeftTv.setOnClickListener(new BackClickListener(this));
		refreshUnread();
		messageAdapter = new MessageAdapter(this);
		listView.setAdapter(messageAdapter);
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
		String[] actions = { "cn.elderen.client.NOTIFICATION_MSG",
				"com.xiehou.action.unread_notification" };
		receiver.register(actions);
		if (unreadCount > 0) {
			listView.addFootView();
			listView.setFootText("查看更早前消息");
			listView.setFootClick(new LoadEarlierClickListener(this));
		}
		showLoading(R.string.loading_data, "正在加载数据，请稍后...");
		// The first load runs while the loading indicator is shown.
		new LoadMessagesTask(this, true, false).execute();

	}

	@Override
	public void onBroadcast(Intent i) {

		if (i.getAction().equals("cn.elderen.client.NOTIFICATION_MSG")) {
			cn.elderen.client.NotificationIQ noti = (cn.elderen.client.NotificationIQ) i
					.getExtras().get("notificationEntity");
			if (noti.getMsgType().equals("46")) {
				needRefresh = true;
				// While paused, only the flag is recorded and no reload is started.
				if (!paused) {
					new LoadMessagesTask(this, false, true).execute();
				}
			}
		} else if (i.getAction().equals(
				"com.xiehou.action.unread_notification")) {
			refreshUnread();
		}

	}

	/**
	 * Builds a click listener bound to one list position.
	 */
	private AdapterView.OnItemClickListener createItemClickListener(
			int position) {
		return new ConversationClickListener(this, position);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// The broadcasts go out only when new type-46 messages were seen during this screen's
		// lifetime.
		if (needRefresh) {
			sendBroadcast(new Intent(
					"com.xiehou.action.message_list"));
			sendBroadcast(new Intent(
					"com.xiehou.action.unread"));
		}
	}

}
