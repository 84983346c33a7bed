/*
 * Shows the photo comment messages in a pull-to-refresh list and keeps the list current. onCreate
 * opens the message stores on the application database and registers the broadcast actions. It
 * attaches the adapter, adds an earlier-messages footer when the caller passed unread messages,
 * and starts the first LoadPhotosTask. Network callbacks are not handled on the caller's thread:
 * onResult and onFailure pack them into Messages for MessageHandler. A notification of message
 * type "46" marks the list stale and reloads it, and in that case onDestroy sends the message_list
 * and unread broadcasts.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import com.app.net.core.callback.ResultCallback;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.MessageManager;
import os.xiehou360.im.mei.util.CacheHelper;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class MessagePhotoActivity extends BaseActivity implements ResultCallback,IBroadcastReceiveListener{
	private BaseReceiver receiver;
	private boolean needRefresh;
	private Handler handler;
	List photos=new ArrayList();
	PhotoAdapter adapter;
	PullToRefreshListView listView;
	MessageDao messageDao;
	MessageManager messageManager;
	int unreadCount;
	CommListviewDialog listDialog;
	CacheHelper cacheHelper;
	private AdapterView.OnItemClickListener createItemClickListener(int type) {
		return new PhotoOptionClickListener(this, type);
	}
	private void initHandler(){
		handler=new MessageHandler(this);
	}
	@Override
	public void onReceive(Intent intent) {
		if(intent.getAction().equals("cn.elderen.client.NOTIFICATION_MSG")){
			cn.elderen.client.NotificationIQ entity=(cn.elderen.client.NotificationIQ) intent.getExtras().get("notificationEntity");
			// Other notification types are ignored. needRefresh is set even while a load is
			// running (loading is not declared here, so it comes from BaseActivity), so the reload
			// is skipped but the broadcasts on leaving still go out.
			if(entity.getMsgType().equals("46")){
				needRefresh=true;
				if(!loading){
					new LoadPhotosTask(MessagePhotoActivity.this,false,true).execute(); 
				}
			}
		}else if(intent.getAction().equals("com.xiehou.action.unread_notification")){
			refreshUnread();
		}
		
	}
	@Override
	public void onResult(Object obj, Object retCode, Object uid, int requestType,
			int flag, int id) {
		
		Message message = new Message();
		message.what = requestType;
		message.obj = obj;
		// Only request type 1335 carries extras: retCode and uid go into the Message bundle as
		// strings under "head" and "uid", and a null one is left out.
		if(requestType==1335){
			if(retCode!=null)message.getData().putString("head", String.valueOf(retCode));
			if(uid!=null)message.getData().putString("uid", String.valueOf(uid));
		}
		handler.sendMessage(message);
		
	}
	@Override
	public void onFailure(String strMsg, int requestType, int id) {
		Message message = new Message();
		// Failures are tagged with what 100000 so the handler can tell them from request types;
		// the failed request's type and id are not passed on.
		message.what = 100000;
		message.obj = strMsg;
		handler.sendMessage(message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		// A missing extra gives 0, which leaves the footer hidden below.
		unreadCount=this.getIntent().getIntExtra("unreadcount", 0);
		messageDao=new MessageDao(XiehouApplication.getInstance().getDatabase());
		messageManager=new MessageManager(XiehouApplication.getInstance().getDatabase(),this);
		cacheHelper=new CacheHelper(getApplicationContext());
		receiver=new BaseReceiver(this,this);
		initTitleBar();
		initHandler();
		listView=(PullToRefreshListView) findViewById(R.id.listview);
		titleText.setText("相片评论");
		rightButton.setVisibility(View.GONE);
		leftButton.setText(R.string.message);
		leftButton.setOnClickListener(new BackClickListener(this));
		refreshUnread();
		adapter=new PhotoAdapter(MessagePhotoActivity.this);
		listView.setAdapter(adapter);
		String[] actions={"cn.elderen.client.NOTIFICATION_MSG","com.xiehou.action.unread_notification","com.xiehou.action.userinfo.change_album"};
		receiver.registerActions(actions);
		if(unreadCount>0){
			listView.showFootView();
			listView.setFootText("查看更早前消息");
			listView.setFootClick(new FootClickListener(this));
		}
		listView.setOnItemLongClickListener(new LongClickListener(this));
		new LoadPhotosTask(this,true,false).execute();
	}
	@Override
	protected void onDestroy() {
		// Queued results are dropped before teardown, so the handler does not work on a destroyed
		// screen.
		if(handler!=null)handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		if(receiver!=null)this.unregisterReceiver(receiver);
		// The two broadcasts go out only when a type 46 notification arrived during this visit.
		if(needRefresh){			
			sendBroadcast(new Intent("com.xiehou.action.message_list"));
			sendBroadcast(new Intent("com.xiehou.action.unread"));
			
		}
		
	}
}
