/*
 * Hosts a two-page ViewPager: a message list read from the local databases, with a header row for
 * the latest broadcast, and a FriendView contacts page; the radio group and the pager keep each
 * other on the same page. Broadcast intents refresh the list, the friend counts and the connection
 * banner. A Handler receives results from the loader thread, from network callbacks (despatch and
 * handleErrorInfo) and from its own delayed posts, each keyed by msg.what. The notificationIQs
 * list is shared: loads replace it, while clicks, deletes and ignore-all change it in place and
 * hand it back to the adapter.
 */
package os.xiehou360.im.mei.fragement;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;
import cn.elderen.client.NotificationService;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.ChatGroupOperation;
import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ChatGroupInfo;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.ChatActivity;
import os.xiehou360.im.mei.activity.GreetMessageActivity;
import os.xiehou360.im.mei.activity.MessageMarryActivity;
import os.xiehou360.im.mei.activity.MessageMasterActivity;
import os.xiehou360.im.mei.activity.addcontacts.AddContactsMain;
import os.xiehou360.im.mei.activity.birthday.BirthdayMainActivity;
import os.xiehou360.im.mei.activity.chatgroup.AddMemberActivity;
import os.xiehou360.im.mei.activity.chatgroup.ChatGroupMainActivity;
import os.xiehou360.im.mei.activity.vip.VipBuyActivity;
import os.xiehou360.im.mei.adapter.CustomPagerAdapter;
import os.xiehou360.im.mei.adapter.MessageAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileUtil;
import os.xiehou360.im.mei.utils.MessageSort;
import os.xiehou360.im.mei.utils.MessageTipUtil;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.FriendView;
import os.xiehou360.im.mei.widget.GuidePopwindow;
import os.xiehou360.im.mei.widget.MessageListHead;

/**
 * Acts as its own click listener, as the receiver target for BaseReceiver through onReceive, and
 * as the HttpMsg callback whose despatch and handleErrorInfo forward results into the handler on
 * the main thread.
 */
public class MessageFriendFragment extends BaseFragment implements View.OnClickListener,IBroadcastReceiveListener,HttpMsg{
    private ViewPager viewPager;
    private List<View> views;
    private RadioGroup radioGroup;
    private FriendView friendView;
    private UserconfigShareprefence userconfigShareprefence;
    
    private RadioButton  contacts_rb_1,contacts_rb_2;
    
    private ImageButton title_right_imagebutton;
    
    /** 当前主页面的标签：0:消息，1:好友*/
    private int mNowTab = 0;
    private BaseReceiver baseReceiver;
    private ListView listview;
    private MessageAdapter messageAdapter;
	private MessageDao messageDao;
	private int sayHiCount;
	private RemoteMessageDao remoteMessageDao;
	private MessageListHead messageListHead;
	private MessageSort messageSort;
	private CommDialog commDialog;
	/**
	 * The ListView row id is used directly as an index into this list, so it must stay in the
	 * order the adapter shows: every reload or in-place change is sorted with messageSort before
	 * it is passed to the adapter.
	 */
	private List<NotificationIQ> notificationIQs = new ArrayList<NotificationIQ>();
	/**用于popupWindow*/
	private PopupWindow pWindow;

	private RelativeLayout messageAddLayout;
	private RelativeLayout messageIgnoreLayout;
	private LinearLayout message_ll;
	/**true时显示消息PopupWindow，false时显示好友PopupWindow*/
	private boolean pWindowTag = true;
	/**
	 * Connection banner state read by setMessageState: 0 hides the banner and the progress bar, 1
	 * shows the progress bar, and 2 shows the disconnected banner title_ll.
	 */
	private int message_state = 0;
	
	private LinearLayout allLL;
	private CommListviewDialog mCommListviewDialog;
	
	/**
	 * Set only in onDestroy; the self-repeating what == -1 handler message checks it and stops
	 * rescheduling itself once it is true.
	 */
	boolean destory;
	
	private String[] popStrings;
	private RelativeLayout sortLayout;
	private RelativeLayout addLayout;
	private LinearLayout title_ll;
	private RelativeLayout rl_group;
	private RelativeLayout rl_group_message;
	@Override  
	public void onPause() {  
	    super.onPause();  
	    //界面不可见    
	   pause();  
	}
	/**
	 * True between onResume and onPause; the periodic broadcast check only turns the header notice
	 * on while this is set.
	 */
	boolean broad;
	public void resume(){
			broad = true;
	}
	public void pause(){
		broad = false;
		
	}
	
	
	@Override  
	public void onResume() {
		super.onResume();  
		resume();
	}  
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		view = inflater.inflate(R.layout.fragement_message_friend, container, false);
		userconfigShareprefence = new UserconfigShareprefence(getActivity()) ;
		
		// Must run before the adapter is attached below, because initWidget is what assigns
		// listview and messageListHead.
		initWidget();
		baseReceiver = new BaseReceiver(getActivity(), this);
		String[] action = new String[] { "cn.elderen.client.CONNECT_NETWORK"
				, "cn.elderen.client.DISCONNECT_NETWORK"
				, "cn.elderen.client.CONNECT_SUCCESS"
				, "cn.elderen.client.RECONNECTION",
				"com.xiehou.action.friendlist.addconcerns",
				"com.xiehou.action.friendlist.addfans",
				"com.xiehou.action.friendlist.deletefans",
				"com.xiehou.action.unread_notification",
				"cn.elderen.client.NOTIFICATION_MSG",
				"cn.elderen.client.NOTIFICATION_STATE",
				"com.xiehou.action.message_list",
				"com.xiehou.chatgroup.count_change",
				"com.xiehou.chatgroup.setting.success",
				"com.xiehou.message.contacts_me",
				"com.xiehou.broadcast.contact.clear",
				};
		baseReceiver.register(action);
		
		messageSort = new MessageSort();
		messageDao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
		messageAdapter = new MessageAdapter( notificationIQs, getActivity());
		remoteMessageDao = new RemoteMessageDao(XiehouApplication.getInstance().getSqliteInstance(),getActivity());
		listview.setAdapter(messageAdapter);
		// Loads the list off the main thread; the rows appear only when the loader's what == 2
		// message reaches the handler, so the list starts out empty.
		getLocalDataTask();
		
		getBroadcast();
		// With no stored broadcast count, asks the server for the first broadcast under request
		// code 1706; despatch routes the reply to the handler, which saves its body and time for
		// later getBroadcast calls.
		if(userconfigShareprefence.getIntConfig("broadcast_count", 0)<=0){
			MainPageOperation mainPageOperation = new MainPageOperation(getActivity(),this,1706);
			mainPageOperation.getFirstBroadcast(SharedPreEditor.getUserInfo(getActivity(), "Uid"),SharedPreEditor.getUserInfo(getActivity(), "loginCode"));
		}
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// These sizes are read later by the what == 20 guide popup to place itself near the title
		// button.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		if(handler!=null){
			// Starts the broadcast-notice loop: each what == -1 message posts the next one 8
			// seconds later until the fragment is destroyed.
			handler.sendEmptyMessageDelayed(-1,8000);
		}
		// The guide flag defaults to 1, so the guide shows on first use only; it is cleared to 0
		// before the popup is scheduled half a second later.
		if(userconfigShareprefence.getIntConfig("regist_guide_chatgroup", 1) == 1){
			userconfigShareprefence.setIntConfig("regist_guide_chatgroup", 0);
			if(handler!=null){
				handler.sendEmptyMessageDelayed(20, 500);
			}
		}
		return view;
		
	}
	
	/**
	 * method desc：读取本地消息
	 */
	private void getLocalDataTask(){
		// Reads the say-hi count and the message list on a worker thread and posts them as what 2,
		// with the list in obj and the count in arg1; the handler null check covers a fragment
		// already destroyed, because onDestroy sets handler to null.
		new Thread(){
			@Override
			public void run() {
				super.run();
				int sayHiCount = messageDao.getSayHiCount();
				List<NotificationIQ> list = remoteMessageDao.getMessages();
				Message message = new Message();
				message.what = 2;
				message.obj = list;
				message.arg1 = sayHiCount;
				if(handler!=null){
					handler.sendMessage(message);
				}
			}
		
		}.start();
	}
	/**
	 * Fills the list header from stored preferences; when no broadcast time has been stored, the
	 * current date is shown instead.
	 */
	private void getBroadcast(){
		//广播数据
		messageListHead.setBroadcast(userconfigShareprefence.getConfig("broadcast_body", ""),userconfigShareprefence.getConfig("broadcast_time",Commtool.getCurrentdate()));
		messageListHead.setBroadcast_count(userconfigShareprefence.getIntConfig("broadcast_count", 0));
	}
	
	
	/**
	 * Returns early while title_left_tv is visible, hiding only the progress bar; setTitleText
	 * always hides that view, so after any tab switch the state below is applied. Example: state 1
	 * hides title_ll and shows progress_title.
	 */
	private void setMessageState() {
		if (title_left_tv.getVisibility() == View.VISIBLE) {
			progress_title.setVisibility(View.GONE);
			return;
		}
		if (message_state == 2) {
			// 网络断开，显示提示信息

			title_ll.setVisibility(View.VISIBLE);
		} else {
			title_ll.setVisibility(View.GONE);
		}

		if (message_state == 1) {
			// 刷新网络,显示进度条

			progress_title.setVisibility(View.VISIBLE);
		} else {
			progress_title.setVisibility(View.GONE);
		}
	}
	/**
	 * Maps connectivity to message_state. Example: the device has a network but the XMPP
	 * connection object is null or not connected, so the state is 1 and the progress bar shows;
	 * only a connected XMPP session gives 0.
	 */
	private void netWorkState(){
		if(getActivity()!=null){
			if(!Commtool.isNetworkConnected(getActivity())){  //没有网络设为 2
				message_state = 2;
			}else if(NotificationService.getXmpp()==null){
				message_state = 1;
			}else if(NotificationService.getXmpp()!=null&&!NotificationService.getXmpp().isConnected()){
				message_state = 1;
			}else{
				message_state = 0;
			}
			setMessageState();
		}
		
	}
	private void initWidget() {
	    views=new ArrayList<View>(); 
	    viewPager = (ViewPager) view.findViewById(R.id.view_pager);
	    allLL = (LinearLayout) view.findViewById(R.id.contacts);
	    
	    title_left_tv = (TextView) view.findViewById(R.id.title_left_tv);
	    title_right_tv = (TextView) view.findViewById(R.id.title_right_tv);
	    title_right_imagebutton = (ImageButton) view.findViewById(R.id.title_right_imagebutton);
	    radioGroup = (RadioGroup) view.findViewById(R.id.contracts_rg);
	    contacts_rb_1=(RadioButton) view.findViewById(R.id.contacts_rb_1);
	    contacts_rb_2=(RadioButton) view.findViewById(R.id.contacts_rb_2);
	    
	    progress_title = (ProgressBar) view.findViewById(R.id.progress_title);
	    /*消息页面*/
		View messageView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_message, null);
		 message_ll = (LinearLayout) messageView.findViewById(R.id.message_ll);
		listview = (ListView) messageView.findViewById(R.id.listview);
		title_ll = (LinearLayout) messageView.findViewById(R.id.title_ll);
		messageListHead = new MessageListHead(getActivity());
		// The header is added as not selectable and shifts every data row down by one position,
		// which is why the click handlers read the row id rather than the position.
		listview.addHeaderView(messageListHead,null,false);
		friendView=new FriendView(getActivity());//好友页面
		friendView.setActivity(getActivity());
		friendView.initData();
		friendView.setAllLL(allLL);
	    
	    views.add(messageView);
	    views.add(friendView);

	    viewPager.setAdapter(new CustomPagerAdapter(views));
	    // Keeps the radio buttons, mNowTab and the title in step when the user swipes between the
	    // two pages.
	    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				
				switch (pos) {
				case 0:
					selectTabMessage();
					break;
				case 1:
					selectTabFriend();
					break;
				default:
					break;
				}
				setTitleText();
				setMessageState();
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	    
	    title_left_tv.setOnClickListener(this);
	    title_right_imagebutton.setOnClickListener(this);
        // Calling setCurrentItem here can fire onPageSelected above, so a tap on a radio button
        // may run the tab-select method a second time.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {           
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.contacts_rb_1:
                    selectTabMessage();
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.contacts_rb_2:
                    selectTabFriend();
                    viewPager.setCurrentItem(1);
                    break;               
                default:
                    break;
                }
                setTitleText();
				setMessageState();
            }
        });
    
        // The index of the chosen entry becomes the sort type given to friendView.sort through
        // popItemListener: 0, 1 or 2.
        popStrings = new String[]{"亲密程度", "距离远近", "登录时间"};
        mCommListviewDialog = new CommListviewDialog(getActivity());
        // This dialog is shared with the long-click delete menu, which replaces this item listener
        // with its own delete listener.
        mCommListviewDialog.setOnitemClick(popItemListener);
        mCommListviewDialog.setCancelable(true);
		mCommListviewDialog.setCanceledOnTouchOutside(true);//点击空白取消框
	     //取消时关闭对话框
		mCommListviewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mCommListviewDialog.dismiss();
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows report an id of -1 through the list's header adapter, so only data
				// rows get past this check.
				if (id >= 0) {
					int index = (int)id;
					final NotificationIQ notificationIQ = notificationIQs.get(index);
					int type = -1;
					// A message type that is not numeric stays at -1 and the click does nothing.
					if(Commtool.isNumeric(notificationIQ.getMsgType())){
						type = Integer.valueOf(notificationIQ.getMsgType());
					}
					int unreadcount = notificationIQ.getUnreadCount();
					if(type != -1){
						// Ordinary chat types open the conversation. Each click is counted under
						// one of two analytics keys: type 9 under PAGE_MESSAGE03, the rest under
						// PAGE_MESSAGE04.
						if (type == 1||type == 2||type == 3||type == 4||type == 5||type == 7||type == 8||type == 16||type == 28||type == 9||type == 155||type == 33||type == 80||type == 50) {
							Intent it = new Intent(getActivity(), ChatActivity.class);
							// When getDection() is 0 the other party is the sender, so its from
							// uid and name are used; otherwise the recipient's are. Example:
							// direction 0 with fromUid "123" passes uid "123".
							it.putExtra("uid", notificationIQ.getDection()==0?notificationIQ.getFromUid():notificationIQ.getToUid());
							it.putExtra("name", notificationIQ.getDection()==0?notificationIQ.getFromUsername():notificationIQ.getToUsername());
							it.putExtra("head", notificationIQ.getHead());
							// A missing distance is passed as the string "-1".
							it.putExtra("dis", notificationIQ.getDis()==null?"-1":notificationIQ.getDis());
							it.putExtra("from_message", true);
							it.putExtra("vipLevel",notificationIQ.getVipCode());
							it.putExtra("head_decoration", notificationIQ.getHeadDecoration());
							//埋点统计
							if(type == 9){
								userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_MESSAGE03, 0);
							}else{
								userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_MESSAGE04, 0);
							}
							startActivity(it);
							// Passing true makes cancelNotification use the sender uid as the
							// notification id.
							cancelNotification(notificationIQ,true);
						}else if (type == 51||type == 52||type == 53||type == 54||type == 55||type == 34) {
							Intent it = new Intent(getActivity(), GreetMessageActivity.class);
							it.putExtra("unreadCount", unreadcount);
							startActivity(it);
							cancelNotification(notificationIQ,false);
							return;
						}else if(type == Integer.valueOf("38").intValue()){
							Intent it = new Intent(getActivity(),ChatGroupMainActivity.class);
							ChatGroupInfo chatGroupInfo = new ChatGroupInfo();
							chatGroupInfo.setChatGroupHead(notificationIQ.getHead());
							chatGroupInfo.setChatGroupId(notificationIQ.getFromUid());
							chatGroupInfo.setChatGroupName(notificationIQ.getFromUsername());
							chatGroupInfo.setIsSuper(notificationIQ.getMsgModel());
							chatGroupInfo.setIsNotice(notificationIQ.getIsAuth());
							it.putExtra("from_message", true);
							it.putExtra("chatGroupInfo", chatGroupInfo);
							getActivity().startActivity(it);
							// Only touches the database when there is something to clear, either
							// unread messages or a nonzero auth flag; it returns either way, so
							// the generic reset below never runs for groups.
							if(unreadcount <=0 && notificationIQ.getIsAuth() <=0){
								return;
							}
							remoteMessageDao.UpdateChatGroupMessageState(notificationIQ.getFromUid());
							notificationIQs.get(index).setUnreadCount(0);
							notificationIQs.get(index).setIsAuth(0);
							updateList();
							return;
						}else if(type == 30){
							Intent it = new Intent(getActivity(),MessageMasterActivity.class);
							startActivity(it);
							cancelNotification(notificationIQ,false);
						}else if(type == 31){
							Intent it = new Intent(getActivity(),MessageMarryActivity.class);
							startActivity(it);
							cancelNotification(notificationIQ,false);
						}else if(type == 43){
							Intent it = new Intent(getActivity(),BirthdayMainActivity.class);
							it.putExtra("time",notificationIQ.getSendTime());
							startActivity(it);
							cancelNotification(notificationIQ,false);
						}
						// Reached by chat, type 30, 31 and 43 rows and by any numeric type with no
						// branch above. Clears unread in the database, in the stored head and in
						// memory, then re-sorts and redraws.
						if(unreadcount > 0){
							remoteMessageDao.UpdateMessageState(notificationIQ.getId());
							messageDao.updateHead(notificationIQ);
							notificationIQs.get(index).setUnreadCount(0);
							updateList();
						}
					}
				}
			}
		});
		
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
				// The row index is fixed in the delete listener built below, so a later list
				// reload does not change which index it removes.
				if(id>=-1){
					int index =(int)id;
					if (mCommListviewDialog == null) {
						mCommListviewDialog = new CommListviewDialog(getActivity());
					}
					mCommListviewDialog.showDialogList(getResources().getStringArray(R.array.delete_message),R.string.delete_message);
					mCommListviewDialog.setOnitemClick(getDeleteOnItemClickListener(index));
				}
				return true;
			}
		});
		
		if(handler!=null){
			handler.sendEmptyMessageDelayed(3, 2000);
		}
		 
	}
	/**
	 * Sends the unread broadcast so other screens recount, then re-sorts; a sort exception is
	 * swallowed and the list is shown in its current order.
	 */
	private void updateList(){
		Intent itIntent = new Intent("com.xiehou.action.unread");
		getActivity().sendBroadcast(itIntent);
		try {
			Collections.sort(notificationIQs, messageSort);
		} catch (Exception e) {
		}
		messageAdapter.setMessageVOs(notificationIQs);
		messageAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Picks the notification id to cancel. Chat messages use the numeric sender uid; type "38" is
	 * cleared by group id through MessageTipUtil; any other numeric type uses the type itself, so
	 * type "30" cancels notification 30. Non-numeric values cancel nothing.
	 */
	public void cancelNotification(NotificationIQ notificationIQ,boolean chat){
			if (chat) {
				if(Commtool.isNumeric(notificationIQ.getFromUid())){
					NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
					notificationManager.cancel(Integer.valueOf(notificationIQ.getFromUid()));
				}
			}else{
				if(Commtool.isNumeric(notificationIQ.getMsgType())){
					if(notificationIQ.getMsgType().equals("38")){
						MessageTipUtil.clearNotification(notificationIQ.getFromUid(), getActivity());
					}else{
						NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
						notificationManager.cancel(Integer.valueOf(notificationIQ.getMsgType()));
					}
				}
			}
	}
	/**
	 * The clicked position is passed straight to FriendView as the sort type.
	 */
	private AdapterView.OnItemClickListener popItemListener =  new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mCommListviewDialog.dismiss();
			int sortType = position;
			friendView.sort(sortType);
		}
	};
	private AdapterView.OnItemClickListener getDeleteOnItemClickListener(final int index){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The chosen position is not read; whichever entry is picked, the row captured at
				// long-click time is removed.
				mCommListviewDialog.dismiss();
				try {
					// The row is removed from memory and the adapter before the database delete
					// and the type cleanup, so an exception in those later steps leaves the row
					// gone from the screen; the exception is only printed.
					final NotificationIQ message = notificationIQs.get(index);
					notificationIQs.remove(index);
					messageAdapter.setMessageVOs(notificationIQs);
					messageAdapter.notifyDataSetChanged();
					messageListHead.setMessageCount(notificationIQs.size());
					remoteMessageDao.DeleteMessageByid(message.getId(),message.getM_id());
					Intent itIntent = new Intent("com.xiehou.action.unread");
					getActivity().sendBroadcast(itIntent);
					
					String type =message.getMsgType();
					// Chat types, the same set the click handler opens in ChatActivity: all stored
					// messages with the other party are deleted, chosen by direction as in the
					// click handler.
					if(type.equals(1+"")||type.equals(2+"")||type.equals(3+"")||type.equals(4+"")||type.equals(16+"")||type.equals(28+"")||type.equals(9+"")||type.equals(8+"")||type.equals(7+"")||type.equals(5+"")||type.equals(155+"")||type.equals(33+"")||type.equals("80")||type.equals("50")){
							messageDao.DeleteMessageByUid(message.getDection()==0?message.getFromUid():message.getToUid());
							cancelNotification(message,true);
					}else if(type.equals(51+"")||type.equals(52+"")||type.equals(53+"")||type.equals(54+"")||type.equals(55+"")||type.equals(34+"")){
						messageDao.DeleteSayHiMessage();
						cancelNotification(message,true);
					}else if(type.equals(31+"")){
						messageDao.deleteMarryMessage();
						cancelNotification(message,false);
					}else if(type.equals(30+"")){
						messageDao.deleteMasterMessage();
						cancelNotification(message,false);
					}else if(type.equals(43+"")){
						// Birthday data lives in a file named with the current uid; writing empty
						// content clears it.
						FileUtil.writeFileData("birthday_data"+SharedPreEditor.getUserInfo(getActivity(),"Uid"),"",getActivity());
						cancelNotification(message,false);
					}else{
						cancelNotification(message,false);
					}
				} catch (Exception e) {
					System.out.println(Commtool.getErrorStack(e, -1));
				}
			}
		};
	}
	/**
	 * 设置顶部标题
	 */
	private void setTitleText() {
		// Both tabs hide title_left_tv; only pWindowTag differs, and it decides which popup the
		// title button opens.
		switch (mNowTab) {
		case 0:
			pWindowTag = true;
			title_left_tv.setVisibility(View.GONE);
			break;
		case 1:
			pWindowTag = false;
			title_left_tv.setVisibility(View.GONE);
			break;
		}
		
	}
	boolean first = true;
	@Override
	public void onDestroy() {
	    // Unregisters the receiver set up in onCreateView, then stops the handler: pending
	    // messages are removed and the field is set to null, which is why every post site checks
	    // handler for null.
	    if(baseReceiver!=null&&getActivity()!=null){
            getActivity().unregisterReceiver(baseReceiver);
        }
	    destory = true;
	    if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
		super.onDestroy();
	}
	
	public void showDialog(){
		// With no unread messages counted by the application, only a toast is shown; otherwise the
		// confirm dialog calls onClickListener to clear them all.
		if (XiehouApplication.getInstance().unreadcount < 1) {
			XiehouApplication.getInstance().showToast("没有未读消息");
		} else {
			if (commDialog == null) {
				commDialog = new CommDialog(getActivity());
			}
			commDialog.showDialogComm(onClickListener, 19, null, null);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
		    userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_MESSAGE09, 0);
			//添加好友
			Intent it = new Intent(getActivity(), AddContactsMain.class);
			startActivity(it);
			break;
        case R.id.title_right_imagebutton:
        	if(pWindowTag){
        		showMessagePopupWindow();
        	}else{
				showFriendPopupWindow();
				userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_MESSAGE05, 0);
        	}
            break;
        case R.id.rl_group:
        case R.id.rl_group_message:
        	// These ids exist only inside the popup layouts, so pWindow has been created by the
        	// time any of these cases run.
        	pWindow.dismiss();
        	//创建群聊
        	checkChatGroupLimit();
        	break;
        case R.id.rl_friend_add: 
            //添加好友
			userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_MESSAGE09, 0);
        	Intent itFriendtoAdd = new Intent(getActivity(), AddContactsMain.class);
			startActivity(itFriendtoAdd);
			pWindow.dismiss();
			break;
        case R.id.rl_sort:
        	//排序
        	showDlg();
        	pWindow.dismiss();
            break;
        case R.id.rl_add:
        	//添加好友
			userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_MESSAGE09, 0);
        	Intent itMessageToAdd = new Intent(getActivity(), AddContactsMain.class);
			startActivity(itMessageToAdd);
			pWindow.dismiss();
        	break;
        case R.id.rl_ignore:
        	//忽略未读
        	showDialog();
			pWindow.dismiss();
        	break;
        default:
            break;
        }
	}
	private void checkChatGroupLimit(){
		userconfigShareprefence.addOneClick(ClickAnalysisConfigs.CHATGROUP_ALA_1, 0);
		CommLoadingDialog.showDialog(getActivity(), null,R.string.loading_data);
		// Request code 6001 tags the group-limit reply: success arrives through despatch as what
		// 6001, failure through handleErrorInfo as what 100000.
		ChatGroupOperation chatGroupOperation = new ChatGroupOperation(getActivity(),this,"https://mob3.chatapp.example/call.do?cmd=mobileGroup.handler",6001);
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("type",1);
		map.put("loginKey", SharedPreEditor.getUserInfo(getActivity(), "loginCode"));
		map.put("uid",SharedPreEditor.getUserInfo(getActivity(), "Uid"));
		chatGroupOperation.requestActions(map,0,null);
	}
	private void showDlg(){
		// Shows the friend sort options; the list dialog is built in initWidget, so this only
		// skips if it was never created.
		if (mCommListviewDialog != null) {
			mCommListviewDialog.showDialogList(popStrings,R.string.sort_type);
		}
	}
	
	private void changeNotificationState(NotificationIQ notificationIQ) {
		String state = notificationIQ.getState();
		String mobileId = notificationIQ.getM_id();
		// Only returns when both values are null; with a null m_id alone, the loop's equals call
		// runs on each row's id.
		if (state == null && mobileId == null)
			return;
		for (int i = 0; i < notificationIQs.size(); i++) {
			// Only the first row with a matching m_id gets the new state, and the adapter is
			// refreshed only if a match is found.
			if (notificationIQs.get(i).getM_id().equals(mobileId)) {
				notificationIQs.get(i).setState(state);
				messageAdapter.setMessageVOs(notificationIQs);
				messageAdapter.notifyDataSetChanged();
				return ;
			}
		}
	}
	
	@Override
	public void onReceive(Intent intent) {
		// A new follow triggers a full reload only when the intent carries a count of 0 or none at
		// all.
		if ("com.xiehou.action.friendlist.addconcerns".equals(intent.getAction())) {
			//关注列表添加
			int count =intent.getIntExtra("count", 0);
			if(count==0){
				friendView.sendGetContactsNum();
				friendView.getData(1);
			}
		}else if("com.xiehou.chatgroup.count_change".equals(intent.getAction())){
			friendView.setChatGroupCount();
		}else if("com.xiehou.chatgroup.setting.success".equals(intent.getAction())){
			if(intent.getIntExtra("type", 0)==8){
			friendView.setChatGroupCount();
			}
		}else if(intent.getAction().equals("cn.elderen.client.NOTIFICATION_MSG")||intent.getAction().equals("com.xiehou.action.message_list")){
			notificationIQs = remoteMessageDao.getMessages();
			int sayHiCount = messageDao.getSayHiCount();
			messageAdapter.setGreet_count(sayHiCount);
			try {
				Collections.sort(notificationIQs, messageSort);
			} catch (Exception e) {
			}
			messageAdapter.setMessageVOs(notificationIQs);
			messageAdapter.notifyDataSetChanged();
			messageListHead.setMessageCount(notificationIQs.size());
			
		}else if("com.xiehou.broadcast.contact.clear".equals(intent.getAction())){
			messageListHead.setBroadcast_count( userconfigShareprefence.getIntConfig("broadcast_count", 0));
			// When no broadcasts remain unread, notification 27 is cancelled, and the unread
			// broadcast tells other screens to recount.
			if(messageListHead.getBroadcast_count()==0){
				NotificationManager  notificationManager  =  (NotificationManager)getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
				notificationManager.cancel(Integer.valueOf("27"));
			}
			Intent it = new Intent("com.xiehou.action.unread");
			getActivity().sendBroadcast(it);
		}else if (intent.getAction().equals(
				"cn.elderen.client.NOTIFICATION_STATE")) {
			// The intent extra carries a NotificationIQ whose state and m_id are applied by
			// changeNotificationState.
			NotificationIQ notificationIQ = (NotificationIQ) intent
					.getExtras().get("state");
			changeNotificationState(notificationIQ);
		}else if(intent.getAction().equals("com.xiehou.message.contacts_me")){//添加好友到广播
			Intent it = new Intent("com.xiehou.action.unread");
			getActivity().sendBroadcast(it);
			getBroadcast();
		} else if ("cn.elderen.client.CONNECT_NETWORK".equals(intent
				.getAction())) {
			// 正在连接，显示进度条
			message_state = 1;
			// The four connection actions set message_state directly: connecting and reconnecting
			// show progress (1), disconnect shows the banner (2), success hides both (0).
			setMessageState();
		} else if ("cn.elderen.client.DISCONNECT_NETWORK".equals(intent
				.getAction())) {
			// 网络断开，显示提示信息
			message_state = 2;
			setMessageState();
		} else if ("cn.elderen.client.CONNECT_SUCCESS".equals(intent
				.getAction())) {
			// 连接成功，隐藏提示
			message_state = 0;
			setMessageState();
		} else if ("cn.elderen.client.RECONNECTION"
				.equals(intent.getAction())) {
			// 重连中，显示进度条
			message_state = 1;
			setMessageState();
		} else if("com.xiehou.action.friendlist.addfans".equals(intent.getAction())||"com.xiehou.action.friendlist.deletefans".equals(intent.getAction())){
			friendView.sendGetContactsNum();
			friendView.getLocalData(2);
		}else if("com.xiehou.action.unread_notification".equals(intent.getAction())){
			// Reloads the message list on the worker thread, like the initial load.
			getLocalDataTask();
		}
	}
	
	
	/**
	 * Every branch checks that the fragment is still attached to an activity. Codes: 3 is the
	 * delayed adapter flag, 100000 an error, 6001 the group limit, 20 the guide, 1 the network
	 * check, -1 the broadcast loop, 2 the local load and 1706 the first broadcast.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(getActivity()!=null){
				// Posted two seconds after initWidget; it sets the adapter's change flag, which
				// also stops the what == 2 branch from scheduling further network checks.
				if(msg.what==3){
					messageAdapter.setChangeData(true);
					messageAdapter.notifyDataSetChanged();
				}else if(msg.what==100000){
					CommLoadingDialog.closeDialog();
					// Code 902 offers buying a membership and 903 upgrading one, and both open
					// vipClickListener; any other error text is shown as a toast.
					if(msg.arg1==902||msg.arg1==903){
						if (commDialog == null) {
							commDialog = new CommDialog(getActivity());
						}
						commDialog.showDialogComm2(vipClickListener,String.valueOf(msg.obj), null, "取消", msg.arg1==902?"开通会员":"升级会员", msg.arg1==902?"没有创建权限":"群聊个数已达上限");
					}else{
						XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					}
				}else if(msg.what==6001){
					Intent it = new Intent(getActivity(),AddMemberActivity.class);
					// The group-limit count from the server arrives in arg1 and is reduced by one
					// before it is passed on. Example: arg1 5 allows 4 members to be picked.
					it.putExtra("limit", msg.arg1-1);
					it.putExtra("create", true);
					getActivity().startActivity(it);
				}else if(msg.what==20){
					// Anchors the guide at the title button, which is the one that opens the popup
					// with the create-group entry.
					GuidePopwindow.showPopAtTopRight(getActivity(), title_right_imagebutton, screenHeight, "点击这里可以创建自己的群聊", 0, Commtool.dip2px(getActivity(), 4), screenHeight-Commtool.dip2px(getActivity(), 124));
				}else if(msg.what==1){
					// Scheduled by the what == 2 branch to refresh the banner once the list is
					// loaded.
					netWorkState();
				}else if(msg.what==-1){
					if(!destory){
						// Turns the header notice on only while resumed, when it is not already on
						// and more than 10 seconds have passed since the header's change time; the
						// absolute value also covers a change time in the future.
						if(broad&&messageListHead!=null&&!messageListHead.isBroadcastNotice()&&Math.abs(System.currentTimeMillis()-messageListHead.getChangeTime())>10000){
							messageListHead.setBroadcastNotice(true);
							messageListHead.setBroadcastCountText();
						}
						if(handler!=null){
							// Reschedules itself every 8 seconds, so the check repeats for as long
							// as the fragment lives.
							handler.sendEmptyMessageDelayed(-1, 8000);
						}
				
					}
				}else if(msg.what == 2){
					sayHiCount = msg.arg1;
					// A null list keeps the previous one; the header count and sort then use
					// whichever list is current.
					if(msg.obj!=null){
						notificationIQs = ((List<NotificationIQ>)msg.obj);
					}
					if(messageSort == null){
						messageSort = new MessageSort(); 
					}
					messageListHead.setMessageCount(notificationIQs.size());
					try {
						Collections.sort(notificationIQs, messageSort);
					} catch (Exception e) {
					}
					messageAdapter.setMessageVOs(notificationIQs);
					messageAdapter.setGreet_count(sayHiCount);
					messageAdapter.notifyDataSetChanged();
					// The network check is only scheduled while the adapter's change flag is still
					// false, that is before the what == 3 message has run.
					if(!messageAdapter.isChangeData()&&handler!=null){
						handler.sendEmptyMessageDelayed(1, 500);
					}
				}else if(msg.what == 1706&&msg.obj!=null){
					FriendDinamicInfo friendDinamicInfo =(FriendDinamicInfo)msg.obj;
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append(friendDinamicInfo.getName()==null?"":friendDinamicInfo.getName());
					stringBuffer.append("：");
					// Builds the header text as the name, a full-width colon, then either a voice
					// marker for type 16 or an optional image marker followed by the body; a
					// missing name becomes an empty string.
					if(friendDinamicInfo.getType()==16){
						stringBuffer.append("[语音广播]");
					}else{
						if(Commtool.stringValid(friendDinamicInfo.getImage())){
							stringBuffer.append("[图片]");
						}
						stringBuffer.append(friendDinamicInfo.getBody());
					}
					// Only stored in preferences here; getBroadcast shows it on its next call.
					userconfigShareprefence.setConfig("broadcast_time", friendDinamicInfo.getTime());
					userconfigShareprefence.setConfig("broadcast_body", stringBuffer.toString());
				}
			}
		};
	};
	@Override
	public void despatch(Object object, Object object1, Object extra, int type,
			int arg1, int arg2) {
		// Only the type, object and arg1 are forwarded to the handler; object1, extra and arg2 are
		// dropped.
		if(handler!=null){
			Message message = new Message();
			message.what = type;
			message.obj = object;
			message.arg1 = arg1;
			handler.sendMessage(message);
		}
	}
	View.OnClickListener vipClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(commDialog!=null)
				commDialog.dismiss();
			// The purchase id is the next level for the two listed levels, 14037 giving 14041 and
			// 14041 giving 14045; any other level passes the current one unchanged.
			int vipLevel = userconfigShareprefence.getUserinfo().getVipLevel();
			Intent it = new Intent(getActivity(),VipBuyActivity.class);
			if(vipLevel == 14037){
				it.putExtra("id", 14041);
			}else if(vipLevel == 14041){
				it.putExtra("id", 14045);
			}else{
				it.putExtra("id", userconfigShareprefence.getUserinfo().getVipLevel());
			}
			getActivity().startActivity(it);
		}
	};
	
	/**
	 * 忽略全部未读消息
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(commDialog!=null)
				commDialog.dismiss();
			// Clears the broadcast count in the header and in preferences as well as every row's
			// unread count, before the database reset and the unread broadcast.
			messageListHead.setBroadcast_count(0);
			userconfigShareprefence.setIntConfig("broadcast_count", 0);
			for (int i = 0; i < notificationIQs.size(); i++) {
				notificationIQs.get(i).setUnreadCount(0);
			}
			try {
				Collections.sort(notificationIQs, messageSort);
			} catch (Exception e) {
			}
			messageAdapter.setMessageVOs(notificationIQs);
			messageAdapter.notifyDataSetChanged();
			remoteMessageDao.ignoreUnread();
			Intent itIntent = new Intent("com.xiehou.action.unread");
			getActivity().sendBroadcast(itIntent);
			XiehouApplication.getInstance().showToast("未读数量已全部清除。");
			try {
				NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
				// Every notification the app has posted is cancelled, not only message ones; any
				// failure here is ignored.
				notificationManager.cancelAll();
			} catch (Exception e) {
			}
		}
	};
	
	@Override
	public void handleErrorInfo(String err, int code, int type) {
		// The type parameter is not used; the error text goes in obj and the code in arg1 for the
		// what == 100000 branch.
		if(handler!=null){
			Message message = new Message();
			message.what = 100000;
			message.obj = err;
			message.arg1 = code;
			handler.sendMessage(message);
		}
	}
	/**
	 * 显示消息PopupWindow
	 */
	private void showMessagePopupWindow() {
		View view = View.inflate(getActivity(), R.layout.item_pop_message, null);
		messageAddLayout = (RelativeLayout) view
				.findViewById(R.id.rl_add);
		messageIgnoreLayout = (RelativeLayout) view
				.findViewById(R.id.rl_ignore);
		rl_group_message = (RelativeLayout) view.findViewById(R.id.rl_group_message);
		messageAddLayout.setOnClickListener(this);
		messageIgnoreLayout.setOnClickListener(this);
		rl_group_message.setOnClickListener(this);
		// Creates a new view and window on each call, replacing the stored pWindow and layout
		// fields.
		pWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is set, here transparent, so that a focusable PopupWindow closes when the
		// user touches outside it.
		pWindow.setBackgroundDrawable(new ColorDrawable(0));
		pWindow.setFocusable(true);
		pWindow.showAsDropDown(
				title_right_imagebutton,
				Commtool.dip2px(XiehouApplication.getInstance(), 2), 0);
		// A touch on the content that no child handles closes the window; clicks on the rows reach
		// onClick through their own listeners.
		pWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pWindow.dismiss();
				return true;
			}
		});
		pWindow.update();
	}

	/**
	 * 显示好友PopupWindow
	 */
	private void showFriendPopupWindow() {
		View view = View.inflate(getActivity(), R.layout.item_pop_friend, null);
		addLayout = (RelativeLayout) view.findViewById(R.id.rl_friend_add);
		sortLayout = (RelativeLayout) view.findViewById(R.id.rl_sort);
		rl_group = (RelativeLayout) view.findViewById(R.id.rl_group);
		addLayout.setOnClickListener(this);
		rl_group.setOnClickListener(this);
		sortLayout.setOnClickListener(this);
		// Built the same way as the message popup but with the add, sort and create-group rows;
		// onClick dismisses it after each choice.
		pWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pWindow.setBackgroundDrawable(new ColorDrawable(0));
		pWindow.setFocusable(true);
		pWindow.setTouchable(true);// 设置可触摸
		pWindow.showAsDropDown(
				title_right_imagebutton,
				Commtool.dip2px(XiehouApplication.getInstance(), 2), 0);
		pWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pWindow.dismiss();
				return true;
			}
		});
		pWindow.update();
	}

	/**
	 * 选项，消息
	 */
	private void selectTabMessage() {
		mNowTab = 0;
        contacts_rb_1.setChecked(true);
        contacts_rb_1.setBackgroundResource(R.drawable.bg_tag_white);
        contacts_rb_2.setChecked(false);
        contacts_rb_2.setBackgroundResource(0);
	}

	/**
	 * 选项，好友
	 */
	private void selectTabFriend() {
		mNowTab = 1;
        contacts_rb_2.setChecked(true);
        contacts_rb_2.setBackgroundResource(R.drawable.bg_tag_white);
        contacts_rb_1.setChecked(false);
        contacts_rb_1.setBackgroundResource(0);
		// FriendView loads its data lazily, only on the first visit unless it is already
		// initialized; the contact counts are refreshed and the click counted on every visit.
		if(!friendView.isInitData()){
			friendView.initData();
		}
		friendView.sendGetContactsNum();
		userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_MESSAGE06, 0);
	}
}
