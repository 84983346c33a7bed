/*
 * Shows the current user's PK list page by page, plus a title button with an unread badge that
 * opens the PK message screen. loadPkList sends a paged API request, and onResult and onFailure
 * turn the replies into Messages for the MineHandler built in initHandler. A broadcast receiver
 * registered in onAttach reloads page 1 after a publish, removes a deleted item, and refreshes the
 * badge when the message screen closes. Scrolling to the end while idle requests the next page
 * when canLoadMore allows it.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import com.cn.nortenex.andengine.entity.ApiCallback;
import com.cn.nortenex.andengine.entity.ApiRequest;
import os.xiehou360.im.mei.db.UserconfigShareprefence;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.ResultCallback;
import os.xiehou360.im.mei.fragement.BaseFragment;
import os.xiehou360.im.mei.util.Constants;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class PKMineFragment extends BaseFragment implements 
	View.OnClickListener,AbsListView.OnScrollListener,ApiCallback,ResultCallback  {

	private Activity activity;
	private BaseReceiver receiver;
	private UserconfigShareprefence prefs;
	private Handler handler;
	PullToRefreshListView listView;
	int pageIndex = 1;
	PkMineAdapter adapter;
	/**是否允许加载更多数据*/
	boolean canLoadMore=true;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		receiver = new BaseReceiver(this.activity, this);
		// This receiver is unregistered in onDestroy, and onReceive handles each of these three
		// actions.
		receiver.register(new String[]{"pk_publish_success",
				"delete_pk_success","com.xiehou.action.me.change_data.pk.action"});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.fragment_pk_mine, null);
		// prefs must be set before initViews, whose updateUnreadBadge reads it. The handler must
		// exist before loadPkList so replies have somewhere to go.
		prefs =new UserconfigShareprefence(getActivity());
		initViews();
		initHandler();
		loadPkList();
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiver !=null && activity!=null)
			activity.unregisterReceiver(receiver);
	}
	
	@Override
	public void onResult(Object rtnObj_1, Object rtnObj_2, Object rtnObj_3,
			int rtnType, int code, int bintype) {
		// Results are posted with the API type as what, and the object, code and bintype in obj,
		// arg1 and arg2.
		Message msg = handler.obtainMessage();
		msg.what=rtnType;
		msg.obj=rtnObj_1;
		msg.arg1=code;
		msg.arg2=bintype;
		handler.sendMessage(msg);
	}

	@Override
	public void onFailure(String strMsg, int rtnType, int code) {
		Message msg = handler.obtainMessage();
		// Failures use what 100000 and move rtnType to arg1, so the handler can tell them apart
		// from results whose what is the type itself.
		msg.what=100000;
		msg.obj=strMsg;
		msg.arg1=rtnType;
		msg.arg2=code;
		handler.sendMessage(msg);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1501 is the request code used when onClick opens PKMessageActivity. An OK result clears
		// the stored badge count and scrolls to the top.
		if(requestCode==1501) {
			if(resultCode==Activity.RESULT_OK) {
				prefs.saveInt(Constants.PK_MESSAGE_BADGE, 0);
				listView.setSelection(0);
			}
		}
	}
	
	private void initViews() {
		initTitleBar();
		leftButton.setText(R.string.back);
		titleView.setText(R.string.my);
		rightButton.setVisibility(View.GONE);
		ImageView imageButton =(ImageView) rootView.findViewById(R.id.title_right_imagebutton);
		imageButton.setVisibility(View.VISIBLE);
		imageButton.setImageResource(R.drawable.icon_pk_msg);
		leftButton.setOnClickListener(this);
		rootView.findViewById(R.id.title_right_imagebutton).setOnClickListener(this);
		
		updateUnreadBadge();
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth=dm.widthPixels;
		screenHeight=dm.heightPixels;
		
		listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
		adapter = new PkMineAdapter(getActivity(), screenWidth);
		listView.setAdapter(adapter);
		listView.showHeaderRefreshing();
		listView.setOnScrollListener(this);
		listView.setonRefreshListener(new RefreshListener(this));
	}
	
	private void initHandler(){
		handler = new MineHandler(this);
	}
	
	/**更新小红点*/
	private void updateUnreadBadge() {
		TextView messageCount = (TextView) rootView.findViewById(R.id.tv_pk_msg_cnt);
		// This reads the count that PKMessageActivity zeroes on open. Any positive value is shown
		// as text, and zero or a missing key hides the badge.
		if (prefs.getInt("pk_message_unread_count", 0) > 0) {
			messageCount.setVisibility(View.VISIBLE);
			messageCount.setText(prefs.getInt("pk_message_unread_count", 0) + "");
		}else {
			messageCount.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			getActivity().finish();
			break;
		case R.id.title_right_imagebutton:
			startActivityForResult(new Intent(getActivity(), PKMessageActivity.class), 1501);
			break;
		}
	}

	@Override
	public void onReceive(Intent intent) {
		if("pk_publish_success".equals(intent.getAction())){
			// A new publish resets paging to the first page and reloads from the top.
			pageIndex=1;
			listView.setSelection(0);
			listView.showHeaderRefreshing();
			loadPkList();
		}
		if("delete_pk_success".equals(intent.getAction())){
			adapter.removeItem(intent.getIntExtra("", 0));
		}
		if("com.xiehou.action.me.change_data.pk.action".equals(intent.getAction())) {
			updateUnreadBadge();
		}
	}
	
	/**加载pk列表*/
	final void loadPkList(){
		ApiRequest request = new ApiRequest(getActivity(), this, 6049);
		Map params = new HashMap();
		params.put("uid", UserconfigShareprefence.getUid(getActivity(), ""));
		// pageIndex goes both into the params and in as the second send argument, and 15 rows are
		// asked for per page.
		params.put("pageIndex", pageIndex);
		params.put("pageSize", 15);
		request.send(params,pageIndex);
	}
	
	public void scrollToTop(){
		if(listView !=null){
			listView.setSelection(0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Tells the list which row is first visible, on every scroll event.
		listView.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState==SCROLL_STATE_IDLE){
			if(!loading){
				// A last visible position past adapter.getCount()-1 means a row beyond the data,
				// such as the footer, is on screen. For example, with 15 items count-1 is 14, so
				// position 15 triggers a load. The first-position check skips the case where the
				// list's first row is still showing.
				if(listView.getFirstVisiblePosition()>0&&listView.getLastVisiblePosition()>adapter.getCount()-1){
					if(canLoadMore){
						listView.showFooterLoading();
						loadPkList();
					}
				}
			}
		}
	
		
	}
	
}
