/*
 * Shows a paged list of the user's chat groups with pull-to-refresh and load-more, and keeps it in
 * step with group changes that arrive as broadcasts. Server requests go out through
 * ChatGroupOperation with this activity as the callback. despatch and handleErrorInfo turn each
 * result into a Message, and the Handler built in initHandler applies it to chatGroupInfos, the
 * one list MyAdapter reads from. Page state lives in pageNum and hasMore, and only the 6003 result
 * moves it forward. Broadcasts registered in onCreate either edit entries in place through action
 * or trigger a fresh first-page load.
 */
package os.xiehou360.im.mei.activity.chatgroup;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ChatGroupOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ChatGroupInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class ChatGroupListActivity extends BaseActivity implements
		View.OnClickListener,HttpMsg ,AbsListView.OnScrollListener,IBroadcastReceiveListener{

	private PullToRefreshListView pullToRefreshListView;
	private EmptyView empty_view;
	
	/**
	 * Page of the last loaded result, taken from the 6003 message's arg1; load-more asks for
	 * pageNum + 1.
	 */
	private int pageNum;
	/**
	 * True only when the last page held more than 15 groups; both load-more paths check it.
	 */
	private boolean hasMore;
	
	private MyAdapter myAdapter;
	/**
	 * Backing data for MyAdapter; it is replaced on a first-page result and appended to on later
	 * pages, so the adapter reads this field on every call rather than holding its own list.
	 */
	private List<ChatGroupInfo> chatGroupInfos=new ArrayList<ChatGroupInfo>();
	private Handler handler;
	private BaseReceiver baseReceiver;
	//数据库
	private RemoteMessageDao remoteMessageDao;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is registered in onCreate; unregistering here stops broadcasts from
		// reaching a destroyed activity.
		if(baseReceiver!=null){
			unregisterReceiver(baseReceiver);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		// These three actions are the only ones onReceive handles.
		String[] fiter={"com.xiehou.chatgroup.setting.success","com.xiehou.chatgroup.quit","com.xiehou.chatgroup.count_change"};
		baseReceiver=new BaseReceiver(this,this);
		baseReceiver.register(fiter);
		remoteMessageDao=new RemoteMessageDao(XiehouApplication.getInstance().getSqliteInstance(), this);
		// initHandler and findWidget must run before getData, because the result path uses the
		// handler, the list view and the adapter.
		initHandler();
		findWidget();
		// The first page loads with the dialog; later reloads pass false so only the inherited
		// loading flag is set.
		getData(true, 1);
	}

	/**
	 * 初始化 handler
	 */
	private void initHandler(){
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The loading dialog, refresh header and footer spinner are reset before the
				// isFinishing check, so every result, success or error, ends the loading display.
				setUnloading();
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setFootUnLoading();
				if (isFinishing()) {
					return;
				}
				List<ChatGroupInfo> moreChatGroupInfos;
				switch(msg.what){
				case 6003:
					pageNum=msg.arg1;
					moreChatGroupInfos=(List<ChatGroupInfo>)msg.obj;
					// A page counts as having a successor only when it holds more than 15 entries:
					// 20 groups show the footer and allow page 2, while exactly 15 hide it.
					hasMore = moreChatGroupInfos.size() > 15;//判断是否有更多数据
					pullToRefreshListView.setFootViewVisit(!hasMore?View.GONE:View.VISIBLE);
					// Page 1 replaces the list, so a pull-to-refresh drops stale rows; later pages
					// append to it.
					if (pageNum==1) {
						chatGroupInfos=moreChatGroupInfos;
						myAdapter.notifyDataSetChanged();//更新数据
					}else {
						chatGroupInfos.addAll(moreChatGroupInfos);
						myAdapter.notifyDataSetChanged();//更新数据
					}
					setEmpty();//设置空界面
					break;
				case 6001:
					//聊天群人数上限
					Intent it=new Intent(ChatGroupListActivity.this,AddMemberActivity.class);
					// This is the reply to checkChatGroupLimit; arg1 arrives through despatch and
					// is passed on reduced by one, so an arg1 of 40 gives a limit of 39.
					it.putExtra("limit", msg.arg1-1);
					it.putExtra("create", true);
					startActivity(it);
					break;
				// Error path from handleErrorInfo: the reason is shown as a toast and the empty
				// view is re-checked, so a failed first load still shows the empty screen.
				case 100000:
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					setEmpty();//设置空界面
					break;
				}
			}
			
		};
	}

	private void findWidget(){
		findTitleView();
		title_left_tv.setOnClickListener(this);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setText(R.string.back);
		title_tv.setText(R.string.group_chat);
		empty_view = (EmptyView) findViewById(R.id.empty_view);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		pullToRefreshListView.addFootView();
		// Footer clicks use the same load-more test as scrolling.
		pullToRefreshListView.setFootClick(loadMoreClickListener);
		myAdapter=new MyAdapter();
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Skipped while a request is running; a refresh always restarts at page 1 without
				// the dialog.
				if(!loading){
					getData(false, 1);
				}
			}
		});
		pullToRefreshListView.setOnScrollListener(this);
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// MyAdapter.getItemId returns the data index, so a non-negative id indexes
				// chatGroupInfos directly; rows that report a negative id are ignored.
				if(id>=0){
				    int index=(int) id;
					ChatGroupInfo chatGroupInfo=chatGroupInfos.get(index);
					Intent it=new Intent(ChatGroupListActivity.this,ChatGroupMainActivity.class);
					it.putExtra("chatGroupInfo", chatGroupInfo);
					startActivity(it);
					// After the chat opens, the group's stored messages are updated and other
					// screens are told to redraw.
					updateData(chatGroupInfo.getChatGroupId());
				}
			}
		});
	}
	/**
	 * 设置空界面
	 */
	private void setEmpty(){
		// The empty view is set up lazily the first time it is shown, and its click starts
		// checkChatGroupLimit.
		if (chatGroupInfos != null && chatGroupInfos.size() >= 1) {
			empty_view.setVisibility(View.GONE);
		}else {
			empty_view.setVisibility(View.VISIBLE);
			if(!empty_view.isInit()){
				empty_view.init();
				empty_view.setContent(26, onClickListener);
				empty_view.setEmpty_img(20);
			}
		}
	}
	/**
	 * 检查聊天群限制
	 */
	private void checkChatGroupLimit(){
		// The dialog opens here; the 6001 reply goes through the handler, which opens
		// AddMemberActivity.
		CommLoadingDialog.showDialog(this, null, R.string.loading_data);
		ChatGroupOperation chatGroupOperation=new ChatGroupOperation(this, this, "http://api.groupchat.example/call.do?cmd=mobileGroup.handler", 6001);
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("type", 1);
		map.put("loginKey", getLoginKey());
		map.put("uid", getMyUid());
		chatGroupOperation.requestActions(map, 0, null);
	}
	private View.OnClickListener onClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			checkChatGroupLimit();;
			
		}
	};
	/**
	 * 更新数据
	 */
	private void updateData(String id){
		// Marks this group's messages in the local database, then sends two broadcasts so the
		// message list and the unread badge redraw.
		remoteMessageDao.UpdateChatGroupMessageState(id);
		//通知列表界面刷新
		Intent it=new Intent("com.xiehou.action.message_list");
		sendBroadcast(it);
		//通知未读数刷新
		Intent bootom_unread_it=new Intent("com.xiehou.action.unread");
		sendBroadcast(bootom_unread_it);
	}
	/**
	 * 获取数据
	 */
	private void getData(boolean dialog,int num){
		// With dialog false the inherited loading flag is set directly, so refresh, scroll and
		// footer triggers don't start a second request while this one runs.
		if(dialog){
			setLoading(R.string.loading_data,null);
		}else{
			loading=true;
		}
		ChatGroupOperation chatGroupOperation=new ChatGroupOperation(this, this, "http://api.groupchat.example/call.do?cmd=mobileGroup.get", 6003);
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("type", 6);
		map.put("loginKey", getLoginKey());
		map.put("uid", getMyUid());
		// The page number goes both into the request map and into requestActions' second argument;
		// the handler's 6003 branch takes pageNum from the message's arg1.
		map.put("page", num);
		chatGroupOperation.requestActions(map, num, null);
	}
	
	/**
	 * 加载更多监听控件
	 */
	View.OnClickListener loadMoreClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Loads the next page only when no request is running, more pages exist, the list
			// isn't empty and the last visible position has passed the data rows; with 20 groups
			// that needs position 20 or higher.
			if(!loading&&hasMore&&chatGroupInfos.size()>0&&pullToRefreshListView.getLastVisiblePosition()>=chatGroupInfos.size()){
				pullToRefreshListView.setFootLoading();
				getData(false, pageNum+1);
			}
		}
	};
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Same test as the footer click, but it runs only when scrolling stops.
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&!loading&&hasMore&&chatGroupInfos.size()>0&&pullToRefreshListView.getLastVisiblePosition()>=chatGroupInfos.size()){
			pullToRefreshListView.setFootLoading();
			getData(false, pageNum+1);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Passes the first visible row to the list view on every scroll.
		pullToRefreshListView.setFistitemIndex(firstVisibleItem);
	}
	@Override
	public void despatch(Object obj, Object object1, Object extra, int what,
			int arg1, int arg2) {
		// Results are posted to the handler, which was created on the main thread in onCreate, so
		// the list changes on that thread; object1, extra and arg2 are dropped.
		Message message = new Message();
		message.obj = obj;
		message.what = what;
		message.arg1 = arg1;
		handler.sendMessage(message);
		
	}
	@Override
	public void handleErrorInfo(String reason, int responseCode, int level) {

		Message message = new Message();
		// 100000 is the code the handler treats as an error; responseCode and level travel with
		// it, but the handler reads only the reason.
		message.what = 100000;
		message.obj = reason;
		message.arg1 = responseCode;
		message.arg2 = level;
		handler.sendMessage(message);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;

		default:
			break;
		}
	}
	class MyAdapter extends BaseAdapter{

        private ImageLoader imageLoader;
        LayoutInflater mLayoutInflater;
        Resources resources;
        public MyAdapter() {
            imageLoader= ImageLoader.getInstance(getApplicationContext());
            mLayoutInflater= LayoutInflater.from(ChatGroupListActivity.this);
            resources=getResources();
        }
		@Override
		public int getCount() {
			return chatGroupInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not a ChatGroupInfo; the click listener uses the id,
			// not the item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			if(convertView==null){
                convertView = mLayoutInflater.inflate(
                        R.layout.list_item_chatgroup, null);
                viewHolder = new ViewHolder();
                viewHolder.head_img = (ImageView) convertView
                        .findViewById(R.id.head_img);
                viewHolder.name_tv=(TextView)convertView.findViewById(R.id.name_tv);
                viewHolder.count_tv=(TextView)convertView.findViewById(R.id.count_tv);
                viewHolder.owner_img=(ImageView)convertView.findViewById(R.id.owner_img);
                viewHolder.line_view1=convertView.findViewById(R.id.line_view1);
                viewHolder.line_view2=convertView.findViewById(R.id.line_view2);
                convertView.setTag(viewHolder);
			}
			else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ChatGroupInfo chatGroupInfo=chatGroupInfos.get(position);
			imageLoader.download(chatGroupInfo.getChatGroupHead(),
					viewHolder.head_img, R.drawable.commhead);
			viewHolder.name_tv.setText(chatGroupInfo.getChatGroupName()==null?"":chatGroupInfo.getChatGroupName());
			// The owner badge shows only when the group's creator uid equals the current user's
			// uid.
			viewHolder.owner_img.setVisibility(chatGroupInfo.getCreateUid().equals(getMyUid())?View.VISIBLE:View.GONE);
			viewHolder.count_tv.setText(chatGroupInfo.getChatGroupMemberCount()+"人");
			// The last row gets the deep line colour on both dividers; every other row resets both
			// dividers, so a recycled view that was once last keeps no deep colour.
			if(position==chatGroupInfos.size()-1){
				viewHolder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
				viewHolder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			}else{
				viewHolder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
				viewHolder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
			}
			return convertView;
		}
		
	}
	
	static class ViewHolder {
		ImageView head_img,owner_img;
        TextView name_tv,count_tv;
        View line_view1,line_view2;
    }
	/**
	 * Finds the group by id and applies the change that type names: 5 sets the head image, 1 and 2
	 * add or subtract the int extra value from the member count, 3 renames, and 8 removes the row.
	 * For example, count 10 with type 2 and value 3 gives 7. Unknown or non-numeric ids and other
	 * types change nothing, and any exception is swallowed.
	 */
	private void action(int type,String groupId,Intent intent){
		try{
		if (Commtool.isNumeric(groupId)&& chatGroupInfos != null
				&& chatGroupInfos.size() > 0) {
			int index = -1;
			for (int i = 0; i < chatGroupInfos.size(); i++) {
				if (chatGroupInfos.get(i).getChatGroupId().equals(groupId)) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				switch (type) {
				case 5:
					if(Commtool.stringValid(intent.getStringExtra("value"))){
						chatGroupInfos.get(index).setChatGroupHead(intent.getStringExtra("value"));
						myAdapter.notifyDataSetChanged();
					}
					break;
				case 2://成员减少
					chatGroupInfos.get(index).setChatGroupMemberCount(chatGroupInfos.get(index).getChatGroupMemberCount()-intent.getIntExtra("value", 0));
					myAdapter.notifyDataSetChanged();
					break;
				case 1://成员增加
					chatGroupInfos.get(index).setChatGroupMemberCount(chatGroupInfos.get(index).getChatGroupMemberCount()+intent.getIntExtra("value", 0));
					myAdapter.notifyDataSetChanged();
					break;
				case 3://修改群名称
					String s=intent.getStringExtra("value");
					if (Commtool.stringValid(s)) {
						chatGroupInfos.get(index).setChatGroupName(s);
						myAdapter.notifyDataSetChanged();
					}
					break;
				case 8://退出群
					chatGroupInfos.remove(index);
					myAdapter.notifyDataSetChanged();
					setEmpty();
					break;
				default:
					break;
				}
			}
		}
		}catch(Exception e){}
		
	}
	@Override
	public void onReceive(Intent intent) {
		// A quit removes the group, a settings change passes its own type to action, and a count
		// change reloads page 1 without the dialog.
		if("com.xiehou.chatgroup.quit".equals(intent.getAction())){//退出群
			String groupId=intent.getStringExtra("groupId");
			if(Commtool.isNumeric(groupId)){
				action(8, groupId, intent);
			}
		}else if("com.xiehou.chatgroup.setting.success".equals(intent.getAction())){
			int type=intent.getIntExtra("type", 0);
			String groupId=intent.getStringExtra("groupId");
			action(type, groupId, intent);
		}else if("com.xiehou.chatgroup.count_change".equals(intent.getAction())){
			getData(false, 1);
		}
	}
}
