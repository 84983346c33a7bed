package os.xiehou360.im.mei.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.MessageSort;
import os.xiehou360.im.mei.utils.MessageTipUtil;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.UserNameTextView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 打招呼消息列表Activity
 */
public class GreetMessageActivity extends BaseActivity implements View.OnClickListener,IBroadcastReceiveListener {

	/**
	 * Replaced wholesale by getDataTask, so the adapter keeps its own reference and has to be
	 * handed the new list through setMessages.
	 */
	private PullToRefreshListView pullToRefreshListView;
	private MessageSort messageSort ;
	private List<NotificationIQ> messages = new ArrayList<NotificationIQ>();
	private List<NotificationIQ> defaultmessages = new ArrayList<NotificationIQ>();
	private GreetMessageAdapter greetMessageAdapter;
	private MessageDao messageDao;
	private RemoteMessageDao remoteMessageDao;
	private CommDialog commDialog;
	private CommListviewDialog commListviewDialog;
	private BaseReceiver baseReceiver;
	private int unreadCount;
	/**
	 * The two broadcasts on exit let the message list and the bottom unread badge recount after
	 * greetings were read or deleted here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(baseReceiver!=null) {
			unregisterReceiver(baseReceiver);
		}
		Intent it = new Intent("com.xiehou.action.message_list");
		sendBroadcast(it);
		Intent bootom_unread_it = new Intent("com.xiehou.action.unread");
		sendBroadcast(bootom_unread_it);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		// A positive value makes the first load check whether any greeting is still unread; it
		// defaults to 0 when the extra is absent.
		unreadCount = getIntent().getIntExtra("unreadCount", 0);
		messageDao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
		remoteMessageDao = new RemoteMessageDao(XiehouApplication.getInstance()
				.getSqliteInstance(), getApplicationContext());
		greetMessageAdapter  = new GreetMessageAdapter(messages) ;
		baseReceiver = new BaseReceiver(this,this);
		messageSort = new MessageSort();
		// These three actions are the only ones onReceive handles; any action added here needs a
		// branch there.
		String[] fiter = new String[] { "cn.elderen.client.NOTIFICATION_MSG","com.xiehou.message.greet_change","com.xiehou.action.unread_notification"};
		baseReceiver.register(fiter);
		initWidget();
		new getDataTask().execute();
		setUnreadCount();
	}
	/**
	 * 初始化控件
	 */
	private void initWidget() {
		findTitleView() ;
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		title_tv.setText(R.string.greet);
		title_right_tv.setVisibility(View.VISIBLE);
		title_left_tv.setText(R.string.message);
		title_right_tv.setText(R.string.clear);
		pullToRefreshListView.setAdapter(greetMessageAdapter);
		//长按删除消息
		pullToRefreshListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id comes from getItemId, which is the adapter position. Rows outside the
				// adapter, such as list headers, report a negative id and are ignored. The id is
				// used rather than position because position also counts those rows.
				if (id>=0) {
					final int index = (int) id;
					if(commListviewDialog==null){
						commListviewDialog = new CommListviewDialog(GreetMessageActivity.this);
					}
					commListviewDialog.showDialogList(getResources().getStringArray(R.array.delete_message), R.string.delete_message);
					commListviewDialog.setOnitemClick(getDeleteOnItemClickListener(index));
				}
				return true;
			}
		});
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(id>=0){
					final int index = (int)id ;
					NotificationIQ  messageIq = messages.get(index);
					if(messageIq.getUnreadCount()>0){
						// Subtracts this sender's unread count from the global total, never going
						// below zero. For example, a total of 7 and an item count of 5 leaves 2; a
						// total of 3 and an item count of 5 leaves 0.
						XiehouApplication.getInstance().unreadcount = XiehouApplication.getInstance().unreadcount-messageIq.getUnreadCount()>0 
								? XiehouApplication.getInstance().unreadcount - messageIq.getUnreadCount() : 0;
						setUnreadCountText(XiehouApplication.getInstance().unreadcount);
						remoteMessageDao.updateSayhiUnreadCount(messageIq.getUnreadCount());
						messageDao.updateSayhiUnreadCount(messageIq.getFromUid());
						messages.get(index).setUnreadCount(0);
						// Resorts once the count is zeroed, so a read conversation moves to its
						// new place in the sort order.
						Collections.sort(messages, messageSort);
						greetMessageAdapter.notifyDataSetChanged();
						// A system notification is cancelled only for a numeric sender uid,
						// because the uid's integer value is used as the notification id.
						if(Commtool.isNumeric(messageIq.getFromUid())){
							NotificationManager notificationManager = 
									(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							notificationManager.cancel(Integer.valueOf(messageIq.getFromUid()));
						}
					}
					Intent it = new Intent(GreetMessageActivity.this,ChatActivity.class);
					it.putExtra("uid", messageIq.getFromUid()) ;
					it.putExtra("name", messageIq.getFromUsername()) ;
					it.putExtra("dis", messages.get(index).getDis()==null?"-1":messages.get(index).getDis()) ;
					it.putExtra("greet", true);
					it.putExtra("from_message", true);
					it.putExtra("head", messages.get(index).getHead()) ;
					it.putExtra("vipLevel", messages.get(index).getVipCode()) ;
					startActivity(it);
				}
			}
    	});
	}
	/**
	 * 点击删除操作
	 */
	private AdapterView.OnItemClickListener getDeleteOnItemClickListener(final int index) {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				commListviewDialog.dismiss();	
				NotificationIQ message = messages.get(index);
				messages.remove(index);
				Collections.sort(messages, messageSort);
				greetMessageAdapter.setMessages(messages);
				greetMessageAdapter.notifyDataSetChanged();
				messageDao.DeleteSayHiMessageByUid(message.getFromUid());
				// Deleting the last greeting also drops the remote summary entry and closes the
				// screen, so no empty list is ever shown.
				if (messages.size()==0) {
					remoteMessageDao.DeleteSayhiMessage();
					finish();
				} else {
					// Keeps the unsorted copy in step with the visible list.
					defaultmessages.remove(message);
				}
			}
		};
	}
	@Override
	public void onReceive(Intent intent) {
		if (intent.getAction().equals("cn.elderen.client.NOTIFICATION_MSG")) {
			NotificationIQ notificationIQ = (NotificationIQ) intent.getExtras().get("notificationEntity");
			// These are the same message types the adapter renders, so only greetings trigger a
			// reload.
			if(notificationIQ.getMsgType().equals("51")||
					notificationIQ.getMsgType().equals("52")||  
					notificationIQ.getMsgType().equals("53")||
					notificationIQ.getMsgType().equals("54")||
					notificationIQ.getMsgType().equals("34")){
				new getDataTask().execute();
			}
		}
		else if(intent.getAction().equals("com.xiehou.action.unread_notification")){
			setUnreadCount();
		}
		else if(intent.getAction().equals("com.xiehou.message.greet_change")){
			new getDataTask().execute();
		}
	}
	/**
	 * 获取数据异步任务
	 */
	class getDataTask extends AsyncTask<Void, Void, Void>{
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		List<NotificationIQ> list;
		@Override
		protected Void doInBackground(Void... params) {
			list = messageDao.getSayHiMessages();
			map = messageDao.getSayhiCount();
			for (int i = 0; i < list.size(); i++) {
				// Senders missing from the count map keep whatever unread count the DAO returned.
				if(map.get(list.get(i).getFromUid())!=null){
					list.get(i).setUnreadCount(map.get(list.get(i).getFromUid()));
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The new list replaces the shown one here on the main thread, not on the worker.
			messages = list;
			defaultmessages = new ArrayList<NotificationIQ>();
			defaultmessages.addAll(messages);
			Collections.sort(messages, messageSort);
			greetMessageAdapter.setMessages(messages);
			greetMessageAdapter.notifyDataSetChanged();
			// Runs only on the first load after opening with unread greetings. When the summed
			// per-sender counts come to zero, the stored greet unread count is cleared and the
			// badges are told to refresh. Resetting unreadCount stops this from running again.
			if (unreadCount>0) {
				Iterator<String> iter = map.keySet().iterator();
				int count = 0;
				while (iter.hasNext()) {
					String key = iter.next();
					count = count+map.get(key);
				}
				if (count<1){
					remoteMessageDao.clearSayHiUnreadcount();
					Intent it = new Intent("com.xiehou.action.message_list");
					sendBroadcast(it);
					Intent bootom_unread_it = new Intent("com.xiehou.action.unread");
					sendBroadcast(bootom_unread_it);
					setUnreadCount();
				}
				unreadCount=0;
			}
			// An empty result, including the result after a reload, removes the summary entry and
			// finishes the activity.
			if (messages.size()==0) {
				remoteMessageDao.DeleteSayhiMessage();
				finish();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			if(commDialog==null){
				commDialog = new CommDialog(GreetMessageActivity.this);
			}
			// The confirm button of this dialog is onClickListener below, which deletes every
			// greeting.
			commDialog.showDialogComm(onClickListener, 20, null, null);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Clears local and remote greet data before finishing; onDestroy then broadcasts the badge
	 * refresh.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			commDialog.dismiss();
			messageDao.DeleteSayHiMessage();
			remoteMessageDao.DeleteSayhiMessage();
			finish();
		}
	};
	
	class GreetMessageAdapter extends BaseAdapter{
		private LayoutInflater mLayoutInflater;
		private ImageLoader imageLoader;
		private Resources resources ;
		private List<NotificationIQ> messages;
		public GreetMessageAdapter(List<NotificationIQ> messages){
			this.mLayoutInflater = LayoutInflater.from(getApplicationContext());
			this.imageLoader = ImageLoader.getInstance(getApplicationContext());
			this.messages = messages;
			this.resources = getResources();
		}
		public List<NotificationIQ> getMessages() {
			return messages;
		}
		public void setMessages(List<NotificationIQ> messages) {
			this.messages = messages;
		}
		@Override
		public int getCount() {
			return messages.size();
		}
		/**
		 * Returns the position, not the message; callers read the list directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}
		/**
		 * A null observer is ignored instead of being passed to the base class.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final NotificationIQ message = messages.get(position);
			ViewHolder holder = null ;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_message, null);
				holder = new ViewHolder();
				holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
				holder.unread_tv = (TextView) convertView.findViewById(R.id.unread_tv);
				holder.username_tv = (UserNameTextView) convertView.findViewById(R.id.username_tv);
				holder.fast_img = (ImageView) convertView.findViewById(R.id.fast_img);
				holder.lasttime_tv = (TextView) convertView.findViewById(R.id.lasttime_tv);
				holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
				holder.line_view1 = convertView.findViewById(R.id.line_view1);
				holder.line_view2 = convertView.findViewById(R.id.line_view2);
				holder.img_head_decoration = (ImageView) convertView.findViewById(R.id.img_head_decoration);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.username_tv.setText(message.getFromUsername(),message.getVipCode(),message.getFromUid());
			imageLoader.download(message.getHead(), holder.head_img,R.drawable.commhead);
			int type;
            // A non-numeric type falls through to 0 and therefore to the default branch, which
            // shows blank content.
            if(Commtool.isNumeric(message.getMsgType())){
            	type = Integer.valueOf(message.getMsgType()) ;
            } else {
                type = 0 ;
            }
            switch (type)
            {
            case 51 :
            	// Both branches show the body as it is; only the first guards against a null body.
            	if(message.getBody()!=null && message.getBody().endsWith("可发送图片、语音信息。")){
            		holder.content_tv.setText(message.getBody()==null?"":message.getBody());
            	}
            	else{
            		holder.content_tv.setText(message.getBody());
            	}
            	break ;
            case 52 ://位置
            	holder.content_tv.setText("[位置]");
            	break;
            case 53 ://礼物
            	holder.content_tv.setText("[礼物]");
            	break ;
            case 54 ://道具
            	holder.content_tv.setText("[道具]");
            	break ;
           	case 34:
           		holder.content_tv.setText(MessageTipUtil.getMoraTip(holder.username_tv.getText().toString(), message.getBody()));
            	break;
            case 55:
            	holder.content_tv.setText(message.getBody());
            	break ;
            default:
            	holder.content_tv.setText("");
            	break;
            }
			if(message.getMsgModel()==1){
				holder.fast_img.setVisibility(View.VISIBLE);
            }
            else{
            	holder.fast_img.setVisibility(View.GONE);
            }
			Commtool.setChannelHeadFrame(message.getHeadDecoration(), GreetMessageActivity.this, holder.img_head_decoration);
			if (!Commtool.stringValid(message.getSendTime())) {
				holder.lasttime_tv.setText("");
			} else {
				// A send time of "-1" is shown as the hidden label instead of being parsed as a
				// time.
				if (message.getSendTime().equals("-1")) {
					holder.lasttime_tv.setText("隐身");
				} else {
					holder.lasttime_tv.setText(Commtool.getDaysBetween2(message.getSendTime()));
				}
			}
			if(message.getUnreadCount()>0){
				holder.unread_tv.setVisibility(View.VISIBLE);
				holder.unread_tv.setText(message.getUnreadCount() + "");
			}
			else{
				holder.unread_tv.setVisibility(View.GONE);
			}
			// The last row gets solid dividers on both lines. Other rows use the item background
			// on the first line, so convertView reuse must reset both lines.
			if(position==messages.size()-1){
				holder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			} 
			else{
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
				holder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
			}
			return convertView;
		}
		
	}
	static final class ViewHolder{
		ImageView img_head_decoration;
		ImageView head_img;
		ImageView fast_img;
		TextView unread_tv;
		UserNameTextView username_tv;
		TextView content_tv ;
		TextView lasttime_tv;
		View line_view1 ;
		View line_view2 ;
	}
}
