/*
 * Shows the master/apprentice request messages in a pull-to-refresh list and lets the user accept,
 * refuse or delete them. Messages load from the local database on a background thread and come
 * back to the UI through the Handler. Accept and refuse taps call MasterOperation. Its results
 * arrive through despatch or handleErrorInfo, are packed into Messages for the same Handler, and
 * there update the row's state in memory and in the database. Deleting the last row also clears
 * the remote-list entry and sets change, so onDestroy broadcasts a refresh to other screens.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.entity.MasterOperation;
import com.cn.nortenex.andengine.factory.HttpMsgMaster;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.MessageTipUtil;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.UserNameTextView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class MessageMasterActivity extends BaseActivity implements View.OnClickListener,IBroadcastReceiveListener,HttpMsgMaster{
	private PullToRefreshListView listview;
	private BaseReceiver baseReceiver;
	private MasterMessageAdapter masterMessageAdapter;
	private Handler handler;
	/**
	 * Shared between the background loader, the Handler and the delete listener. getLocalData
	 * replaces this reference rather than filling it, so the adapter must be handed the new list
	 * afterwards.
	 */
	private List<NotificationIQ> messages = new ArrayList<NotificationIQ>();
	private MessageDao messageDao;
	private final int LOCALDATA =1;
	private CommListviewDialog commListviewDialog;
	private RemoteMessageDao remoteMessageDao;
	/**
	 * Only set when every message has been deleted. It decides whether onDestroy sends the list
	 * and unread refresh broadcasts.
	 */
	private boolean change;//页面内是否有数据变化
	UserconfigShareprefence userconfigShareprefence;
	
	/**
	 * Row index of the most recent accept or refuse tap. The error path uses it to mark that row
	 * as state "5"; -1 means no tap yet.
	 */
	private int currentPosition = -1;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending load or result messages so the Handler does not update views after the
		// activity is gone.
		if(handler!=null)
			handler.removeCallbacksAndMessages(null);
		if (baseReceiver != null) unregisterReceiver(baseReceiver);
		if(change){
			Intent it = new Intent("com.xiehou.action.message_list");
			sendBroadcast(it);
			Intent bootom_unread_it = new Intent("com.xiehou.action.unread");
			sendBroadcast(bootom_unread_it);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		// The receiver is created before initWidget, but it only starts listening once register is
		// called with the two actions below.
		baseReceiver = new BaseReceiver(this, this);
		userconfigShareprefence = new UserconfigShareprefence(getApplicationContext());
		messageDao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
		remoteMessageDao = new RemoteMessageDao(XiehouApplication.getInstance().getSqliteInstance(),getApplicationContext());
		
		initWidget();
		initHandler();
		
		String[] fiter = new String[]{"cn.elderen.client.NOTIFICATION_MSG","com.xiehou.action.unread_notification"};
		baseReceiver.register(fiter);

		// initHandler must have run first, because the loader thread posts to handler as soon as
		// the query finishes.
		getLocalData();
		setUnreadCount();

	}

	private void initWidget() {
		findTitleView();
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		title_right_tv.setVisibility(View.GONE);
	
		title_left_tv.setText(R.string.message);
		title_tv.setText("\u5e08\u5f92");
		title_left_tv.setOnClickListener(this);
		// 消息列表
		masterMessageAdapter = new MasterMessageAdapter(messages);
		listview.setAdapter(masterMessageAdapter);
		
		// The row id is getItemId, which returns the position, so it indexes messages directly;
		// negative ids are ignored.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				if(id >= 0){
					final int index = (int) id;
					if(commListviewDialog == null)
						commListviewDialog = new CommListviewDialog(MessageMasterActivity.this);
					commListviewDialog.showDialogList(getResources().getStringArray(R.array.delete_message), R.string.delete_message);
					// Each long press builds a new listener, so the dialog always deletes the row
					// that was last pressed.
					commListviewDialog.setOnitemClick(getDeleteOnItemClickListener(index));
				}
				return true;
			}
		});
	}

	/**
	 * Removes the captured row from memory first, then from the database. When the list becomes
	 * empty it also deletes the master entry from the remote message list and closes the screen.
	 */
	private AdapterView.OnItemClickListener getDeleteOnItemClickListener(final int index) {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The index is captured at long-press time. The row is looked up before removal so
				// its id is still available for the database delete.
				commListviewDialog.dismiss();
				NotificationIQ message = messages.get(index);
				messages.remove(index);
				masterMessageAdapter.setMessages(messages);
				masterMessageAdapter.notifyDataSetChanged();
				//本地数据库删
				messageDao.deleteOneMasterMessage(message.getId());
				//全部删除后同时删除远程消息列表中的师徒消息并关闭页面
				if(messages.size()==0){
					remoteMessageDao.DeleteMasterMessage();
					change = true;
					finish();
				}
			}
		};
	}

	private void initHandler() {
		// Created on the UI thread in onCreate, so the loader thread and network callbacks reach
		// the views through it.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Clears the progress state for every message, including the plain load result.
				// This re-enables the loading checks in getLocalData and the button listeners.
				setUnloading();
				switch(msg.what)
				{
				case LOCALDATA:
					masterMessageAdapter.setMessages(messages);
					masterMessageAdapter.notifyDataSetChanged();
					break;
				// Result flags mirror those passed by getView: 21106 and 2108 (accept) store state
				// "4", 2107 and 2109 (refuse) store "3". arg2 carries the row position.
				case 21106:
					updateMessageState(msg.getData().getString("id"),msg.arg2,"4");
					break;
				case 2107:
				case 2109:
					updateMessageState(msg.getData().getString("id"),msg.arg2,"3");
					break;
				case 2108:
					if(userconfigShareprefence.getIntValue("teacherLevel",-1)<=0){//尚无等级时初始化等级并记录对方uid
						userconfigShareprefence.setValue_int("teacherLevel", 0);
						if(Commtool.isNumeric(msg.getData().getString("uid")))
							userconfigShareprefence.setConfig("teacherUid", msg.getData().getString("uid"));	
					}
					updateMessageState(msg.getData().getString("id"),msg.arg2,"4");
					break;
				// Error path from handleErrorInfo. For operation 807 the row tapped last is marked
				// "5" and a fixed toast is shown; any other error shows the error code text.
				case 100000:
					if(msg.arg1==807){
						// Bounds check, because currentPosition may predate a deletion or still be
						// -1.
						if(currentPosition>-1 && currentPosition < messages.size())
							updateMessageState(messages.get(currentPosition).getId(),currentPosition,"5");
						XiehouApplication.getInstance().showToast("\u62dc\u5e08\u8bf7\u6c42\u5df2\u8d85\u65f6");
						break;
					}
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				}
			}
		};
	}

	/**
	 * 更改状态并刷新列表
	 * @param id
	 * @param position
	 * @param state
	 */
	private void updateMessageState(String id,int position, String state) {
		// Mutates the shared NotificationIQ, so the adapter sees the change once notified. The
		// database write follows so the state survives a reload.
		messages.get(position).setState( state);
		masterMessageAdapter.setMessages(messages);
		masterMessageAdapter.notifyDataSetChanged();
		messageDao.updateMasterMessageState(id,state);
	}

	private void getLocalData() {
		// Skipped while an operation is in progress.
		if(!loading){
			new Thread(){
				public void run() {
					super.run();
					messages = messageDao.getMasterMessageList();
					handler.sendEmptyMessage(LOCALDATA);
				}
			}.start();
		}
	}

	@Override
	public void onReceive(Intent intent) {
		if(intent.getAction().equals("com.xiehou.action.unread_notification"))
			setUnreadCount();  
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_tv:
			finish();
			break;
		}
	}
	
	/**
	 * Packs the result into a Message so all state changes run on the Handler's thread. For
	 * example, flag 2108 with state 3 becomes what=2108 and arg2=3, which is the row index.
	 */
	@Override
	public void despatch(Object uid, Object id, Object extra, int flag,
			int operation, int state) {
		Message message = new Message();
		message.what = flag;
		if(uid!=null)
			message.getData().putString("uid",String.valueOf(uid));
		if(id!=null)
			message.getData().putString("id",String.valueOf(id));
		message.arg1 = operation;
		message.arg2 = state;
		handler.sendMessage(message);
	}

	/* (non-Javadoc)
	 * @see com.cn.nortenex.andengine.factory.HttpMsgMaster#despatchMaster(java.lang.Object, java.lang.Object, java.lang.Object, java.lang.String, java.util.List, int, int, int)
	 */
	@Override
	public void despatchMaster(Object object, Object object1, Object extra,
			String errorcode, List<Long> num, int teacherLevel,
			int delivery_exp, int total_exp) {
		
	}
	/**
	 * Error results go through the same Handler with what=100000, the operation flag in arg1 and
	 * the error code as the text.
	 */
	@Override
	public void handleErrorInfo(String errorcode, int flag, int id) {
		Message message = new Message();
		message.arg1 = flag;
		message.arg2 = id;
		message.obj = errorcode;
		message.what = 100000;
		handler.sendMessage(message);
	
	}

	/**
	 * Caches the row's child views in the convertView tag so recycled rows skip findViewById.
	 */
	static final class ViewHolder {
		// 头像
		ImageView head_img;
		// 用户名
		UserNameTextView username_tv;
		//消息内容
		TextView content_tv;
		// 消息状态
		TextView messge_state_tv;
		View line_view1;
		View line_view2;
		//同意按钮
		Button btn_agree;
		//拒绝按钮
		Button btn_refuse;
	}
	
	class MasterMessageAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		/**
		 * Holds the same list reference as the activity until setMessages swaps it.
		 */
		private List<NotificationIQ> messages;
		private ImageLoader imageLoader;
		private Resources resources ;
		public List<NotificationIQ> getMessages() {
			return messages;
		}

		public void setMessages(List<NotificationIQ> messages) {
			this.messages = messages;
		}
		
		public MasterMessageAdapter(List<NotificationIQ> messages) {
			imageLoader = ImageLoader.getInstance(getApplicationContext());
			resources = getResources();
			this.messages = messages;
			mLayoutInflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the message. Callers index messages themselves.
			return position;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Guards against a null observer reaching BaseAdapter.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * type is the result flag echoed back through despatch, and requestType is the request
		 * code sent to the server. The listener records the row and shows progress before asking,
		 * and ignores taps while another operation is loading.
		 */
		public View.OnClickListener getMasterOperationClickListener(final int type,final int requestType,final String tid,final int position,final String id){
			return new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!loading){
						currentPosition = position;
						setLoading(R.string.app_name, "\u6b63\u5728\u64cd\u4f5c,\u8bf7\u7a0d\u540e...");
						MasterOperation masterOperation = new MasterOperation(getApplicationContext(), MessageMasterActivity.this,type);
						masterOperation.askOperation(getMyUid(), tid, getLoginKey(), position, requestType,id);
					}
				}
			};
		}

		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every visibility, text and click listener below must be set on
			// every bind, or values from the previous message would remain.
			final NotificationIQ message = messages.get(position);
			
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_message_master_mora,null);
				holder = new ViewHolder();
				holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
				holder.btn_agree = (Button) convertView.findViewById(R.id.btn_agree);
				holder.username_tv = (UserNameTextView) convertView.findViewById(R.id.username_tv);
				holder.btn_refuse = (Button) convertView.findViewById(R.id.btn_refuse);
				holder.messge_state_tv = (TextView) convertView.findViewById(R.id.messge_state_tv);
				holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
				holder.line_view1 = convertView.findViewById(R.id.line_view1);
				holder.line_view2 = convertView.findViewById(R.id.line_view2);
				// Applied only when the row is first inflated; recycled rows keep it.
				holder.btn_agree.setBackgroundResource(R.drawable.btn_green);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.username_tv.setText(message.getFromUsername(),message.getVipCode(),message.getFromUid());
			imageLoader.download(message.getHead(), holder.head_img, R.drawable.commhead);
			holder.head_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (Commtool.isNumeric(message.getFromUid()))
					{
						if(message.getFromUid().equals(getMyUid()))
						{
							Intent it = new Intent(MessageMasterActivity.this, UserInfoSelfActivity.class);
							startActivity(it);
						}
						else
						{
							UserInfo userInfo = new UserInfo();
							userInfo.setUid(message.getFromUid());
							userInfo.setName(message.getFromUsername());
							Intent it = new Intent(MessageMasterActivity.this, UserInfoOtherActivity.class);
							it.putExtra("userInfo", userInfo);
							startActivity(it);
						}
					}
				}
			});
			// The body is either a bare number, or "type@#content". For example "2@#hi" gives type
			// 2 and content "hi", "1" gives type 1 with no content, and anything non-numeric gives
			// type 0.
			String type_contnt[];
			int type = 0;
			String content = null;
			if(Commtool.stringValid(message.getBody())){
				if(Commtool.isNumeric(message.getBody())){
					type = Integer.valueOf(message.getBody());
				}else{
					type_contnt = message.getBody().split("@#");
					if(type_contnt.length>0 && Commtool.isNumeric(type_contnt[0])){
						 type = Integer.valueOf(type_contnt[0]);
					}else{
						type = 0;
					}
					if(type_contnt.length>1){
						content = type_contnt[1];
					}else{
						content = null;
					}
				}
			}
			if(type==1||type==2){//拜师、收徒
				// States "3", "4" and "5" are final. The buttons are hidden and a status label is
				// shown instead. Any other state, including empty, still offers the two buttons.
				if(Commtool.isNumeric(message.getState())&&(message.getState().equals("3")||message.getState().equals("5")||message.getState().equals("4"))){
					holder.btn_agree.setVisibility(View.GONE);
					holder.btn_refuse.setVisibility(View.GONE);
					holder.messge_state_tv.setText(message.getState().equals("3")?"\u5df2\u62d2\u7edd":(message.getState().equals("4")?"\u5df2\u540c\u610f":"\u5df2\u8d85\u65f6"));
					holder.messge_state_tv.setVisibility(View.VISIBLE);
				}else{
					holder.messge_state_tv.setVisibility(View.GONE);
					holder.btn_agree.setVisibility(View.VISIBLE);
					holder.btn_refuse.setVisibility(View.VISIBLE);
					// Type 1 maps to flags 21106/2107 with request codes 3/4. Otherwise (type 2)
					// it maps to 2108/2109 with codes 5/6. The handler turns these into states "4"
					// or "3".
					holder.btn_agree.setOnClickListener(getMasterOperationClickListener(type==1?21106:2108,type==1?3:5,message.getFromUid(),position,message.getId()));
					holder.btn_refuse.setOnClickListener(getMasterOperationClickListener(type==1?2107:2109,type==1?4:6,message.getFromUid(),position,message.getId()));
				}
			}else{
				holder.messge_state_tv.setVisibility(View.GONE);
				holder.btn_agree.setVisibility(View.GONE);
				holder.btn_refuse.setVisibility(View.GONE);
			}
			
			holder.content_tv.setText(MessageTipUtil.getMasterMessageListTip(type,content));
			// The last row gets the deep color on both divider views; other rows keep the item
			// background on the first.
			if(position==messages.size()-1){//最后一行
				holder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			}else{
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
				holder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
			}
			return convertView;
		}
	}
	
}
