/*
 * Shows a chat group's members in one of three modes picked by the "type" extra: browsing members
 * (open a profile or add people), choosing a new owner, or ticking several members to remove.
 * Requests go through ChatGroupOperation with this activity as the HttpMsg callback, and despatch
 * and handleErrorInfo turn each reply into a Message for the handler. The handler fills
 * mGroupMembers, refreshes the adapter, or finishes after a delete or a transfer. userhHashMap
 * holds the ticked members keyed by uid and is shared by the click handler, the adapter's tick
 * icon, the delete request and the success broadcast. A receiver for the group-setting action
 * reloads the first page when members are added elsewhere.
 */
package os.xiehou360.im.mei.activity.chatgroup;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ChatGroupOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.UserFilter;
import os.xiehou360.im.mei.adapter.UserFilterBaseAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.MyEditText;
import os.xiehou360.im.mei.widget.ResizeLayout;
import os.xiehou360.im.mei.widget.UserNameTextView;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/**
 * 群成员列表 / 转让群主 / 删除群成员
 */
public class ChatGroupMemberOptActivity extends BaseActivity implements View.OnClickListener,HttpMsg, AbsListView.OnScrollListener, IBroadcastReceiveListener{

	/**
	 * One-based page number sent as "page". It goes back to 1 on pull-to-refresh and after members
	 * are added, and goes up by one each time the list is scrolled to the bottom.
	 */
	private int mPageIndex = 1;
	private View headView;
	private PullToRefreshListViewHead listview;
	/**
	 * Gates load-more in onScrollStateChanged, together with the loading flag.
	 */
	private boolean mHasNextPage = true;

	private Handler handler;
	private RecentContactAdapter mAdapter;
	private CommDialog mCommDialog;
	private ResizeLayout resizelayout;
	private MyEditText search_edittext;
	private View shadow_view;
	private ViewPropertyAnimator viewPropertyAnimator;
	private LinearLayout parent_ll;
	//0 在群里显示所有成员 1 转让给新的群头 2 在群内删除成员
	private int mType;
	/**
	 * Members ticked in delete mode, keyed by uid. Clicks toggle entries, getView reads it to draw
	 * the tick, sendDeleteMember sends its uids, and the 6012 case broadcasts its values.
	 */
	private HashMap<String, UserInfo> userhHashMap = new HashMap<String, UserInfo>();
	//群组ID
	private String mGroupId;
	/**
	 * The same list instance is handed to the adapter, so the clear and addAll calls in the
	 * handler change what the list shows in place.
	 */
	private List<UserInfo> mGroupMembers = new ArrayList<UserInfo>();
	private BaseReceiver mBaseReceiver;
	//群总人数
	private int mTotal = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chatgroup_add_member);

		// A missing extra gives 0, so the plain member-browsing mode is the default.
		mType = getIntent().getIntExtra("type", 0);
		mGroupId = getIntent().getStringExtra("group_id");
		//广播注册
		mBaseReceiver = new BaseReceiver(this, this);
		// Lets onReceive hear of members added elsewhere; onDestroy unregisters it.
		mBaseReceiver.register(new String[]{"com.xiehou.chatgroup.setting.success"});


		// Views must be found before initWidget wires them. The handler must exist before
		// getMemberData, because the reply is posted to it.
		findWidget();
		initHandler();
		initWidget();
		getMemberData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mBaseReceiver!=null){
			unregisterReceiver(mBaseReceiver);
		}
	}
	private void findWidget() {
		findTitleView();
		resizelayout = (ResizeLayout)findViewById(R.id.resizelayout);
		listview = (PullToRefreshListViewHead) findViewById(R.id.listview);
		shadow_view = findViewById(R.id.shadow_view);

		parent_ll = (LinearLayout) findViewById(R.id.parent_ll);
		// The inflated header holds the search box and scrolls as the list's head view.
		headView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pull_to_refresh_head_recent_contacts, null);
		search_edittext = (MyEditText)headView.findViewById(R.id.search_edittext);
		search_edittext.setHint(getResources().getString(R.string.search_friends_hint));
		search_edittext.setTextColor(getResources().getColor(R.color.auxi_text_color));
		listview.setHeadView(headView);

		// Animates the whole content up when the keyboard opens and back when it closes, over 500
		// ms each time.
		viewPropertyAnimator = ViewPropertyAnimator.animate(parent_ll);
		viewPropertyAnimator.setDuration(500);
	}
	private void initWidget() {

		//标题点击相应
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		//输入阴影层
		shadow_view.setOnClickListener(this);

		if(mType == 0){
			//标题设置
			title_right_tv.setVisibility(View.VISIBLE);
			title_left_tv.setText(R.string.back);
			title_left_tv.setCompoundDrawablePadding(Commtool.dip2px(this, 6));
			title_left_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tittle_back_black, 0, 0, 0);
			//如果自己是群主,不能添加成员
			if(getIntent().getBooleanExtra("ismaster", false)){
				title_right_tv.setVisibility(View.GONE);
			}else{
				title_right_tv.setText(R.string.add);
				title_right_tv.setVisibility(View.VISIBLE);
			}
			//设置全体群组成员（个数）
			mTotal = getIntent().getIntExtra("memcnt", 0);
			if(getIntent().hasExtra("memcnt")){
				title_tv.setText("全部群聊成员("+mTotal+")");	
			}else{
				title_tv.setText("全部群聊成员");
			}
		}else if(mType == 1){
			title_right_tv.setVisibility(View.VISIBLE);
			title_right_tv.setText(R.string.sure);
			// Stays disabled in this mode because a transfer is confirmed through the dialog that
			// opens on a row click.
			title_right_tv.setEnabled(false);
			title_tv.setText("转让");
		}else if(mType == 2){
			title_right_tv.setVisibility(View.VISIBLE);
			title_right_tv.setText(R.string.sure);
			title_right_tv.setEnabled(false);
			title_tv.setText("删除群成员");
		}

		mAdapter = new RecentContactAdapter();
		resizelayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh,int count) {
				// A count of 0 is ignored. A shrinking height, as when the keyboard opens, slides
				// the search up; a growing height slides it back.
				if(count!=0){
					if(h<oldh){
						chargeSearchView(true);
					}else{
						chargeSearchView(false);
					}
				}
			}
		});

		// 文本改变事件
		search_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				search_edittext.setEditTextDrawable();
				// An empty query restores the full member list. Otherwise a new UserFilter runs
				// over whatever list the adapter holds at that moment.
				if(search_edittext.getText().toString().trim().equals("")){
					mAdapter.setUserInfos(mGroupMembers);
					mAdapter.notifyDataSetChanged();
				}else{
					mAdapter.getFilter().filter(search_edittext.getText().toString().trim());
				}

			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The item id is used as the adapter position because getItemId returns the
				// position, so the list's head view does not shift it.
				int pos = (int) id;
				UserInfo info = mAdapter.getItem(pos);
				
				if(mType == 0){
					// Tapping your own entry opens your own profile; any other entry opens theirs
					// with the UserInfo passed along.
					if(info.getUid().equals(getMyUid())){
						Intent intent=new Intent(ChatGroupMemberOptActivity.this, UserInfoSelfActivity.class);
						startActivity(intent);
					}else{
						Intent intent=new Intent(ChatGroupMemberOptActivity.this, UserInfoOtherActivity.class);
						intent.putExtra("userInfo",(Serializable)info);
						startActivity(intent);
					}
				}else if(mType == 1){
					showChageGroupOwnerDlg(info);
				}else if(mType == 2){
					System.out.println(info.getUid() + "-----------");
					// Your own entry can't be ticked. Each click toggles the member, e.g. two
					// ticks show "确定(2)" and enable confirm.
					if(!info.getUid().equals(getMyUid())){
						if(userhHashMap.containsKey(info.getUid())){
							userhHashMap.remove(info.getUid());
						}else{
							userhHashMap.put(info.getUid(), info);
						}
						mAdapter.notifyDataSetChanged();
						if(userhHashMap.size()>0){
							title_right_tv.setText("确定("+userhHashMap.size()+")");
							title_right_tv.setEnabled(true);
						}else{
							//防止清空数据后仍然显示数字
							title_right_tv.setText("确定");
							title_right_tv.setEnabled(false);
						}
					}
				}
			}
		});

		// This instance replaces the one made above. The listeners read the mAdapter field when
		// they run, so they use this one.
		mAdapter = new RecentContactAdapter();
		mAdapter.setUserInfos(mGroupMembers);
		mAdapter.setType(mType);
		listview.setAdapter(mAdapter);

		// Pull-to-refresh refetches from page 1, and the 6010 case decides whether the old rows
		// are cleared.
		listview.setonRefreshListener(new PullToRefreshListViewHead.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPageIndex = 1;
				getMemberData();
			}
		});

		// The footer is added hidden and only shows as a loading row during load-more.
		listview.addFootView();
		listview.setFootViewVisit(View.GONE);
		listview.setOnScrollListener(this);
	}

	/**
	 * The dialog is built once and reused. Confirm closes it and sends the transfer with the
	 * chosen member's uid.
	 */
	private void showChageGroupOwnerDlg(final UserInfo info) {
		//显示确认对话框
		if(mCommDialog == null)
		{
			mCommDialog = new CommDialog(this);
		}
		mCommDialog.showDialogComm2(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCommDialog.dismiss();
			}
		}, "确定选择"+info.getName()+"为新群主，你将自动放弃群主身份。", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCommDialog.dismiss();
				sendChangeGroupOwner(info.getUid());
			}
		}, "取消", "确定",null);
	}

	/**
	 * When true, moves parent_ll up by 48 dp and shows the shadow once the move ends. When false,
	 * hides the shadow at once and moves it back. The listener is swapped each time so a pending
	 * end callback from the upward move cannot show the shadow after the return.
	 */
	private void chargeSearchView(boolean b) {
		if(b){
			viewPropertyAnimator.x(0).y(-Commtool.dip2px(getApplicationContext(), 48));
			viewPropertyAnimator.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					shadow_view.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		}else{
			shadow_view.setVisibility(View.GONE);
			viewPropertyAnimator.x(0).y(0);
			viewPropertyAnimator.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		}
	}

	//初始化handler
	private void initHandler() {
		//创建handler
		handler = new Handler(){	
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every reply, errors included, ends the pull refresh, the footer loading and the
				// loading dialog before the switch on what.
				listview.onRefreshComplete();
				listview.setFootUnLoading();
				setUnloading();
				switch (msg.what) {
				case 6010:

					// 6010 is a member page. Outside browse mode your own entry is removed, so you
					// can neither transfer to nor delete yourself.
					List<UserInfo> members = (List<UserInfo>) msg.obj;
					if(mType!=0){
						Iterator<UserInfo> it = members.iterator();  
						while(it.hasNext()){  
							UserInfo value = it.next();
							//移除自己
							if(value.getUid().equals(getMyUid())){
								it.remove();
							}
						}
					}
					// arg2 carries the isCreator argument given to despatch. When it is 1 the
					// existing members are cleared; otherwise the page is appended.
					if(msg.arg2==1){
						mGroupMembers.clear();
					}
					mGroupMembers.addAll(members);

					mAdapter.setUserInfos(mGroupMembers);
					mAdapter.notifyDataSetChanged();
					break;
				case 6012:

					//发送删除成功广播
					Intent intent = new Intent("com.xiehou.chatgroup.setting.success");
					List<UserInfo> infos = new ArrayList<UserInfo>();
					Iterator<String> iter = userhHashMap.keySet().iterator(); 
					while (iter.hasNext()) {  
						String key = iter.next();
						UserInfo userInfo = userhHashMap.get(key);
						if(userInfo!=null){
							infos.add(userInfo);
						}
					}  
					intent.putExtra("type", 2);
					intent.putExtra("groupId", mGroupId);
					intent.putExtra("value", infos.size());
					intent.putExtra("userInfos", (Serializable)infos);
					sendBroadcast(intent);	
					finish();
					break;
				case 6015:
					// 6015 means the transfer succeeded, and RESULT_OK tells the caller.
					setResult(RESULT_OK);
					finish();
					break;
				case 100000:
					// Errors from handleErrorInfo arrive as what 100000 and are shown as a toast.
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				default:
					break;
				}
			}};
	}

	//删除群成员
	private void sendDeleteMember() {
		setLoading(0, "执行操作中...");
		// Collects the ticked uids into a JSONArray in HashMap iteration order. The reply comes
		// back as code 6012.
		Iterator<String> iter = userhHashMap.keySet().iterator(); 
		JSONArray jsonArray = new JSONArray();
		while (iter.hasNext()) {  
			String key = iter.next();
			UserInfo userInfo = userhHashMap.get(key);
			if(userInfo!=null){
				jsonArray.put(userInfo.getUid());
			}
		}  
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("type", 5);
		map.put("loginKey",getLoginKey());
		map.put("uid", getMyUid());
		map.put("groupId", mGroupId);
		map.put("uids", jsonArray);
		ChatGroupOperation operation = new ChatGroupOperation(this, this, "http://api.example/call.do?cmd=mobileGroup.handler", 6012);
		operation.requestActions(map, 0, jsonArray);
	}

	// 改变群主网络请求
	private void sendChangeGroupOwner(String tid) {
		setLoading(0, "执行操作中...");
		Map<String, Object> map = new HashMap<String, Object>();
		// Type 9 on the handler endpoint, with tid as the new owner's uid; the reply comes back as
		// code 6015.
		map.put("type", 9);
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("groupId", mGroupId);
		map.put("tid", tid);
		new ChatGroupOperation(
				this,
				this,
				"http://api.example/call.do?cmd=mobileGroup.handler",
				6015)
				.requestActions(map, 0, null);
	}

	//获取群成员
	private void getMemberData() {
		// The page is sent both in the map and as the pageIndex argument; the reply comes back as
		// code 6010.
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("type",5);
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("groupId", mGroupId);
		map.put("page", mPageIndex);
		ChatGroupOperation operation=new ChatGroupOperation(this, this, "http://api.example/call.do?cmd=mobileGroup.get", 6010);
		operation.requestActions(map,mPageIndex,null);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		listview.setFistitemIndex(firstVisibleItem);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//1）、scrollState 上拉停止，scrollState有三种状态值：  
		//0 ：滚动静止时 1 ：开始滚动时, 2: 用户手指抛动屏幕时  
		//2）、listView.getLastVisiblePosition()  获得当前页面可见的最底部item的position。  
		//3）、mAdapter.getCount()-1 得到列表item数目的最大position值  
		if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE& !loading & mHasNextPage){
			// 判断滚动到底部
			if(mAdapter.getCount()-1 >0  & listview.getLastVisiblePosition() >= mAdapter.getCount()-1) { 
				//列表没有数据时不进行上拉加载
				listview.setFootLoading();
				mPageIndex++;
				// Blocks a second request from later idle events while this one is pending.
				loading = true;
				getMemberData();
			}
		}
	}
	@Override
	public void despatch(Object obj,Object otherMsg,Object otherMsg2,int what,int pageIndex,int isCreator) {
		// Packs the reply into a Message for the handler: arg1 holds the page, arg2 holds
		// isCreator, and the two extra payloads go in the bundle.
		Message message=new Message();
		message.obj=obj;
		message.what=what;
		message.arg1=pageIndex;
		message.arg2=isCreator;
		Bundle bundle = new Bundle();
        bundle.putSerializable("other_msg", (Serializable)otherMsg);
        bundle.putSerializable("other2_msg", (Serializable)otherMsg2);
        message.setData(bundle);
		handler.sendMessage(message);
	}
	@Override
	public void handleErrorInfo(String msgText,int what,int pageIndex) {
		// Every failure is routed to the toast case, whatever request it came from.
		Message message=new Message();
		message.obj=msgText;
		message.what=100000;
		message.arg1=pageIndex;
		handler.sendMessage(message);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			// Browse mode opens AddMemberActivity with the limit, the count and the current member
			// list.
			if(mType==0){
				Intent intent = new Intent(this,AddMemberActivity.class);
				intent.putExtra("limit", getIntent().getIntExtra("limit", 0));
				// 当前群成员总数
				intent.putExtra("count", getIntent().getIntExtra("count", 0));
				intent.putExtra("create", false);
				intent.putExtra("list", (Serializable)mGroupMembers);
				intent.putExtra("groupId", mGroupId);
				startActivity(intent);
			}
			// Delete mode sends the ticked uids; the button is only enabled while something is
			// ticked.
			if(mType == 2){
				//删除成员网络
				sendDeleteMember();
			}
			break;
		default:break;
		}
	}

	@Override
	public void onReceive(Intent intent) {
		//添加成员成功
		if ("com.xiehou.chatgroup.setting.success".equals(intent.getAction())){
			// Type 1 means members were added. The count is raised, e.g. 10 + 3 = 13, and the list
			// reloads from page 1.
			int type = intent.getIntExtra("type", 0);
			if(type==1){
				mTotal = mTotal + intent.getIntExtra("value", 0);
				title_tv.setText("全部群组成员("+mTotal+")");	
				mHasNextPage = true;
				listview.fresh();
				mPageIndex = 1;
				getMemberData();
			}
		}
	}

	/**
	 * List adapter over userInfos. Its type is copied from mType and decides whether tick icons
	 * show.
	 */
	class RecentContactAdapter extends UserFilterBaseAdapter{
		UserFilter userFilter;
		int type = 1;
		LayoutInflater mLayoutInflater =  LayoutInflater.from(getApplicationContext());
		ImageLoader imageLoader = ImageLoader.getInstance(getApplicationContext());
		Resources resources = getResources();

		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		@Override
		public List<UserInfo> getUserInfos() {
			return userInfos;
		}
		@Override
		public void setUserInfos(List<UserInfo> userInfos) {
			this.userInfos = userInfos;
		}
		public void clearUserInfos(){
			userInfos.clear();
			this.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return userInfos.size();
		}
		@Override
		public UserInfo getItem(int position) {
			return userInfos.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		public UserFilter getFilter() {
			// A new UserFilter is built on each call, over the list held at that moment.
			userFilter = new UserFilter(this, userInfos);
			return userFilter;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView==null) {
				convertView=mLayoutInflater.inflate(R.layout.list_item_recent_contacts, null);
				holder = new ViewHolder();
				holder.username_tv = (UserNameTextView)convertView.findViewById(R.id.username_tv);
				holder.select_img = (ImageView) convertView.findViewById(R.id.select_img);
				holder.id_tv = (TextView)convertView.findViewById(R.id.id_tv);
				holder.line_view = convertView.findViewById(R.id.line_view);
				holder.head_img = (ImageView)convertView.findViewById(R.id.head_img);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			UserInfo userInfo = userInfos.get(position);
			holder.username_tv.setText(userInfo.getName());
			holder.id_tv.setText(new StringBuilder().append("ID:").append((userInfo.getUid()==null)?"":userInfo.getUid()).toString());
			holder.id_tv.setVisibility(View.GONE);
			//勾选的图标只在删除成员时显示
			if(type != 0 && type != 1){
				holder.select_img.setVisibility(View.VISIBLE);
				holder.select_img.setImageResource(userhHashMap.get(userInfo.getUid())==null?R.drawable.icon_tick_circle_un:R.drawable.icon_tick_circle_red);
			}else{
				holder.select_img.setVisibility(View.GONE);
			}
			// The last row gets the deeper divider colour so the list's end is marked.
			if(position==userInfos.size()-1)
			{	
				holder.line_view.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			}else
			{
				holder.line_view.setBackgroundColor(resources.getColor(R.color.line_color));
			}
			// The avatar loads into the row, with commhead as the fallback image.
			imageLoader.download(userInfo.getHead(),holder.head_img,R.drawable.commhead);
			return convertView;
		}
	}
	/**
	 * Cached in the row's tag so reused rows skip the findViewById calls.
	 */
	final static class ViewHolder {
		UserNameTextView username_tv;
		ImageView select_img;
		TextView id_tv;
		View line_view;
		ImageView head_img;
	}
}
